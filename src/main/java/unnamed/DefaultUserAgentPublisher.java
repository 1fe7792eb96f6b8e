package unnamed;

import java.util.Iterator;
import java.util.Set;

public class DefaultUserAgentPublisher implements UserAgentPublisher {
    public final LibraryVersionRegistrar versionRegistrar;
    public final String libraryUserAgent;

    public static String toUserAgent(Set<LibraryVersion> set) {
        StringBuilder append = new StringBuilder();
        Iterator<LibraryVersion> it = set.iterator();

        // Each entry becomes name/version. Entries are separated by single spaces with no trailing
        // space, and an empty set gives an empty string.
        while (it.hasNext()) {
            LibraryVersion libraryVersion = it.next();
            append = append.append(libraryVersion.getLibraryName()).append('/').append(libraryVersion.getVersion());
            if (it.hasNext()) {
                append.append(' ');
            }
        }
        return append.toString();
    }


    public DefaultUserAgentPublisher(Set<LibraryVersion> set, LibraryVersionRegistrar versionRegistrar) {
        this.libraryUserAgent = toUserAgent(set);
        this.versionRegistrar = versionRegistrar;
    }

    @Override // unnamed.UserAgentPublisher
    public String getUserAgent() {
        // The registrar's versions are added after one space only when there are any, so the
        // result never ends with a space.
        if (this.versionRegistrar.getRegisteredVersions().isEmpty()) {
            return this.libraryUserAgent;
        }
        return this.libraryUserAgent + " " + toUserAgent(this.versionRegistrar.getRegisteredVersions());
    }
}
