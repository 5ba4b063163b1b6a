/*
 * Holds one ShapeAppearancePathProvider, created when the class loads, for callers to share.
 */
package unnamed;

import com.google.android.material.shape.ShapeAppearancePathProvider;

public abstract class ShapePathProviders {
    public static final ShapeAppearancePathProvider PATH_PROVIDER = new ShapeAppearancePathProvider();
}
