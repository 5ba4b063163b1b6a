/*
 * Value object that passes its total length, offset, rate, unit size and flag to zzafx and also
 * keeps its own copies. zzg returns the stored length and zzh the stored rate.
 */
package unnamed;

import com.google.android.gms.internal.ads.zzafx;

public final class BoundedCacheSpec extends zzafx implements SizedSpec {
   public final long offset;
   public final int rate;
   public final int unitSize;
   public final long length;

   public BoundedCacheSpec(long totalLength, long offset, int rate, int unitSize, boolean flag) {
      // The superclass's fifth argument is always false.
      super(totalLength, offset, rate, unitSize, false, flag);
      this.offset = offset;
      this.rate = rate;
      this.unitSize = unitSize;
      this.length = totalLength == -1L ? -1L : totalLength;
   }

   @Override
   public final long zzg() {
      return this.length;
   }

   @Override
   public final int zzh() {
      return this.rate;
   }
}
