/*
 * Read-only view of every value in an ImmutableMultimap, taking size, membership and iteration
 * from the multimap instead of keeping a copy.
 */
package unnamed;

import com.google.common.collect.ImmutableCollection;
import com.google.common.collect.ImmutableMultimap;
import com.google.common.collect.UnmodifiableIterator;

public final class ImmutableMultimapValues extends ImmutableCollection {
	private static final long serialVersionUID = 0L;
	public final transient ImmutableMultimap multimap;

	public ImmutableMultimapValues(ImmutableMultimap multimap) { this.multimap = multimap; }

	@Override
	public final int copyIntoArray(final Object[] e, int offset) {
		// Each per-key collection copies from offset and returns the next free index; sizes 2 and
		// 3 starting at 0 fill slots 0 to 4 and return 5.
		for (final var i : multimap.map.values()) offset = ((ImmutableCollection) i).copyIntoArray(e, offset);
		return offset;
	}

	@Override
	public final boolean contains(Object object) { return multimap.containsValue(object); }

	@Override
	public final UnmodifiableIterator iterator() {
		final ImmutableMultimap multimap = this.multimap;
		return new MultimapValueIterator(multimap);
	}

	@Override
	public final int size() { return this.multimap.size(); }

	@Override
	public final boolean isPartialView() { throw null; }
}
