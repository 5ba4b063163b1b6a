/*
 * SortedMap view over a sorted map that belongs to a MapBasedMultimap. Ordering queries go
 * straight to the map held by AsMapView. headMap, subMap and tailMap wrap the requested range in a
 * new wrapper over the same multimap. The key set is a SortedKeyView, created on first use and
 * then cached.
 */
package unnamed;

import java.util.Comparator;
import java.util.Set;
import java.util.SortedMap;
import java.util.SortedSet;

public class SortedMapWrapper extends AsMapView implements SortedMap {
   public SortedSet cachedKeySet;
   public final MapBasedMultimap mutex;

   public SortedMapWrapper(MapBasedMultimap multimap, SortedMap map) {
      super(multimap, map);
      this.mutex = multimap;
   }

   /**
    * Builds a new view on each call, whereas keySet returns the cached one.
    */
   @Override
   public Set createKeySet() {
      return this.createKeySetView();
   }

   @Override
   public final Comparator comparator() {
      return this.sortedMap().comparator();
   }

   public SortedSet keySetView() {
      SortedSet keySet = this.cachedKeySet;
      if (keySet == null) {
         keySet = this.createKeySetView();
         this.cachedKeySet = keySet;
      }

      return keySet;
   }

   @Override
   public final Object firstKey() {
      return this.sortedMap().firstKey();
   }

   @Override
   public SortedMap headMap(Object toKey) {
      SortedMap map = this.sortedMap().headMap(toKey);
      return new SortedMapWrapper(this.mutex, map);
   }

   @Override
   public Set keySet() {
      return this.keySetView();
   }

   @Override
   public final Object lastKey() {
      return this.sortedMap().lastKey();
   }

   @Override
   public SortedMap subMap(Object fromKey, Object toKey) {
      SortedMap map = this.sortedMap().subMap(fromKey, toKey);
      return new SortedMapWrapper(this.mutex, map);
   }

   @Override
   public SortedMap tailMap(Object fromKey) {
      SortedMap map = this.sortedMap().tailMap(fromKey);
      return new SortedMapWrapper(this.mutex, map);
   }

   public SortedSet createKeySetView() {
      return new SortedKeyView(this.mutex, this.sortedMap());
   }

   public SortedMap sortedMap() {
      // The constructor takes a SortedMap, so this cast depends on the superclass keeping that map
      // in submap.
      return (SortedMap)this.submap;
   }
}
