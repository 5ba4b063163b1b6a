/*
 * Orders two items by the rectangles a bounds adapter reports for them: top edge ascending first,
 * then left edge, then bottom edge ascending, then right edge, with the left and right comparisons
 * flipped when reverse is set. Both rectangles are written into two reused Rect fields on every
 * call, so one instance must not compare from several threads at once.
 */
package unnamed;

import android.graphics.Rect;

import androidx.customview.widget.FocusStrategy;

import java.util.Comparator;

public final class FocusBoundsComparator implements Comparator {
    public final FocusStrategy.BoundsAdapter boundsAdapter;
    public final Rect firstBounds = new Rect();
    public final Rect secondBounds = new Rect();
    /**
     * When true, ties on top are broken right-to-left: with equal tops, left 10 against left 20
     * gives 1 instead of -1, while top and bottom stay ascending.
     */
    public final boolean reverse;

    public FocusBoundsComparator(boolean reverse, FocusStrategy.BoundsAdapter boundsAdapter) {
        this.reverse = reverse;
        this.boundsAdapter = boundsAdapter;
    }

    @Override
    public final int compare(Object visible, Object candidate) {
        FocusStrategy.BoundsAdapter boundsAdapter = this.boundsAdapter;
        Rect firstBounds = this.firstBounds;
        boundsAdapter.obtainBounds(visible, firstBounds);
        Rect secondBounds = this.secondBounds;
        boundsAdapter.obtainBounds(candidate, secondBounds);
        int firstTop = firstBounds.top;
        int secondTop = secondBounds.top;
        if (firstTop < secondTop) {
            return -1;
        }
        if (firstTop > secondTop) {
            return 1;
        }
        int firstLeft = firstBounds.left;
        int secondLeft = secondBounds.left;
        boolean reverse = this.reverse;
        if (firstLeft < secondLeft) {
            if (reverse) {
                return 1;
            }
            return -1;
        } else if (firstLeft > secondLeft) {
            if (reverse) {
                return -1;
            }
            return 1;
        } else {
            // Reached only when top and left both match; equal bottom and right then yield 0.
            int firstBottom = firstBounds.bottom;
            int secondBottom = secondBounds.bottom;
            if (firstBottom < secondBottom) {
                return -1;
            }
            if (firstBottom > secondBottom) {
                return 1;
            }
            int firstRight = firstBounds.right;
            int secondRight = secondBounds.right;
            if (firstRight < secondRight) {
                if (reverse) {
                    return 1;
                }
                return -1;
            } else if (firstRight > secondRight) {
                if (reverse) {
                    return -1;
                }
                return 1;
            } else {
                return 0;
            }
        }
    }
}
