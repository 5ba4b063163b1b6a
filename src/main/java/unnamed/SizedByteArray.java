/*
 * Byte sequence over the first length bytes of a backing array. zza checks an index against that
 * length before reading, and zzd returns the length.
 */
package unnamed;

import com.google.android.gms.internal.measurement.zzjb;

public final class SizedByteArray extends LiteralBytes {
   public final int length;

   public SizedByteArray(byte[] bytes, int length) {
      super(bytes);
      zzjb.c(0, length, bytes.length);
      this.length = length;
   }

   @Override
   public final byte byteAt(int index) {
      return this.bytes[index];
   }

   @Override
   public final byte zza(int index) {
      int length = this.length;
      // OR keeps the sign bit if either part is negative: with length 4, index 4 gives -1|4 and
      // index -1 gives 4|-1, and both results are negative.
      int bounds = length - (index + 1) | index;
      if (bounds < 0) {
         if (index < 0) {
            throw new ArrayIndexOutOfBoundsException(TextFormat.prefixed(index, "Index < 0: "));
         } else {
            throw new ArrayIndexOutOfBoundsException(TextJoiner.joinNumbers(index, "Index > length: ", ", ", length));
         }
      } else {
         return this.bytes[index];
      }
   }

   @Override
   public final int zzd() {
      return this.length;
   }
}
