package unnamed;

/** Stand-in for the SmallSortedMap reference the entry iterator is created with. */
public class SmallMapConfig {
}
