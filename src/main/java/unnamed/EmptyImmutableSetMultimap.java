/*
 * Shared empty ImmutableSetMultimap built from an empty map, size 0 and no value comparator.
 */
package unnamed;

import com.google.common.collect.ImmutableMap;
import com.google.common.collect.ImmutableSetMultimap;

import java.util.Comparator;

public final class EmptyImmutableSetMultimap extends ImmutableSetMultimap {
   public static final EmptyImmutableSetMultimap EMPTY = new EmptyImmutableSetMultimap(ImmutableMap.of(), 0, null);
   private static final long serialVersionUID = 0L;

   public EmptyImmutableSetMultimap(ImmutableMap map, int size, Comparator valueComparator) {
      super(map, size, valueComparator);
   }

   /**
    * Deserialisation returns EMPTY, so a deserialised copy is replaced by the shared instance.
    */
   private Object readResolve() {
      return EMPTY;
   }
}
