/*
 * Receiving side of the ad loader binder interface, built with the IAdLoader descriptor. O3 maps
 * codes 1 to 5 to loadAd, getAdapterClassName, isLoading, getResponseClassName and loadAds, reads
 * their arguments from data and writes results into reply. Any other code returns false.
 */
package app.ads.client;

import android.os.Parcel;

import com.google.android.gms.internal.ads.ai;
import com.google.android.gms.internal.ads.zh;

public abstract class AdLoaderStub extends zh implements AdLoader {
    public AdLoaderStub() {
        super("com.google.android.gms.ads.internal.client.IAdLoader");
    }

    @Override
    public final boolean O3(int code, Parcel data, Parcel reply) {
        if (code != 1) {
            if (code != 2) {
                if (code != 3) {
                    if (code != 4) {
                        if (code != 5) {
                            return false;
                        }
                        // Code 5 reads a request and then an int, in that order, and calls ai.f on
                        // data before loadAds. The sender must write the values in the same order.
                        AdRequestParcel request = (AdRequestParcel) ai.b(data, AdRequestParcel.CREATOR);
                        int readInt = data.readInt();
                        ai.f(data);
                        loadAds(request, readInt);
                        reply.writeNoException();
                        return true;
                    }
                    String responseClassName = getResponseClassName();
                    reply.writeNoException();
                    reply.writeString(responseClassName);
                    return true;
                }
                // isLoading goes back as an int: 1 for true, 0 for false.
                int loading = isLoading() ? 1 : 0;
                reply.writeNoException();
                ClassLoader classLoader = ai.a;
                reply.writeInt(loading);
                return true;
            }
            String adapterClassName = getAdapterClassName();
            reply.writeNoException();
            reply.writeString(adapterClassName);
            return true;
        }
        // Code 1 reads one request, which is exactly what AdLoaderProxy.loadAd writes, and hands
        // it to loadAd.
        AdRequestParcel singleRequest = (AdRequestParcel) ai.b(data, AdRequestParcel.CREATOR);
        ai.f(data);
        loadAd(singleRequest);
        reply.writeNoException();
        return true;
    }
}
