/*
 * Builds a description for a zzo future from the completer's reference. When completerReference
 * yields null it returns a fixed warning; otherwise it returns field a of the referenced zzp
 * wrapped as tag=[...].
 */
package unnamed;

import com.google.android.gms.internal.play_billing.zzo;
import com.google.android.gms.internal.play_billing.zzp;

public final class CompleterFuture extends zzo {
    public final SafeFuture completer;

    public CompleterFuture(SafeFuture completer) {
        this.completer = completer;
    }

    @Override
    public final String zza() {
        zzp futureRef = (zzp) completer.completerReference.get();
        if (futureRef == null) {
            return "Completer object has been garbage collected, future will fail soon";
        }
        return StringHelper.concat("tag=[", String.valueOf(futureRef.a), "]");
    }
}
