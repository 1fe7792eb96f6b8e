package unnamed;

/** Stand-in for Firebase's LibraryVersion (package-private there): a library's name and its version. */
public interface LibraryVersion {
    String getLibraryName();

    String getVersion();
}
