/*
 * Turns taps on MainFragment into navigation: mode 0 goes to BroadcastFragment and any other mode
 * to ReceiveFragment, each only after the time check passes and only while the current destination
 * is still MainFragment.
 */
package app.broadcast;

import android.os.SystemClock;
import android.view.View;

import androidx.navigation.NavController;
import androidx.navigation.NavDestination;
import androidx.navigation.fragment.NavHostFragment;

import com.pelrorel.easycast.MainFragment;
import com.pelrorel.easycast.R;

/**
 * Both modes share lastClickTime, so a click in either mode starts the 3-second window for
 * both.
 */
public final class DebouncedClickListener implements View.OnClickListener {
    public final int mode;
    public final MainFragment fragment;

    public DebouncedClickListener(MainFragment mainFragment, int mode) {
        this.mode = mode;
        this.fragment = mainFragment;
    }

    @Override
    public final void onClick(View view) {
        // Clicks within 3 seconds of the last accepted one are ignored
        switch (this.mode) {
            case 0:
                // With the last accepted click at 10000 ms, a click at 12500 ms (difference 2500)
                // is dropped and one at 13000 ms is accepted.
                if (SystemClock.elapsedRealtime() - this.fragment.lastClickTime >= 3000) {
                    // The time is recorded before the destination check, so a click that passes
                    // the window but finds another destination still restarts it.
                    this.fragment.lastClickTime = SystemClock.elapsedRealtime();
                    NavController controller = NavHostFragment.findNavController(this.fragment);
                    NavDestination current = controller.getCurrentDestination();
                    // NavController throws when an action doesn't start at the current
                    // destination, so a tap arriving after MainFragment has been left returns here
                    // instead.
                    if (current == null || current.getId() != R.id.MainFragment) return;
                    controller.navigate(R.id.action_MainFragment_to_BroadcastFragment);
                    return;
                } else return;
            default:
                if (SystemClock.elapsedRealtime() - this.fragment.lastClickTime >= 3000) {
                    this.fragment.lastClickTime = SystemClock.elapsedRealtime();
                    NavController controller = NavHostFragment.findNavController(this.fragment);
                    NavDestination current = controller.getCurrentDestination();
                    if (current == null || current.getId() != R.id.MainFragment) return;
                    controller.navigate(R.id.action_MainFragment_to_ReceiveFragment);
                    return;
                } else return;
        }
    }
}
