/*
 * Writes the options-popup switch into AppSettings.broadcastContent as 1 or 0, the value the
 * capture intent is later created from; turning it on requires premium.
 */
package app.broadcast;

import android.widget.CompoundButton;
import android.widget.PopupWindow;

import com.pelrorel.easycast.AppSession;
import com.pelrorel.easycast.AppSettings;
import com.pelrorel.easycast.BroadcastFragment;
import com.google.android.material.switchmaterial.SwitchMaterial;

/**
 * Listener for the switch in the options popup; stores its state in AppSettings.
 */
public final class SwitchCheckListener implements CompoundButton.OnCheckedChangeListener {
    public final BroadcastFragment fragment;
    public final SwitchMaterial switchView;
    public final PopupWindow window;

    public SwitchCheckListener(BroadcastFragment fragment, SwitchMaterial switchView, PopupWindow window) {
        this.fragment = fragment;
        this.switchView = switchView;
        this.window = window;
    }

    @Override
    public void onCheckedChanged(CompoundButton button, boolean checked) {
        if (checked) {
            if (!AppSession.getInstance().isPremium) {
                // For a non-premium user the switch is turned back off; CompoundButton calls this
                // listener again for that change, which stores 0, and then the user is sent to
                // upgrade and the popup is dismissed.
                switchView.setChecked(false);
                fragment.navigateToUpgrade();
                window.dismiss();
                return;
            }
        }
        AppSettings.getInstance().broadcastContent = checked ? 1 : 0;
    }
}
