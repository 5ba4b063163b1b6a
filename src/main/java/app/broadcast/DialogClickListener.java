package app.broadcast;

import android.content.DialogInterface;
import android.content.Intent;
import android.widget.Toast;

import com.pelrorel.easycast.AppSettings;
import com.pelrorel.easycast.BroadcastFragment;
import com.pelrorel.easycast.R;

import app.airplay.CastSession;

/**
 * Shared click listener for dialog buttons.
 * mode 0: navigate to upgrade
 * mode 1: show rewarded ad
 * mode 2: start projection
 */
public final class DialogClickListener implements DialogInterface.OnClickListener {

    public final int mode;
    public final Object target;

    /**
     * Target is a BroadcastFragment.
     */
    public DialogClickListener(int mode, Object f) {
        this.mode = mode;
        this.target = f;
    }

    @Override
    public void onClick(DialogInterface d, int w) {
        switch (mode) {
            case 0:
                ((BroadcastFragment) target).navigateToUpgrade();
                break;
            case 1:
                ((BroadcastFragment) target).showRewardedAd();
                break;
            case 2:
                BroadcastFragment f2 = (BroadcastFragment) target;
                // A failure creating or launching the capture intent is told in a toast.
                try {
                    Intent i = CastSession.getInstance().createCaptureIntent(
                            AppSettings.getInstance().broadcastContent);
                    f2.screenCaptureLauncher.launch(i);
                } catch (Exception e) {
                    Toast.makeText(f2.requireContext(), f2.getString(R.string.start_broadcast_fail), Toast.LENGTH_SHORT).show();
                }
                break;
        }
    }
}
