/*
 * Runnable that reports a pair of ints to a zzchk listener, finding that listener on one of two
 * source types chosen by kind.
 */
package unnamed;

import com.google.android.gms.internal.ads.zzchj;
import com.google.android.gms.internal.ads.zzchk;
import com.google.android.gms.internal.ads.zzchl;
import com.google.android.gms.internal.ads.zzcix;

public final class ListenerNotifier implements Runnable {
    public final zzchl source;
    public final int firstArg;
    public final int secondArg;
    public final int kind;

    public ListenerNotifier(
            zzchl source,
            int firstArg,
            int secondArg,
            int kind) {
        this.kind = kind;
        this.firstArg = firstArg;
        this.secondArg = secondArg;
        this.source = source;
    }

    @Override
    public final void run() {
        // kind 0 expects source to be a zzchj and reads its field u; any other kind expects a
        // zzcix and reads its field k. A source of the wrong type throws ClassCastException, and a
        // null listener means nothing happens.
        switch (kind) {
            case 0: {
                zzchk listener;
                zzchj chj = (zzchj) source;
                listener = chj.u;
                if (listener != null) {
                    listener.zzj(firstArg, secondArg);
                }
                break;
            }
            default: {
                zzchk listener;
                zzcix cix = (zzcix) source;
                listener = cix.k;
                if (listener != null) {
                    listener.zzj(firstArg, secondArg);
                }
                break;
            }
        }
    }
}
