/*
 * Produces a rewarded ad client for one ad unit, as a RemoteAdTask with three routes. checkAdType
 * verifies the rewarded format and yields an EmptyRewardedAd. createRewardedAdWithRequest asks a
 * ClientApi. createRewardedAd instantiates a creator from a loaded module and asks it over binder.
 * All three use the context, ad unit id and creator stored by the constructor.
 */
package app.ads.client;

import android.content.Context;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

import com.google.android.gms.internal.ads.hw;
import com.google.android.gms.internal.ads.jw;
import com.google.android.gms.internal.ads.ms;
import com.google.android.gms.internal.ads.nw;

import app.ads.util.ClientException;
import app.ads.util.ClientLog;
import app.dynamic.WrappedObject;
import app.module.ModuleLoader;

public final class RewardedAdCreator extends RemoteAdTask {
    public final String adUnitId;
    public final Context context;
    public final ms creator;

    @Override
    public final Object checkAdType() {
        AdClientFactory.verifyAdFormat(this.context, "rewarded");
        return new EmptyRewardedAd();
    }

    @Override
    public final Object createRewardedAdWithRequest(ClientApi clientApi) {
        return clientApi.newRewardedAd(new WrappedObject(this.context), this.adUnitId, this.creator, 263305000);
    }

    @Override
    public final Object createRewardedAd() {
        String adUnitId = this.adUnitId;
        ms creator = this.creator;
        Context context = this.context;
        WrappedObject wrappedContext = new WrappedObject(context);
        try {
            nw adCreator;
            try {
                IBinder moduleBinder = (IBinder) ModuleLoader.load(context)
                        .instantiate("com.google.android.gms.ads.rewarded.ChimeraRewardedAdCreatorImpl");
                // If the module instantiates nothing, null is returned without logging.
                if (moduleBinder == null) {
                    return null;
                } else {
                    IInterface localInterface = moduleBinder.queryLocalInterface("com.google.android.gms.ads.internal.rewarded.client.IRewardedAdCreator");
                    // A local nw is used directly; otherwise the binder is wrapped in a new nw
                    // with the creator descriptor.
                    adCreator = localInterface instanceof nw ? (nw) localInterface
                            : new nw(moduleBinder, "com.google.android.gms.ads.internal.rewarded.client.IRewardedAdCreator", 0);
                }
            } catch (Exception e) {
                // Any failure while loading the module becomes a ClientException, which the outer
                // catch logs and turns into null.
                throw new ClientException(e);
            }
            IBinder adBinder = adCreator.L1(wrappedContext, adUnitId, creator);
            // A null binder from L1 means no ad, and null is returned.
            if (adBinder == null) {
                return null;
            }
            IInterface localAd = adBinder.queryLocalInterface("com.google.android.gms.ads.internal.rewarded.client.IRewardedAd");
            // A local jw is returned as is; otherwise the binder is wrapped in an hw.
            if (localAd instanceof jw) {
                return (jw) localAd;
            }
            return new hw(adBinder);
        } catch (ClientException e) {
            // Both failure paths log the same message and return null, so callers of
            // createRewardedAd must handle null.
            ClientLog.warn("#007 Could not call remote method.", e);
            return null;
        } catch (RemoteException e) {
            ClientLog.warn("#007 Could not call remote method.", e);
            return null;
        }
    }

    public RewardedAdCreator(AdClientFactory factory, Context context, String adUnitId, ms creator) {
        this.context = context;
        this.adUnitId = adUnitId;
        this.creator = creator;
    }
}
