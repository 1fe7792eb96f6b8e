/*
 * Immutable hash map in which put returns a new map and leaves the receiver unchanged. A trie
 * keyed by hash code holds, for each hash, a chain of key-value pairs whose keys share that hash.
 * The size field counts the pairs across all chains.
 */
package unnamed;

import java.util.NoSuchElementException;

public final class PersistentMap<K, V> {
    public static final PersistentMap<Object, Object> EMPTY;
    public final TrieNode<ChainNode<KeyValuePair<K, V>>> root;
    public final int size;

    static {
        EMPTY = new PersistentMap(TrieNode.EMPTY, 0);
    }

    public PersistentMap(TrieNode<ChainNode<KeyValuePair<K, V>>> root, int size) {
        this.root = root;
        this.size = size;
    }

    /**
     * Fetches the chain for the key's hash, using an empty chain if there is none. It takes out
     * any pair with an equal key, prepends the new pair and stores the chain back. Replacing a key
     * in a chain of 2 gives size - 2 + 2, unchanged, while a new key adds 1. A null key throws
     * NullPointerException.
     */
    public PersistentMap<K, V> put(K key, V value) {
        int hashCode = key.hashCode();
        ChainNode bucket = this.root.branch.get(hashCode);
        if (bucket == null) {
            bucket = ChainNode.EMPTY;
        }
        int oldBucketSize = bucket.size;
        int index = 0;
        ChainNode node = bucket;
        // Find the position of an existing entry with the same key in the bucket chain
        while (true) {
            // Index ends as the position of the first pair whose key equals key, or -1 once the
            // chain runs out.
            if (node == null || node.size <= 0) {
                index = -1;
                break;
            }
            if (((KeyValuePair) node.head).key.equals(key)) {
                break;
            }
            node = node.tail;
            index++;
        }
        if (index != -1) {
            if (index < 0 || index > bucket.size) {
                throw new IndexOutOfBoundsException();
            }
            Object existing;
            try {
                existing = bucket.nodeAt(index).head;
            } catch (NoSuchElementException e) {
                throw new IndexOutOfBoundsException(Strings.concat("Index: ", index));
            }
            // The matching pair is fetched by its index and passed to minus before the new pair is
            // prepended.
            bucket = bucket.minus(existing);
        }

        KeyValuePair entry = new KeyValuePair<>(key, value);
        ChainNode newBucket = new ChainNode<>(entry, bucket);
        TrieNode<ChainNode<KeyValuePair<K, V>>> root = this.root;
        TrieBranch branch = root.branch.put(key.hashCode(), newBucket);
        // A new TrieNode is made only when the branch put returned a different branch object;
        // otherwise the old root is reused.
        return new PersistentMap<>(branch != root.branch ? new TrieNode(branch) : root, this.size - oldBucketSize + newBucket.size);
    }
}
