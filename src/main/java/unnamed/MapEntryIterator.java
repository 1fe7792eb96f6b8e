/*
 * Iterates a SmallMap's entries, first through its entries list by index and then through its
 * overflow map. remove works on either part.
 */
package unnamed;

import java.util.Iterator;

public final class MapEntryIterator implements Iterator {
    public final SmallMap map;
    public int index;
    public Iterator mapIterator;
    public boolean removable;

    public MapEntryIterator(SmallMap map, SmallMapConfig config) {
        this.map = map;
        // Starting at -1 makes the first next return list position 0.
        this.index = -1;
    }

    public final Iterator getMapIterator() {
        if (this.mapIterator == null) {
            this.mapIterator = this.map.overflow.entrySet().iterator();
        }

        return this.mapIterator;
    }

    @Override
    public final boolean hasNext() {
        // More items exist while the list has a next slot or the overflow map still yields
        // entries.
        return this.index + 1 < this.map.entries.size() || !this.map.overflow.isEmpty() && this.getMapIterator().hasNext();
    }

    @Override
    public final Object next() {
        this.removable = true;
        ++this.index;
        return this.index < this.map.entries.size() ? this.map.entries.get(this.index) : this.getMapIterator().next();
    }

    @Override
    public final void remove() {
        if (!this.removable) {
            throw new IllegalStateException("remove() was called before next()");
        } else {
            this.removable = false;
            SmallMap owner = this.map;
            owner.checkModification();
            if (this.index < this.map.entries.size()) {
                // The post-decrement steps back so that the element shifting into the removed slot
                // is returned next; removing at 2 leaves index 1, and next reads position 2 again.
                this.map.removeAt(this.index--);
            } else {
                this.getMapIterator().remove();
            }

        }
    }
}
