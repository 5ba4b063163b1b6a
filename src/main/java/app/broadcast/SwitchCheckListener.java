package app.broadcast;

import android.widget.CompoundButton;
import android.widget.PopupWindow;

import com.pelrorel.easycast.BroadcastFragment;
import com.google.android.material.switchmaterial.SwitchMaterial;

/**
 * Listener for the switch in the options popup; stores its state in StreamSettings.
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
        // Only switching on passes through the gate; switching off always stores 0.
        if (checked) {
            FlagHolder.getInstance();
            // never taken: the option is always allowed
            if (1 == 0) {
                switchView.setChecked(false);
                fragment.navigateToUpgrade();
                window.dismiss();
                return;
            }
        }
        // Stored as 1 or 0. This is the value DialogClickListener and AdCallback pass to
        // createCaptureIntent.
        StreamSettings.getInstance().extraValue = checked ? 1 : 0;
    }
}
