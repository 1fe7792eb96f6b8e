package unnamed;

/** Stand-in for kotlin-reflect's pcollections IntTreePMap: the root holding one TrieBranch. */
public final class TrieNode<V> {
    @SuppressWarnings({"unchecked", "rawtypes"})
    public static final TrieNode EMPTY = new TrieNode(TrieBranch.EMPTY);
    public final TrieBranch<V> branch;

    public TrieNode(TrieBranch<V> branch) {
        this.branch = branch;
    }
}
