package unnamed;

/** Stand-in for kotlin-reflect's pcollections MapEntry: one key and its value. */
public final class KeyValuePair<K, V> {
    public final K key;
    public final V value;

    public KeyValuePair(K key, V value) {
        this.key = key;
        this.value = value;
    }
}
