/*
 * Records the result of a rewarded ad load in BroadcastFragment's static fields, clearing the
 * loading flag either way, and shows the ad right away when the fragment asked for it while the
 * load was pending.
 */
package app.broadcast;

import com.pelrorel.easycast.BroadcastFragment;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.rewarded.RewardedAd;
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback;

/**
 * Load callback for the rewarded ad of BroadcastFragment.
 */
public final class RewardedLoadCallback extends RewardedAdLoadCallback {

    public final BroadcastFragment fragment;

    public RewardedLoadCallback(BroadcastFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onAdLoaded(RewardedAd ad) {
        BroadcastFragment.rewardedAd = ad;
        BroadcastFragment.rewardedAdLoading = false;
        if (fragment.showAdWhenLoaded) {
            // The request flag is cleared before showing, so a later load does not show a second
            // ad on its own.
            fragment.showAdWhenLoaded = false;
            fragment.showRewardedAd();
        }
    }

    @Override
    public void onAdFailedToLoad(LoadAdError error) {
        BroadcastFragment.rewardedAd = null;
        // A failed load leaves showAdWhenLoaded as it was.
        BroadcastFragment.rewardedAdLoading = false;
    }
}
