/*
 * Holds one shared zzcta instance, created once when the class initializes.
 */
package unnamed;

import com.google.android.gms.internal.ads.zzcta;

public abstract class CtaHolder {
    public static final zzcta cta = new zzcta();
}
