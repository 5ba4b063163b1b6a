/*
 * Runnable that moves a layout's action bar vertically. It first calls
 * haltActionBarHideOffsetAnimations on the layout, then starts a translationY animation on
 * mActionBarTop. The new animator is stored as the layout's mCurrentActionBarTopAnimator and
 * carries the layout's top animator listener.
 */
package unnamed;

import androidx.appcompat.widget.ActionBarOverlayLayout;

public final class ActionBarOverlayAnimator implements Runnable {
    public final int type;
    public final ActionBarOverlayLayout layout;

    public ActionBarOverlayAnimator(ActionBarOverlayLayout layout, int type) {
        this.type = type;
        this.layout = layout;
    }

    @Override
    public final void run() {
        // type 0 slides the action bar back in, any other type slides it up out of view
        if (this.type != 0) {
            ActionBarOverlayLayout actionBarOverlayLayout = this.layout;
            actionBarOverlayLayout.haltActionBarHideOffsetAnimations();
            // The target is minus the bar's height, so a 56-pixel bar ends at -56, with its bottom
            // edge where its top edge was at rest.
            actionBarOverlayLayout.mCurrentActionBarTopAnimator = actionBarOverlayLayout.mActionBarTop.animate().translationY(-actionBarOverlayLayout.mActionBarTop.getHeight()).setListener(actionBarOverlayLayout.mTopAnimatorListener);
            return;
        }
        ActionBarOverlayLayout actionBarOverlayLayout2 = this.layout;
        actionBarOverlayLayout2.haltActionBarHideOffsetAnimations();
        actionBarOverlayLayout2.mCurrentActionBarTopAnimator = actionBarOverlayLayout2.mActionBarTop.animate().translationY(0.0f).setListener(actionBarOverlayLayout2.mTopAnimatorListener);
    }
}
