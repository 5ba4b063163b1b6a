package app.broadcast;

import android.content.Intent;
import android.widget.Toast;

import com.pelrorel.easycast.AppSettings;
import com.pelrorel.easycast.BroadcastFragment;
import com.pelrorel.easycast.R;
import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.FullScreenContentCallback;

import app.airplay.CastSession;

/**
 * Full-screen ad callback, dispatched by mode:
 * mode 0: interstitial ad of BroadcastFragment
 * mode 1: rewarded ad of BroadcastFragment
 */
public final class AdCallback extends FullScreenContentCallback {

    public final int mode;
    public final Object target;

    /**
     * Target must be an InterstitialLoadCallback for mode 0 and a BroadcastFragment for mode 1.
     */
    public AdCallback(int mode, Object target) {
        this.mode = mode;
        this.target = target;
    }

    @Override
    public void onAdDismissedFullScreenContent() {
        switch (mode) {
            case 0:
                // Cleared first, so the field stays null until InterstitialLoadCallback.onAdLoaded
                // stores the reloaded ad.
                BroadcastFragment.INTERSTITIAL_AD = null;
                ((InterstitialLoadCallback) target).fragment.loadInterstitialAd();
                break;
            case 1:
                // Cleared before the reload; only a successful load sets rewardedAd again.
                BroadcastFragment.rewardedAd = null;
                BroadcastFragment f = (BroadcastFragment) target;
                f.loadRewardedAd();
                // Projection starts after dismissal only if castStarting is set, which
                // OptionCallback.onUserEarnedReward does; a failure is told in a toast.
                if (BroadcastFragment.castStarting) {
                    try {
                        Intent i = CastSession.getInstance().createCaptureIntent(
                                AppSettings.getInstance().broadcastContent);
                        f.screenCaptureLauncher.launch(i);
                    } catch (Exception e) {
                        Toast.makeText(f.requireContext(), f.getString(R.string.start_broadcast_fail), Toast.LENGTH_SHORT).show();
                    }
                }
                break;
        }
    }

    @Override
    public void onAdFailedToShowFullScreenContent(AdError error) {
        switch (mode) {
            case 0:
                BroadcastFragment.INTERSTITIAL_AD = null;
                ((InterstitialLoadCallback) target).fragment.loadInterstitialAd();
                break;
            case 1:
                BroadcastFragment.rewardedAd = null;
                ((BroadcastFragment) target).loadRewardedAd();
                break;
        }
    }
}
