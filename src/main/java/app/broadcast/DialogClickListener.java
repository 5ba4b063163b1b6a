package app.broadcast;

import android.content.DialogInterface;
import android.content.Intent;

import com.pelrorel.easycast.AppSettings;
import com.pelrorel.easycast.BroadcastFragment;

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
                // Failures creating or launching the capture intent are swallowed, so the click
                // then does nothing visible.
                try {
                    Intent i = CastSession.getInstance().createCaptureIntent(
                            AppSettings.getInstance().broadcastContent);
                    f2.screenCaptureLauncher.launch(i);
                } catch (Exception ignored) {}
                break;
        }
    }
}
