/*
 * One collection class serves as a value, entry or permutation view of many backing structures.
 * The constructor fixes an integer kind, and each method switches on it and casts target to the
 * type that kind expects, so a mismatched pair fails with ClassCastException on first use. When a
 * method has no case for a kind, AbstractCollection's version runs, and it works through size()
 * and iterator().
 */
package unnamed;

import com.google.common.base.Objects;
import com.google.common.base.Preconditions;
import com.google.common.base.Predicate;
import com.google.common.base.Predicates;
import com.google.common.cache.LocalCache;
import com.google.common.collect.Collections2;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.Iterables;
import com.google.common.math.IntMath;

import java.util.AbstractCollection;
import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.collections4.iterators.EmptyIterator;
import org.apache.commons.collections4.iterators.IteratorChain;
import org.apache.commons.collections4.map.AbstractHashedMap;
import org.apache.commons.collections4.map.Flat3Map;
import org.apache.commons.collections4.map.MultiValueMap;
import org.apache.commons.collections4.map.StaticBucketMap;
import org.apache.commons.collections4.trie.AbstractBitwiseTrie;

public class WrapperCollection extends AbstractCollection {
   /**
    * Selects the backing type and behaviour. Values 0 to 14 appear as cases, and iterator and size
    * treat any other value like 14.
    */
   public final int kind;
   /**
    * The backing object, fixed at construction; its runtime type must match kind.
    */
   public final Object target;

   public WrapperCollection(EntryFilteredMultimap multimap) {
      this.kind = 6;
      // checkNotNull rejects a null multimap with NullPointerException before anything is stored.
      this.target = (EntryFilteredMultimap)Preconditions.checkNotNull(multimap);
   }

   @Override
   public void clear() {
      switch(this.kind) {
         case 0:
            ((BaseMultimap)this.target).clear();
            return;
         case 1:
            ((MapBasedMultimap)this.target).clear();
            return;
         case 2:
            ((org.apache.commons.collections4.trie.k)this.target).clear();
            return;
         case 3:
            ((com.google.common.collect.i)this.target).clear();
            return;
         case 5:
            ((CompactMap)this.target).clear();
            return;
         case 6:
            ((EntryFilteredMultimap)this.target).clear();
            return;
         case 7:
            ((Flat3Map)this.target).clear();
            return;
         case 8:
            ((LocalCache)this.target).clear();
            return;
         case 9:
            ((ConcurrentCacheMap)this.target).clear();
            return;
         case 10:
            ((MultiValueMap)this.target).clear();
            return;
         case 11:
            ((StaticBucketMap)this.target).clear();
            return;
         // ValueStore is emptied through clearValues rather than a clear method.
         case 12:
            ((ValueStore)this.target).clearValues();
            return;
         case 13:
            ((CompactStorageMap)this.target).clear();
            return;
         case 14:
            ((DelegatingMap)this.target).clear();
            return;
         // Kind 4 and unknown kinds use AbstractCollection.clear, which removes element by element
         // through the iterator.
         default:
            super.clear();
            return;
      }
   }

   @Override
   public boolean contains(Object o) {
      switch(this.kind) {
         case 0:
            // Kind 0 is an entry view, so only a Map.Entry whose key and value pair is in the
            // multimap matches; any other object gives false.
            if (o instanceof Map.Entry) {
               Map.Entry entry = (Map.Entry)o;
               return ((BaseMultimap)this.target).containsEntry(entry.getKey(), entry.getValue());
            }
            return false;
         case 1:
            return ((MapBasedMultimap)this.target).containsValue(o);
         case 2:
            return ((org.apache.commons.collections4.trie.k)this.target).containsValue(o);
         case 3:
            return ((com.google.common.collect.i)this.target).containsValue(o);
         case 4:
            // Elements of kind 4 are orderings of the list: for target [1, 2, 3], [3, 1, 2] is
            // contained but [1, 2] is not.
            if (o instanceof List) {
               List list = (List)o;
               return Collections2.isPermutation((ImmutableList)this.target, list);
            }
            return false;
         case 6:
            return ((EntryFilteredMultimap)this.target).containsValue(o);
         case 7:
            return ((Flat3Map)this.target).containsValue(o);
         case 8:
            return ((LocalCache)this.target).containsValue(o);
         case 9:
            return ((ConcurrentCacheMap)this.target).containsValue(o);
         case 12:
            return ((ValueStore)this.target).hasValue(o);
         case 14:
            return ((DelegatingMap)this.target).containsValue(o);
         default:
            // Kinds 5, 10, 11, 13 and unknown ones scan the iterator through
            // AbstractCollection.contains.
            return super.contains(o);
      }
   }

