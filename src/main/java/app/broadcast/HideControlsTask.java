package app.broadcast;

import android.view.ViewGroup;
import android.widget.ImageButton;

/**
 * Hides the player's controls by taking the button out of its container; ControlsToggleListener
 * puts it back.
 */
public final class HideControlsTask implements Runnable {

    public final ViewGroup container;
    public final int mode;
    public final ImageButton button;

    public HideControlsTask(ViewGroup container, int mode, ImageButton button) {
        this.container = container;
        this.mode = mode;
        this.button = button;
    }

    @Override
    public final void run() {
        container.removeView(button);
    }
}
