package unnamed;

import static org.junit.Assert.assertEquals;

import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import org.junit.Test;

public class ScopeKeyTest {
    private static ScopeEntry entry(String name, String version) {
        return new ScopeEntry() {
            @Override public String a() { return name; }
            @Override public String b() { return version; }
        };
    }

    @Test
    public void userAgentJoinsNameSlashVersionWithSpacesAndAddsRegisteredOnesWhenAny() {
        Set<ScopeEntry> built = new LinkedHashSet<>(List.of(entry("fire-core", "20.3.3"), entry("kotlin", "1.9.25")));
        assertEquals("fire-core/20.3.3 kotlin/1.9.25", new ScopeKey(built, Collections::emptySet).a());
        assertEquals("fire-core/20.3.3 kotlin/1.9.25 dip/1", new ScopeKey(built, () -> Set.of(entry("dip", "1"))).a());
    }
}
