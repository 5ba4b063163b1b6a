/*
 * Exposes the float field q of a FocusRingDrawable as an animatable property. Setting it also
 * invalidates the drawable, so the new value is drawn.
 */
package unnamed;

import android.util.FloatProperty;

import com.google.android.material.focus.FocusRingDrawable;

public final class FocusRingAlphaProperty extends FloatProperty {
    @Override
    public final Object get(Object obj) {
        return ((FocusRingDrawable) obj).q;
    }

    public FocusRingAlphaProperty(String str) {
        super(str);
    }

    @Override
    public final void setValue(Object obj, float f) {
        FocusRingDrawable focusRingDrawable = (FocusRingDrawable) obj;
        focusRingDrawable.q = f;
        focusRingDrawable.invalidateSelf();
    }
}
