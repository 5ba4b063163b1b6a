/*
 * Persists AppSettings each time a settings popup closes, so choices made in the popup are saved
 * on dismissal; mode 0 also returns BroadcastFragment's window alpha to fully opaque.
 */
package app.broadcast;

import android.widget.PopupWindow;

import androidx.fragment.app.Fragment;

import com.pelrorel.easycast.AppSettings;
import com.pelrorel.easycast.BroadcastFragment;

/**
 * Dismiss listener for settings popups.
 * mode 0: BroadcastFragment (save settings, restore alpha)
 * other modes: ReceiveFragment (save settings)
 */
public final class DismissListener implements PopupWindow.OnDismissListener {

    public final int mode;
    public final Fragment target;

    public DismissListener(int mode, Fragment fragment) {
        this.mode = mode;
        this.target = fragment;
    }

    @Override
    public void onDismiss() {
        switch (mode) {
            case 0:
                // Mode 0 casts the target, so it must be a BroadcastFragment or a
                // ClassCastException is thrown.
                BroadcastFragment f0 = (BroadcastFragment) target;
                AppSettings.getInstance().save(f0.getContext());
                // Alpha is restored only while the fragment is attached to an activity; the save
                // above runs either way.
                if (f0.getActivity() != null) {
                    f0.setWindowAlpha(1.0f);
                }
                break;
            default:
                AppSettings.getInstance().save(target.getContext());
                break;
        }
    }
}
