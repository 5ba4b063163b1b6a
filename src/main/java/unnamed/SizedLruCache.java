/*
 * LRU cache for arbitrary keys and values whose capacity is fixed by maxSize when it is built.
 */
package unnamed;

import androidx.collection.LruCache;

/**
 * 具有大小限制的 LruCache。
 */
public final class SizedLruCache extends LruCache<Object, Object>
{
    public SizedLruCache(int maxSize)
    {
        super(maxSize);
    }
}
