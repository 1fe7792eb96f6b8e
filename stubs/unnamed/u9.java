package unnamed;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** Stand-in for Play Core's "get pack states" callable (obfuscated u9): the sessions of the named packs. */
public final class u9 implements rf3 {
    private final tf3 store;
    private final List<String> names;

    public u9(tf3 store, List<String> names) {
        this.store = store;
        this.names = names;
    }

    @Override
    public Object a() {
        Map<String, nf3> states = new HashMap<>();
        for (String name : names) {
            nf3 state = store.sessions.get(name);
            if (state != null) {
                states.put(name, state);
            }
        }
        return states;
    }
}
