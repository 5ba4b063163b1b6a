/*
 * On a click, tears down the single shared RemoteStreamPlayer and then finishes the PlayerActivity
 * given at construction. The player is looked up at click time rather than held by the listener.
 */
package broadcast;

import android.view.View;

import com.pelrorel.easycast.PlayerActivity;
import com.pelrorel.easycast.ScreenCast.RemoteStreamPlayer;

/**
 * The player's close button: ends the session and closes the player.
 */
public final class CloseClickListener implements View.OnClickListener {

    public final int mode;
    public final PlayerActivity activity;

    public CloseClickListener(int mode, PlayerActivity activity) {
        this.mode = mode;
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        // The session is ended before finish is called.
        RemoteStreamPlayer.getInstance().teardown();
        activity.finish();
    }
}
