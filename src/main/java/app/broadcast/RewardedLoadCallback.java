package app.broadcast;

import com.pelrorel.easycast.BroadcastFragment;
import com.google.android.gms.internal.ads.sw;

import app.ads.LoadError;
import app.ads.loading.LoadCallback;

/**
 * Load callback for the rewarded ad of BroadcastFragment.
 */
public final class RewardedLoadCallback extends LoadCallback {

    public final BroadcastFragment fragment;

    public RewardedLoadCallback(BroadcastFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onLoaded(Object obj) {
        BroadcastFragment.rewardedAd = (sw) obj;
        // The loading flag is cleared on both success and failure.
        BroadcastFragment.rewardedAdLoading = false;
        // A show requested during loading runs now, once, and the flag is cleared before showing.
        if (fragment.pendingRewardedShow) {
            fragment.pendingRewardedShow = false;
            fragment.showRewardedAd();
        }
    }

    @Override
    public void onFailed(LoadError error) {
        BroadcastFragment.rewardedAd = null;
        BroadcastFragment.rewardedAdLoading = false;
    }
}
