/*
 * A FrameLayout that keeps its content area at a set width-to-height ratio. Given a positive
 * ratio, it shrinks one side of the space offered by the parent until the area inside the padding
 * matches, then measures with those exact sizes. A ratio of zero or below, including the default
 * of -1, leaves measuring to FrameLayout unchanged. setAspectRatio starts a new layout pass only
 * when the value changes.
 */
package com.pelrorel.easycast.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class AspectFrameLayout extends FrameLayout {
    /**
     * Writing this public field directly skips the requestLayout that setAspectRatio performs.
     */
    public double aspectRatio = -1;

    public AspectFrameLayout(Context context) {
        super(context);
    }

    public AspectFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (aspectRatio > 0)
        {
            int maxWidth = MeasureSpec.getSize(widthMeasureSpec);
            int maxHeight = MeasureSpec.getSize(heightMeasureSpec);

            int horizontalPadding = getPaddingLeft() + getPaddingRight();
            int verticalPadding   = getPaddingTop() + getPaddingBottom();

            // Padding is removed first so the ratio applies to the content area, and it is added
            // back into the final specs.
            maxWidth  -= horizontalPadding;
            maxHeight -= verticalPadding;

            boolean done = false;
            double viewAspectRatio = (double)maxWidth / (double)maxHeight;
            // Example: a 1000x500 space with a ratio of 16/9 (about 1.778) gives a view ratio of
            // 2.0 and a difference of about -0.111. The width therefore becomes (int)(500 * 1.778)
            // = 888.
            double aspectDifference = aspectRatio / viewAspectRatio - 1;

            // A difference within 1% counts as a match. The parent's specs then pass through
            // untouched, keeping their original modes.
            if (Math.abs(aspectDifference) < 0.01) {
                done = true;
            }

            if (!done) {
                // We haven't figured out the right combination of sizes. Follow the ratio.
                if (aspectDifference > 0) {
                    // The required ratio is > than the current one, so the height needs to be reduced.
                    maxHeight = (int)((double)maxWidth / aspectRatio);
                } else {
                    // The required ratio is < than the current one, so the width needs to be reduced.
                    maxWidth = (int)((double)maxHeight * aspectRatio);
                }

                // EXACTLY makes FrameLayout take these sizes as they stand, instead of fitting
                // them to its children.
                widthMeasureSpec = MeasureSpec.makeMeasureSpec(
                        maxWidth + horizontalPadding, MeasureSpec.EXACTLY);
                heightMeasureSpec = MeasureSpec.makeMeasureSpec(
                        maxHeight + verticalPadding, MeasureSpec.EXACTLY);
            }
        }

        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    public void setAspectRatio(double newAspectRatio) {
        // Zero passes this check, and because onMeasure requires a ratio above 0, it switches the
        // ratio off.
        if (newAspectRatio < 0) {
            throw new IllegalArgumentException();
        }

        if (aspectRatio != newAspectRatio) {
            aspectRatio = newAspectRatio;
            requestLayout();
        }
    }
}
