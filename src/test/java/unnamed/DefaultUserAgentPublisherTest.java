/*
 * Checks that DefaultUserAgentPublisher joins library entries as name/version separated by spaces.
 * The built-in set comes first and the entries from the registered supplier are appended after it.
 */
package unnamed;

import static org.junit.Assert.assertEquals;

import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import org.junit.Test;

public class DefaultUserAgentPublisherTest {
    /**
     * Builds a LibraryVersion that reports the given name and version.
     */
    private static LibraryVersion entry(String name, String version) {
        return new LibraryVersion() {
            @Override public String getLibraryName() { return name; }
            @Override public String getVersion() { return version; }
        };
    }

    @Test
    public void userAgentJoinsNameSlashVersionWithSpacesAndAddsRegisteredOnesWhenAny() {
        // A LinkedHashSet keeps insertion order, so the expected string has a fixed order.
        Set<LibraryVersion> built = new LinkedHashSet<>(List.of(entry("fire-core", "20.3.3"), entry("kotlin", "1.9.25")));
        // With an empty registered set, the user agent holds only the built-in entries.
        assertEquals("fire-core/20.3.3 kotlin/1.9.25", new DefaultUserAgentPublisher(built, Collections::emptySet).getUserAgent());
        // The registered entry is appended after the built-in ones.
        assertEquals("fire-core/20.3.3 kotlin/1.9.25 dip/1", new DefaultUserAgentPublisher(built, () -> Set.of(entry("dip", "1"))).getUserAgent());
    }
}
