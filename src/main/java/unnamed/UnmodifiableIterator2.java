/*
 * Iterator base whose next returns zza and whose remove always throws
 * UnsupportedOperationException.
 */
package unnamed;

import com.google.android.gms.internal.ads.zzied;

public abstract class UnmodifiableIterator2 implements zzied {
   @Override
   public final void remove() {
      throw new UnsupportedOperationException();
   }

   @Override
   public final Object next() {
      return this.zza();
   }
}
