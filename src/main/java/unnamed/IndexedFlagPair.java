/*
 * Immutable start index, end index and inclusive flag.
 */
package unnamed;

public final class IndexedFlagPair {
   public final int end;
   public final boolean inclusive;
   public final int start;

   public IndexedFlagPair(int start, int end, boolean inclusive) {
      this.start = start;
      this.end = end;
      this.inclusive = inclusive;
   }

   /**
    * Builds the same record as the other constructor but takes the flag between the two indices.
    */
   public IndexedFlagPair(int start, boolean inclusive, int end) {
      this.start = start;
      this.inclusive = inclusive;
      this.end = end;
   }
}
