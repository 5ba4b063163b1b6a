package app.broadcast;

import android.os.RemoteException;

import com.pelrorel.easycast.BroadcastFragment;
import com.google.android.gms.internal.ads.gr;

import app.ads.LoadError;
import app.ads.client.AdManagerBinder;
import app.ads.client.ContentCallbackAdapter;
import app.ads.loading.LoadCallback;
import app.ads.util.AdLog;

/**
 * Load callback for the interstitial ad of BroadcastFragment.
 */
public final class InterstitialLoadCallback extends LoadCallback {

    public final BroadcastFragment fragment;

    public InterstitialLoadCallback(BroadcastFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onLoaded(Object obj) {
        gr ad = (gr) obj;
        // Stored before the callback is attached, so the ad is kept even when no manager is
        // present.
        BroadcastFragment.interstitialAd = ad;
        // AdCallback mode 0 gets this load callback and reaches the fragment through it to reload
        // after dismissal or a failed show.
        AdCallback callback = new AdCallback(0, this);
        try {
            // lets the catch below compile
            if (false) {
                throw (RemoteException) null;
            }
            AdManagerBinder manager = ad.c;
            // Without a manager no callback is attached, so no reload follows dismissal.
            if (manager != null) {
                manager.setContentCallback(new ContentCallbackAdapter(callback));
            }
        } catch (RemoteException e) {
            AdLog.warn("#007 Could not call remote method.", e);
        }
    }

    @Override
    public void onFailed(LoadError error) {
        // No retry is made here; the field simply stays null.
        BroadcastFragment.interstitialAd = null;
    }
}
