/*
 * Relays a ValueAnimator's frames to a SearchViewAnimator's helper, and the mode given to the
 * constructor fixes what each frame drives. Mode 0 passes the Float value to setAlpha on helper
 * field g, and mode 1 hands the Float with the helper to a static call. Any other mode treats the
 * value as an Integer width for the view in helper field j.
 */
package unnamed;

import android.animation.ValueAnimator;
import android.view.View;
import android.view.ViewGroup;

public final class AnimatorUpdater implements ValueAnimator.AnimatorUpdateListener
{
    public final int mode;
    public final SearchViewAnimator owner;

    public AnimatorUpdater(SearchViewAnimator owner, int mode)
    {
        this.mode = mode;
        this.owner = owner;
    }

    @Override
    public final void onAnimationUpdate(ValueAnimator animator) {
        switch (mode)
        {
            case 0 -> owner.helper.g
                    .setAlpha((Float) animator.getAnimatedValue());

            case 1 -> com.google.android.material.search.i.d(
                    owner.helper, (Float) animator.getAnimatedValue()
            );
            default -> { // 动画改变视图宽度
                View clearButton = owner.helper.j;
                // The animator must produce Integer values in this branch, because a Float-valued
                // animator would make this cast throw ClassCastException.
                int width = (Integer) animator.getAnimatedValue();
                ViewGroup.LayoutParams layoutParams = clearButton.getLayoutParams();
                layoutParams.width = width;
                // Handing the params back through setLayoutParams makes the view request a new
                // layout, so the changed width appears on screen.
                clearButton.setLayoutParams(layoutParams);
            }
        }
    }
}
