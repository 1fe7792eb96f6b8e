package unnamed;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** Stand-in for Play Core's "get pack states" callable (package-private in the served jar): the sessions of the named packs. */
public final class PackSessionLookup implements SessionStoreCallable {
    private final ExtractorSessionStore store;
    private final List<String> names;

    public PackSessionLookup(ExtractorSessionStore store, List<String> names) {
        this.store = store;
        this.names = names;
    }

    @Override
    public Object call() {
        Map<String, PackSession> states = new HashMap<>();
        for (String name : names) {
            PackSession state = store.sessions.get(name);
            if (state != null) {
                states.put(name, state);
            }
        }
        return states;
    }
}
