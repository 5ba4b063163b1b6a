package app.broadcast;

import android.widget.PopupWindow;

import com.pelrorel.easycast.BroadcastFragment;
import com.pelrorel.easycast.ReceiveFragment;

import app.fragment.BaseFragment;

/**
 * Dismiss listener for settings popups.
 * mode 0: BroadcastFragment (save settings, restore alpha)
 * other modes: ReceiveFragment (save settings)
 */
public final class DismissListener implements PopupWindow.OnDismissListener {

    public final int mode;
    public final BaseFragment target;

    public DismissListener(int mode, BaseFragment fragment) {
        this.mode = mode;
        this.target = fragment;
    }

    @Override
    public void onDismiss() {
        // Mode 0 needs a BroadcastFragment, and any other mode a ReceiveFragment.
        switch (mode) {
            case 0:
                BroadcastFragment f0 = (BroadcastFragment) target;
                // Settings are saved before the activity check, so they are kept even when the
                // fragment has no activity.
                StreamSettings.getInstance().save(f0.getOwnerContext());
                // Window alpha is restored only while an activity is attached.
                if (f0.getOwnerActivity() != null) {
                    f0.setWindowAlpha(1.0f);
                }
                break;
            default:
                StreamSettings.getInstance().save(((ReceiveFragment) target).getOwnerContext());
                break;
        }
    }
}
