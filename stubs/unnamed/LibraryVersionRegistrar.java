package unnamed;

import java.util.Set;

/**
 * Stand-in for Firebase's GlobalLibraryVersionRegistrar, whose registered-versions getter is package-private:
 * l() gives the versions registered at run time.
 */
public interface LibraryVersionRegistrar {
    Set<ScopeEntry> l();
}
