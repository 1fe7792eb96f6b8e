package unnamed;

/** Stand-in for Play Core's asset-pack session-store callable (package-private in the served jar): call() runs it. */
public interface SessionStoreCallable {
    Object call();
}
