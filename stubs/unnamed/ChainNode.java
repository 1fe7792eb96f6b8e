package unnamed;

import java.util.NoSuchElementException;

/** Stand-in for kotlin-reflect's pcollections ConsPStack: an immutable linked list, newest first. */
public final class ChainNode<E> {
    @SuppressWarnings("rawtypes")
    public static final ChainNode EMPTY = new ChainNode();
    public final E head;
    public final ChainNode<E> tail;
    public final int size;

    private ChainNode() {
        head = null;
        tail = null;
        size = 0;
    }

    public ChainNode(E head, ChainNode<E> tail) {
        this.head = head;
        this.tail = tail;
        this.size = tail.size + 1;
    }

    /** The rest of the list starting at index. */
    public ChainNode<E> nodeAt(int index) {
        ChainNode<E> node = this;
        for (int i = 0; i < index; i++) {
            if (node.size == 0) {
                throw new NoSuchElementException();
            }
            node = node.tail;
        }
        return node;
    }

    /** This list without the first element equal to e; the same list when there is none. */
    public ChainNode<E> minus(Object e) {
        if (size == 0) {
            return this;
        }
        if (head.equals(e)) {
            return tail;
        }
        ChainNode<E> rest = tail.minus(e);
        return rest == tail ? this : new ChainNode<>(head, rest);
    }
}
