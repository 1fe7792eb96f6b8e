package unnamed;

import java.util.Iterator;
import java.util.Set;

public class ScopeKey implements uw2 {
    public final LibraryVersionRegistrar httpClientBuilder;
    public final String scopes;

    public static String joinScopes(Set<ScopeEntry> set) {
        StringBuilder append = new StringBuilder();
        Iterator<ScopeEntry> it = set.iterator();

        // Each entry becomes a()/b(). Entries are separated by single spaces with no trailing
        // space, and an empty set gives an empty string.
        while (it.hasNext()) {
            ScopeEntry scopeEntry = it.next();
            append = append.append(scopeEntry.a()).append('/').append(scopeEntry.b());
            if (it.hasNext()) {
                append.append(' ');
            }
        }
        return append.toString();
    }


    public ScopeKey(Set<ScopeEntry> set, LibraryVersionRegistrar httpClientBuilder) {
        this.scopes = joinScopes(set);
        this.httpClientBuilder = httpClientBuilder;
    }

    @Override // unnamed.uw2
    public String a() {
        // The builder's extra scopes are added after one space only when there are any, so the
        // result never ends with a space.
        if (this.httpClientBuilder.l().isEmpty()) {
            return this.scopes;
        }
        return this.scopes + " " + joinScopes(this.httpClientBuilder.l());
    }
}
