/*
 * Toggles a seek-forward button in and out of its container on each click, using the button's
 * parent as the shown or hidden state. Showing the button posts the hider task for 5000 ms later,
 * and hiding it cancels that task.
 */
package unnamed;

import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.ImageButton;

import com.pelrorel.easycast.PlayerActivity;

public final class AutoHideClickListener implements View.OnClickListener {
    public final ImageButton seekForwardButton;
    public final ViewGroup seekForwardButtonContainer;
    public final DelayedTask seekForwardButtonHider;

    public AutoHideClickListener(ImageButton seekForwardButton, ViewGroup seekForwardButtonContainer, DelayedTask seekForwardButtonHider) {
        this.seekForwardButton = seekForwardButton;
        this.seekForwardButtonContainer = seekForwardButtonContainer;
        this.seekForwardButtonHider = seekForwardButtonHider;
    }

    @Override
    public final void onClick(View view) {
        float[] noRotationTexture = PlayerActivity.TEXTURE_NO_ROTATION;
        ViewParent parent = this.seekForwardButton.getParent();
        if (parent == null) {
            // show the button and hide it again after five seconds
            this.seekForwardButtonContainer.addView(this.seekForwardButton);
            // Clearing any pending hider before posting keeps only one queued, so the countdown
            // restarts from this click.
            this.seekForwardButton.removeCallbacks(this.seekForwardButtonHider);
            this.seekForwardButton.postDelayed(this.seekForwardButtonHider, 5000L);
            return;
        }
        // The hider is cancelled before removal so it cannot run after this click has already
        // removed the button.
        this.seekForwardButton.removeCallbacks(this.seekForwardButtonHider);
        this.seekForwardButtonContainer.removeView(this.seekForwardButton);
    }
}
