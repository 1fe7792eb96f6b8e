/*
 * Iterator adapter over a delegate that yields Map.Entry objects, returning each entry's value
 * instead of the entry. hasNext and remove are forwarded unchanged to the delegate.
 */
package unnamed;

import java.util.Iterator;
import java.util.Map;
import java.util.Objects;

public abstract class MapValueIterator<F, T> implements Iterator<T> {
    public final Iterator<? extends F> delegate;

    public MapValueIterator(Iterator<? extends F> iterator) {
        Objects.requireNonNull(iterator);
        this.delegate = iterator;
    }

    @Override
    public final boolean hasNext() {
        return this.delegate.hasNext();
    }

    @Override
    public final T next() {
        // Each element is cast to Map.Entry, so a delegate yielding anything else throws
        // ClassCastException here.
        return (T) ((Map.Entry) this.delegate.next()).getValue();
    }

    @Override
    public final void remove() {
        this.delegate.remove();
    }
}
