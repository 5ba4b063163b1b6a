/*
 * Clock whose zza() reports System.nanoTime(), a monotonic reading suited to measuring intervals.
 */
package unnamed;

import com.google.android.gms.internal.play_billing.zzbq;

public final class NanoClock extends zzbq
{
    @Override
    public final long zza()
    {
        return System.nanoTime();
    }
}
