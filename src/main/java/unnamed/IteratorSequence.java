/*
 * Iterable that pairs each element with its zero-based index by wrapping an iterator in
 * IndexingIterator; every iterator call invokes the factory again, so it can be walked repeatedly
 * when the factory returns fresh iterators.
 */
package unnamed;

import kotlin.collections.IndexedValue;
import kotlin.collections.IndexingIterator;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.markers.KMappedMarker;

import java.util.Iterator;

public final class IteratorSequence<T> implements Iterable<IndexedValue<T>>, KMappedMarker {

	public final Function0<Iterator<T>> iteratorFactory;

	public IteratorSequence(final Function0<? extends Iterator<? extends T>> function0) {
		this.iteratorFactory = (Function0<Iterator<T>>) (Function0) function0;
	}

	@Override
	public Iterator<IndexedValue<T>> iterator() {
		return new IndexingIterator(iteratorFactory.invoke());
	}
}