   @Override
   public boolean isEmpty() {
      switch(this.kind) {
         case 4:
            // a permutation collection always holds at least the empty permutation
            return false;
         case 8:
            return ((LocalCache)this.target).isEmpty();
         case 9:
            return ((ConcurrentCacheMap)this.target).isEmpty();
         case 14:
            return ((DelegatingMap)this.target).isEmpty();
         default:
            // Other kinds test size() == 0 through AbstractCollection, using the per-kind size
            // below.
            return super.isEmpty();
      }
   }

   @Override
   public final Iterator iterator() {
      switch(this.kind) {
         case 0:
            return ((BaseMultimap)this.target).entryIterator();
         case 1:
            return ((MapBasedMultimap)this.target).valueIterator();
         case 2:
            return new TrieViewIterator((org.apache.commons.collections4.trie.k)this.target, 2);
         case 3:
            return ((com.google.common.collect.i)this.target).d();
         case 4:
            return new ListPermutationIterator((ImmutableList)this.target);
         case 5:
            CompactMap compactMap = (CompactMap)this.target;
            Map delegate = compactMap.delegateOrNull();
            // Once the CompactMap holds a delegate map, values come from that map; until then
            // CompactMapIterator walks the CompactMap itself.
            return (Iterator)(delegate != null ? delegate.values().iterator() : new CompactMapIterator(compactMap, 2));
         case 6:
            Iterator entries = ((EntryFilteredMultimap)this.target).entries().iterator();
            // Values are drawn from the multimap's entries(), and MappedIterator handles each
            // entry.
            return new MappedIterator(1, entries);
         case 7:
            Flat3Map flatMap = (Flat3Map)this.target;
            AbstractHashedMap delegateMap = flatMap.delegateMap;
            // Flat3Map keeps up to three mappings inline and switches to delegateMap beyond that.
            // An empty inline map returns the shared empty iterator instead of a FlatMapIterator.
            return (Iterator)(delegateMap != null ? delegateMap.values().iterator() : (flatMap.size() == 0 ? EmptyIterator.emptyIterator() : new FlatMapIterator(flatMap, 2)));
         case 8:
            return new CacheViewIterator((LocalCache)this.target, 2);
         case 9:
            return new CacheMapIterator((ConcurrentCacheMap)this.target, 2);
         case 10:
            // The chain holds one ValuesIterator for each key present when iterator() runs, so
            // keys added later are not visited; an empty map gives a chain with no iterators.
            IteratorChain chain = new IteratorChain();
            MultiValueMap multiValueMap = (MultiValueMap)this.target;
            Iterator keys = multiValueMap.keySet().iterator();

            while(keys.hasNext()) {
               Object key = keys.next();
               ValuesIterator valuesIterator = new ValuesIterator(multiValueMap, key);
               chain.addIterator(valuesIterator);
            }

            return chain;
         case 11:
            return new BucketMapIterator((StaticBucketMap)this.target, 2);
         case 12:
            ValueStore store = (ValueStore)this.target;
            return new ValuesIterator(store);
         case 13:
            CompactStorageMap storageMap = (CompactStorageMap)this.target;
            Map backingMap = storageMap.backingMapOrNull();
            // Follows the same pattern as kind 5: the backing map's values when that map exists,
            // otherwise CompactStorageIterator.
            return (Iterator)(backingMap != null ? backingMap.values().iterator() : new CompactStorageIterator(storageMap, 2));
         default:
            // Kind 14 and any unlisted kind pass DelegatingMap's entries through
            // EntryMappingIterator.
            Iterator mapEntries = ((DelegatingMap)this.target).entrySet().iterator();
            return new EntryMappingIterator(1, mapEntries);
      }
   }

