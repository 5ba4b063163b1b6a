/*
 * Sends loadAd across a binder: ai.c adds the request to the parcel from H0, and O0 sends it under
 * code 1, the code that AdLoaderStub.O3 maps back to loadAd.
 */
package app.ads.client;

import android.os.IBinder;
import android.os.Parcel;

import com.google.android.gms.internal.ads.ai;
import com.google.android.gms.internal.ads.yh;

public final class AdLoaderProxy extends yh implements AdLoader {
    public AdLoaderProxy(IBinder binder, String descriptor, int i) {
        super(binder, descriptor, i);
    }

    @Override
    public final void loadAd(AdRequestParcel request) {
        Parcel data = H0();
        ai.c(data, request);
        O0(data, 1);
    }
}
