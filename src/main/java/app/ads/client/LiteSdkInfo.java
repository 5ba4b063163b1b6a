/*
 * Binder interface that reports the lite SDK version and an adapter creator.
 */
package app.ads.client;

import android.os.IInterface;

import com.google.android.gms.internal.ads.os;

public interface LiteSdkInfo extends IInterface {
    os getAdapterCreator();

    LiteSdkVersion getLiteSdkVersion();
}
