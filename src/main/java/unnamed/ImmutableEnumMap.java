/*
 * Read-only map backed by a non-empty EnumMap, passing lookups, size and equality to it and
 * exposing keys and entries only through unmodifiable iterators. Serialization goes through
 * EnumMapSerializedForm because the backing field is transient.
 */
package unnamed;

import com.google.common.base.Preconditions;
import com.google.common.collect.Iterators;
import com.google.common.collect.UnmodifiableIterator;

import java.util.EnumMap;
import java.util.Iterator;

public final class ImmutableEnumMap extends ImmutableMapBase
{
    public final transient EnumMap map;

    public ImmutableEnumMap( final EnumMap enumMap ) {
        map = enumMap;
        // An empty EnumMap throws IllegalArgumentException here, after the field is already set.
        Preconditions.checkArgument(!enumMap.isEmpty());
    }

    @Override
    public final boolean containsKey( final Object key ) { return map.containsKey(key); }

    @Override
    public final boolean equals( final Object object ) {
        if (object == (Object) this) return true;
        // Another ImmutableEnumMap is unwrapped so that the two backing EnumMaps compare directly;
        // any other object is compared with the EnumMap as is.
        return map.equals(object instanceof ImmutableEnumMap ? ( ( ImmutableEnumMap ) object ).map : object);
    }

    @Override
    public final Object get( final Object key ) { return map.get(key); }

    @Override
    public final boolean isPartialView() { return false; }

    @Override
    public final UnmodifiableIterator keyIterator() { return Iterators.unmodifiableIterator(map.keySet().iterator()); }

    @Override
    public final UnmodifiableIterator entryIterator() {
        final Iterator iterator = map.entrySet().iterator();

        return new MappedEntryIterator(3, iterator);
    }

    @Override
    public final int size() { return map.size(); }

    @Override
    public Object writeReplace() { return new EnumMapSerializedForm(map); }
}
