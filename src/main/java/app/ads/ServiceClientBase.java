/*
 * Base client that supplies the shared ClientSupervisor for the context and the ApiAvailability
 * instance, passing the caller's looper, id and callbacks through to BaseClient.
 */
package app.ads;

import android.content.Context;
import android.os.Looper;

import client.ClientSupervisor;

public abstract class ServiceClientBase extends client.BaseClient {

    public ServiceClientBase(Context context, Looper looper, int startId, client.ConnectionCallbacks startCallback, client.ConnectionFailedListener failedCallback) {
        super(context, looper, ClientSupervisor.getInstance(context), availability.ApiAvailability.instance, startId, startCallback, failedCallback, null);
    }
}
