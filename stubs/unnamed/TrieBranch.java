package unnamed;

import java.util.HashMap;
import java.util.Map;

/** Stand-in for kotlin-reflect's pcollections IntTree: an immutable int-keyed map; put returns a new one. */
public final class TrieBranch<V> {
    public static final TrieBranch<Object> EMPTY = new TrieBranch<>(new HashMap<>());
    private final Map<Integer, V> entries;

    private TrieBranch(Map<Integer, V> entries) {
        this.entries = entries;
    }

    public V get(int key) {
        return entries.get(key);
    }

    public TrieBranch<V> put(int key, V value) {
        Map<Integer, V> copy = new HashMap<>(entries);
        copy.put(key, value);
        return new TrieBranch<>(copy);
    }
}
