package unnamed;

import java.util.Set;

/**
 * Stand-in for Firebase's GlobalLibraryVersionRegistrar, whose registered-versions getter is package-private:
 * getRegisteredVersions gives the versions registered at run time.
 */
public interface LibraryVersionRegistrar {
    Set<LibraryVersion> getRegisteredVersions();
}
