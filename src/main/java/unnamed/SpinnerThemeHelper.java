/*
 * Sets a ThemedSpinnerAdapter's drop-down theme only when it differs from the current one.
 * ObjectsCompat.equals treats two nulls as equal, so clearing an already empty theme is skipped
 * too.
 */
package unnamed;

import android.content.res.Resources;
import android.widget.ThemedSpinnerAdapter;

import androidx.annotation.DoNotInline;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.util.ObjectsCompat;

public abstract class SpinnerThemeHelper {

    @DoNotInline
    public static void applyDropDownTheme(@NonNull ThemedSpinnerAdapter adapter, @Nullable Resources.Theme theme) {
        Resources.Theme currentTheme = adapter.getDropDownViewTheme();
        if (!ObjectsCompat.equals(currentTheme, theme)) {
            adapter.setDropDownViewTheme(theme);
        }
    }
}
