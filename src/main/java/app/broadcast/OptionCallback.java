package app.broadcast;

import app.ads.RewardListener;
import app.events.EventListener;
import app.events.EventSource;
import app.events.ListenerEvent;
import app.options.OptionSelectedListener;
import app.options.ResultListener;
import app.ui.SelectionCallback;

import com.pelrorel.easycast.BroadcastFragment;

/**
 * Shared callback for several listener interfaces.
 * For invoke(), the mode selects which listener method is called.
 */
public final class OptionCallback implements RewardListener, ResultListener, OptionSelectedListener,
        ListenerEvent, SelectionCallback {

    public final int mode;

    public OptionCallback(int mode) {
        this.mode = mode;
    }

    @Override
    public void invoke(EventListener myTarget, EventSource downloadProgress) {
        // Modes 3 to 5 forward the event source. Mode 6 calls onStopped, and any other mode,
        // including 0 to 2, calls onReleased.
        switch (mode) {
            case 3: myTarget.onStarted(downloadProgress); break;
            case 4: myTarget.onPaused(downloadProgress); break;
            case 5: myTarget.onResumed(downloadProgress); break;
            case 6: myTarget.onStopped(); break;
            default: myTarget.onReleased(); break;
        }
    }

    // Fill mode spinner selection
    @Override
    public void onOptionSelected(int position) {
        // Any position above 1, or a negative one, stores fill mode 2.
        if (position == 0) {
            StreamSettings.getInstance().fillMode = 0;
        } else if (position == 1) {
            StreamSettings.getInstance().fillMode = 1;
        } else {
            StreamSettings.getInstance().fillMode = 2;
        }
    }

    @Override
    public void onRewardEarned() {
        // Only sets the flag; AdCallback mode 1 starts projection when the rewarded ad is
        // dismissed with it set.
        BroadcastFragment.startRequested = true;
    }

    @Override
    public void onResult(int position) {}
}
