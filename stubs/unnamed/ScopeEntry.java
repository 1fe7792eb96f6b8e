package unnamed;

/** Stand-in for Firebase's LibraryVersion (package-private there): a() is the library name, b() its version. */
public interface ScopeEntry {
    String a();

    String b();
}