   @Override
   public boolean remove(Object o) {
      switch(this.kind) {
         case 0:
            // Removes only the exact key and value pair; an argument that is not an entry leaves
            // the multimap unchanged.
            if (o instanceof Map.Entry) {
               Map.Entry entry = (Map.Entry)o;
               return ((BaseMultimap)this.target).remove(entry.getKey(), entry.getValue());
            }
            return false;
         case 2: {
            // Walks this view's iterator and removes, through that iterator, the first value that
            // AbstractBitwiseTrie.compare matches with o. Returns false if nothing matches.
            Iterator iterator = this.iterator();
            org.apache.commons.collections4.trie.i trieIterator;
            do {
               trieIterator = (org.apache.commons.collections4.trie.i)iterator;
               if (!trieIterator.hasNext()) {
                  return false;
               }
            } while(!AbstractBitwiseTrie.compare(((TrieViewIterator)iterator).next(), o));

            trieIterator.remove();
            return true;
         }
         case 6: {
            EntryFilteredMultimap multimap = (EntryFilteredMultimap)this.target;
            Predicate predicate = multimap.entryPredicate();
            // Scans the unfiltered entries so the removal reaches the real multimap, but only an
            // entry that passes the filter and holds o counts. With a filter keeping key a and
            // entries (a,1) and (b,1), remove(1) deletes (a,1) and keeps (b,1).
            Iterator iterator = multimap.unfiltered().entries().iterator();

            while(iterator.hasNext()) {
               Map.Entry entry = (Map.Entry)iterator.next();
               if (predicate.apply(entry) && Objects.equal(entry.getValue(), o)) {
                  iterator.remove();
                  return true;
               }
            }

            return false;
         }
         case 14:
            try {
               // AbstractCollection.remove works through the iterator, which throws
               // UnsupportedOperationException when that iterator does not support removal.
               return super.remove(o);
            } catch (UnsupportedOperationException unsupported) {
               // fall back to removing the first entry that holds the value
               DelegatingMap map = (DelegatingMap)this.target;
               Iterator iterator = map.entrySet().iterator();
               Map.Entry entry;
               do {
                  if (!iterator.hasNext()) {
                     return false;
                  }

                  entry = (Map.Entry)iterator.next();
               } while(!java.util.Objects.equals(o, entry.getValue()));

               // Removal goes through the map by key, not through the entry iterator.
               map.remove(entry.getKey());
               return true;
            }
         default:
            // Other kinds, kind 4 included, remove through AbstractCollection's iterator scan.
            return super.remove(o);
      }
   }

   @Override
   public boolean removeAll(Collection collection) {
      switch(this.kind) {
         case 6: {
            EntryFilteredMultimap multimap = (EntryFilteredMultimap)this.target;
            // One pass over the unfiltered entries removes every entry that passes the filter and
            // whose value is in the collection. Entries that fail the filter stay even if their
            // value matches.
            return Iterables.removeIf(multimap.unfiltered().entries(), Predicates.and(multimap.entryPredicate(), Predicates.compose(Predicates.in(collection), EntryFunction.VALUE)));
         }
         case 14:
            try {
               // A null collection throws NullPointerException here, and the catch takes only
               // UnsupportedOperationException, so the exception reaches the caller.
               if (collection == null) {
                  throw new NullPointerException();
               }

               return super.removeAll(collection);
            } catch (UnsupportedOperationException unsupported) {
               // Keys are collected first and removed afterwards, since changing the map while
               // walking its entrySet could invalidate that iteration.
               HashSet keysToRemove = new HashSet();
               DelegatingMap map = (DelegatingMap)this.target;

               for(Map.Entry entry : (Set<Map.Entry>)map.entrySet()) {
                  if (collection.contains(entry.getValue())) {
                     keysToRemove.add(entry.getKey());
                  }
               }

               // Returns true if the keySet removal dropped any key.
               return map.keySet().removeAll(keysToRemove);
            }
         default:
            return super.removeAll(collection);
      }
   }

