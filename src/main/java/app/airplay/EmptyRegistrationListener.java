/*
 * NsdManager registration listener whose four callbacks are all empty, so every registration and
 * unregistration outcome, including failures, is ignored.
 */
package app.airplay;

import android.net.nsd.NsdManager;
import android.net.nsd.NsdServiceInfo;

public final class EmptyRegistrationListener implements NsdManager.RegistrationListener {
    @Override
    public final void onRegistrationFailed(NsdServiceInfo info, int i) {
    }

    @Override
    public final void onServiceRegistered(NsdServiceInfo info) {
    }

    @Override
    public final void onServiceUnregistered(NsdServiceInfo info) {
    }

    @Override
    public final void onUnregistrationFailed(NsdServiceInfo info, int i) {
    }
}
