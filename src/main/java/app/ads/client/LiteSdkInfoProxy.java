/*
 * Client side of LiteSdkInfo. Each getter sends the parcel from H0 unchanged through M0, using
 * code 1 for the version and code 2 for the adapter creator, which matches LiteSdkInfoStub.O3.
 */
package app.ads.client;

import android.os.IBinder;
import android.os.Parcel;

import com.google.android.gms.internal.ads.ai;
import com.google.android.gms.internal.ads.ms;
import com.google.android.gms.internal.ads.os;
import com.google.android.gms.internal.ads.yh;

public final class LiteSdkInfoProxy extends yh implements LiteSdkInfo {
    public LiteSdkInfoProxy(IBinder binder, String descriptor, int i) {
        super(binder, descriptor, i);
    }

    @Override
    public final LiteSdkVersion getLiteSdkVersion() {
        Parcel reply = M0(H0(), 1);
        LiteSdkVersion version = (LiteSdkVersion) ai.b(reply, LiteSdkVersion.CREATOR);
        // The reply is recycled only after the result has been read from it.
        reply.recycle();
        return version;
    }

    @Override
    public final os getAdapterCreator() {
        Parcel reply = M0(H0(), 2);
        os adapterCreator = ms.P3(reply.readStrongBinder());
        reply.recycle();
        return adapterCreator;
    }
}
