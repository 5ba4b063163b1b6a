package app.broadcast;

import android.content.Intent;
import android.os.RemoteException;

import com.pelrorel.easycast.BroadcastFragment;
import com.google.ads.mediation.AbstractAdViewAdapter;
import com.google.android.gms.internal.ads.er0;
import com.google.android.gms.internal.ads.ts;

import app.ads.FullScreenCallback;
import app.ads.mediation.InterstitialEventListener;
import app.ads.util.AdLog;
import app.airplay.CastSession;
import app.util.ThreadChecks;

/**
 * Full-screen ad callback, dispatched by mode:
 * mode 0: interstitial ad of BroadcastFragment
 * mode 1: rewarded ad of BroadcastFragment
 * mode 2: interstitial events forwarded from a mediation adapter
 */
public final class AdCallback extends FullScreenCallback {

    public final int mode;
    public final Object target;

    /**
     * Target must be an InterstitialLoadCallback for mode 0 and a BroadcastFragment for mode 1.
     */
    public AdCallback(int mode, Object target) {
        this.mode = mode;
        this.target = target;
    }

    /**
     * The adapter is not kept. adListener must be an er0 at runtime, or the casts in onDismissed
     * and onShown fail.
     */
    public AdCallback(AbstractAdViewAdapter outerAdapter, InterstitialEventListener adListener) {
        this.mode = 2;
        this.target = adListener;
    }

    @Override
    public void onDismissed() {
        switch (mode) {
            case 0:
                // Cleared first, so the field stays null until InterstitialLoadCallback.onLoaded
                // stores the reloaded ad.
                BroadcastFragment.interstitialAd = null;
                ((InterstitialLoadCallback) target).fragment.loadInterstitialAd();
                break;
            case 1:
                // Cleared before the reload; only a successful load sets rewardedAd again.
                BroadcastFragment.rewardedAd = null;
                BroadcastFragment f = (BroadcastFragment) target;
                f.loadRewardedAd();
                // Projection starts after dismissal only if startRequested is set, which
                // OptionCallback.onRewardEarned does; failures are swallowed.
                if (BroadcastFragment.startRequested) {
                    try {
                        Intent i = CastSession.getInstance().createCaptureIntent(
                                StreamSettings.getInstance().extraValue);
                        f.projectionLauncher.a(i, null);
                    } catch (Exception ignored) {
                    }
                }
                break;
            default:
                er0 listener = (er0) target;
                // The main-thread check runs before the forwarded call; a RemoteException from
                // that call is logged, not rethrown.
                ThreadChecks.requireMainThread("#008 Must be called on the main UI thread.");
                AdLog.debug("Adapter called onAdClosed.");
                try {
                    // lets the catch below compile
                    if (false) {
                        throw (RemoteException) null;
                    }
                    ((ts) listener.n).c();
                } catch (RemoteException e) {
                    AdLog.warn("#007 Could not call remote method.", e);
                }
                break;
        }
    }

    @Override
    public void onShowFailed() {
        // Mode 2 ignores show failures.
        switch (mode) {
            case 0:
                BroadcastFragment.interstitialAd = null;
                ((InterstitialLoadCallback) target).fragment.loadInterstitialAd();
                break;
            case 1:
                BroadcastFragment.rewardedAd = null;
                ((BroadcastFragment) target).loadRewardedAd();
                break;
        }
    }

    @Override
    public void onShown() {
        // Only mode 2 reacts to the ad being shown.
        switch (mode) {
            case 2:
                er0 listener = (er0) target;
                ThreadChecks.requireMainThread("#008 Must be called on the main UI thread.");
                AdLog.debug("Adapter called onAdOpened.");
                try {
                    // lets the catch below compile
                    if (false) {
                        throw (RemoteException) null;
                    }
                    ((ts) listener.n).k();
                } catch (RemoteException e) {
                    AdLog.warn("#007 Could not call remote method.", e);
                }
                break;
        }
    }
}
