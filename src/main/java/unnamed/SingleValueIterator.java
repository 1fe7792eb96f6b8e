/*
 * Yields its single value, which may be null, exactly once; afterwards hasNext is false and next
 * throws NoSuchElementException. The consumed flag is the only state that changes.
 */
package unnamed;

import java.util.NoSuchElementException;

public final class SingleValueIterator extends BaseIterator<Object> {
    public boolean consumed;
    public final Object value;

    public SingleValueIterator(Object value) {
        this.value = value;
    }

    @Override // java.util.Iterator
    public boolean hasNext() {
        return !this.consumed;
    }

    @Override // unnamed.BaseIterator, java.util.Iterator
    public Object next() {
        if (!this.consumed) {
            this.consumed = true;
            return this.value;
        }
        throw new NoSuchElementException();
    }
}