   @Override
   public boolean retainAll(Collection collection) {
      switch(this.kind) {
         case 6: {
            EntryFilteredMultimap multimap = (EntryFilteredMultimap)this.target;
            // Removes only entries that pass the filter and whose value is outside the collection.
            // Entries that fail the filter are kept whatever their value.
            return Iterables.removeIf(multimap.unfiltered().entries(), Predicates.and(multimap.entryPredicate(), Predicates.compose(Predicates.not(Predicates.in(collection)), EntryFunction.VALUE)));
         }
         case 14:
            try {
               if (collection == null) {
                  throw new NullPointerException();
               }

               return super.retainAll(collection);
            } catch (UnsupportedOperationException unsupported) {
               // Keeps the keys whose value is in the collection: for {a=1, b=2} and collection
               // [1], keysToKeep is {a}, so b is removed and the call returns true.
               HashSet keysToKeep = new HashSet();
               DelegatingMap map = (DelegatingMap)this.target;

               for(Map.Entry entry : (Set<Map.Entry>)map.entrySet()) {
                  if (collection.contains(entry.getValue())) {
                     keysToKeep.add(entry.getKey());
                  }
               }

               return map.keySet().retainAll(keysToKeep);
            }
         default:
            return super.retainAll(collection);
      }
   }

   @Override
   public final int size() {
      switch(this.kind) {
         case 0:
            return ((BaseMultimap)this.target).size();
         case 1:
            return ((MapBasedMultimap)this.target).size();
         case 2:
            return ((org.apache.commons.collections4.trie.k)this.target).size();
         case 3:
            return ((com.google.common.collect.i)this.target).size();
         case 4:
            // Kind 4 counts n! orderings, so 3 elements give 6 and an empty list gives 1.
            // IntMath.factorial returns Integer.MAX_VALUE once the result exceeds int range, which
            // happens from 13 elements on.
            return IntMath.factorial(((ImmutableList)this.target).size());
         case 5:
            return ((CompactMap)this.target).size();
         case 6:
            return ((EntryFilteredMultimap)this.target).size();
         case 7:
            return ((Flat3Map)this.target).size();
         case 8:
            return ((LocalCache)this.target).size();
         case 9:
            return ((ConcurrentCacheMap)this.target).size();
         case 10:
            // Counts every value across all keys, not the number of keys.
            return ((MultiValueMap)this.target).totalSize();
         case 11:
            return ((StaticBucketMap)this.target).size();
         case 12:
            // Reads ValueStore's count field directly.
            return ((ValueStore)this.target).count;
         case 13:
            return ((CompactStorageMap)this.target).size();
         default:
            // Kind 14 and unlisted kinds read the size of DelegatingMap's delegate field.
            return ((DelegatingMap)this.target).delegate.size();
      }
   }

   @Override
   public Object[] toArray() {
      switch(this.kind) {
         case 8:
            // Kinds 8 and 9 copy the view into a list with the map's helper and return that list's
            // array instead of AbstractCollection's version.
            return LocalCache.toArrayList(this).toArray();
         case 9:
            return ConcurrentCacheMap.toList(this).toArray();
         default:
            return super.toArray();
      }
   }

   @Override
   public String toString() {
      switch(this.kind) {
         case 4:
            String list = String.valueOf((ImmutableList)this.target);
            // Capacity adds 14 for the 13 characters of permutations( plus the closing
            // parenthesis, giving permutations([1, 2]) for a two-element list.
            return TextUtil.concat(list.length() + 14, "permutations(", list, ")");
         default:
            return super.toString();
      }
   }

   /**
    * General constructor; the caller must pair kind with a target of the matching type.
    */
   public WrapperCollection(Object target, int kind) {
      this.kind = kind;
      this.target = target;
   }

   /**
    * Stores the same two fields as the constructor above; only kind and target affect behaviour.
    */
   public WrapperCollection(boolean flag, int kind, Object target) {
      this.kind = kind;
      this.target = target;
   }

   @Override
   public Object[] toArray(Object[] array) {
      switch(this.kind) {
         case 8:
            // Uses the same list copy for kinds 8 and 9, filled into the given array by
            // List.toArray.
            return LocalCache.toArrayList(this).toArray(array);
         case 9:
            return ConcurrentCacheMap.toList(this).toArray(array);
         default:
            return super.toArray(array);
      }
   }
}
