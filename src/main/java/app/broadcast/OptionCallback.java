/*
 * Handles three listener callbacks for broadcast options: a fill-mode list selection writes
 * AppSettings.fillMode, an earned reward sets BroadcastFragment.castStarting so AdCallback starts
 * projection once the rewarded ad is dismissed, and root-view clicks are ignored.
 */
package app.broadcast;

import com.google.android.gms.ads.OnUserEarnedRewardListener;
import com.google.android.gms.ads.rewarded.RewardItem;
import com.pelrorel.easycast.AppSettings;
import com.pelrorel.easycast.BroadcastFragment;
import com.pelrorel.easycast.ui.RecyclerViewSection;
import com.pelrorel.easycast.ui.TextListSingleChoiceAdapter;

/**
 * Shared callback for several listener interfaces; the mode is not read.
 */
public final class OptionCallback implements OnUserEarnedRewardListener, RecyclerViewSection.ClickListener,
        TextListSingleChoiceAdapter.ItemClickListener {

    public final int mode;

    public OptionCallback(int mode) {
        this.mode = mode;
    }

    // Fill mode list selection
    @Override
    public void onItemClick(int position) {
        // Positions 0 and 1 map to the same fill-mode value; every other position, including any
        // beyond the list, stores 2.
        if (position == 0) {
            AppSettings.getInstance().fillMode = 0;
        } else if (position == 1) {
            AppSettings.getInstance().fillMode = 1;
        } else {
            AppSettings.getInstance().fillMode = 2;
        }
    }

    @Override
    public void onUserEarnedReward(RewardItem reward) {
        BroadcastFragment.castStarting = true;
    }

    @Override
    public void onItemRootViewClicked(RecyclerViewSection section, int position) {}
}
