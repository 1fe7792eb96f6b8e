package unnamed;

import java.util.HashSet;
import java.util.Set;

/** Stand-in for Firebase components' LazySet: providers queue until the values are made. */
public class LazySet {
    public Set<Object> values;
    public final Set<ValueProvider> providers = new HashSet<>();
}
