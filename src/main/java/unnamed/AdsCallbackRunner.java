/*
 * Runs a single no-argument callback on one of two target types, picked by the kind code passed to
 * the constructor.
 */
package unnamed;

import com.google.android.gms.internal.ads.zzclm;
import com.google.android.gms.internal.ads.zzdgq;
import com.google.android.gms.internal.ads.zzdim;

public final class AdsCallbackRunner implements zzdim {
	public final int kind;
	public final Object target;

	public AdsCallbackRunner(Object target, int kind) {

		this.kind = kind;

		this.target = target;
	}

	@Override
	public final void zza() {
		switch (kind) {
			case 0: {
				((zzdgq) target).zzc();
				break;
			}
			// Any kind other than 0 treats target as zzclm, and a null target or a null zzL()
			// result makes the call do nothing.
			default: {
				var adView = (zzclm) target;
				if (adView != null) {
					var overlay = adView.zzL();
					if (overlay != null) overlay.zza();
				}
			}
		}
	}
}
