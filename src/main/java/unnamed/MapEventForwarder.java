/*
 * Relays zza calls to a delegate zzbqh, replacing the incoming event with the stored target and
 * passing params through unchanged.
 */
package unnamed;

import com.google.android.gms.internal.ads.zzbqh;
import com.google.android.gms.internal.ads.zzbtp;
import com.google.android.gms.internal.ads.zzclm;

import java.util.Map;

public final class MapEventForwarder implements zzbqh {
    public final zzbtp target;
    public final zzbqh delegate;

    public MapEventForwarder(zzbtp target,
                             zzbqh delegate) {
        this.target = target;
        this.delegate = delegate;
    }

    @Override
    public final void zza(Object event, Map params) {
        // Because of this cast, any event that is not a zzclm throws ClassCastException before the
        // delegate is reached.
        zzclm view = (zzclm) event;

        delegate.zza(target, params);
    }
}
