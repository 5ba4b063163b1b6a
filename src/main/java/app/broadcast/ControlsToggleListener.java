package app.broadcast;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;

/**
 * Each click toggles an ImageButton in or out of its container, and while the button is shown a
 * HideControlsTask is posted to run 5 seconds later.
 */
public final class ControlsToggleListener implements View.OnClickListener {

    public final ImageButton button;
    public final ViewGroup container;
    public final HideControlsTask hideTask;

    public ControlsToggleListener(ImageButton button, ViewGroup container, HideControlsTask hideTask) {
        this.button = button;
        this.container = container;
        this.hideTask = hideTask;
    }

    @Override
    public final void onClick(View v) {
        ImageButton button = this.button;
        ViewGroup container = this.container;
        HideControlsTask hideTask = this.hideTask;
        // A button with no parent counts as hidden. Each show cancels any pending task before
        // posting a new one, so the 5000 ms delay restarts. Each hide cancels the task so it
        // cannot run after a manual hide.
        if (button.getParent() == null)
        {
            container.addView(button);
            button.removeCallbacks(hideTask);
            button.postDelayed(hideTask, 5000);
        }
        else
        {
            button.removeCallbacks(hideTask);
            container.removeView(button);
        }
    }
}
