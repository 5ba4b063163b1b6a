/*
 * Service side of LiteSdkInfo. asInterface turns a binder into a LiteSdkInfo, and O3 answers codes
 * 1 and 2 by calling the abstract getters and writing their results after writeNoException.
 */
package app.ads.client;

import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;

import com.google.android.gms.internal.ads.ai;
import com.google.android.gms.internal.ads.os;
import com.google.android.gms.internal.ads.zh;

public abstract class LiteSdkInfoStub extends zh implements LiteSdkInfo {
    public static LiteSdkInfo asInterface(IBinder binder) {
        // A null binder gives null instead of a proxy.
        if (binder == null) {
            return null;
        }
        IInterface queryLocalInterface = binder.queryLocalInterface("com.google.android.gms.ads.internal.client.ILiteSdkInfo");
        // An object in the same process that already implements LiteSdkInfo is returned as is.
        // Anything else is wrapped in a LiteSdkInfoProxy with the same descriptor.
        return queryLocalInterface instanceof LiteSdkInfo ? (LiteSdkInfo) queryLocalInterface : new LiteSdkInfoProxy(binder, "com.google.android.gms.ads.internal.client.ILiteSdkInfo", 0);
    }

    @Override
    public final boolean O3(int code, Parcel data, Parcel reply) {
        if (code == 1) {
            LiteSdkVersion liteSdkVersion = getLiteSdkVersion();
            reply.writeNoException();
            ai.d(reply, liteSdkVersion);
            return true;
        } else if (code != 2) {
            return false;
        } else {
            os adapterCreator = getAdapterCreator();
            reply.writeNoException();
            ai.e(reply, adapterCreator);
            return true;
        }
    }

    public LiteSdkInfoStub(String descriptor) {
        super(descriptor);
    }
}
