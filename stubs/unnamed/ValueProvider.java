package unnamed;

/** Stand-in for Firebase components' Provider (not served here), TaskRunnable kinds 14-15. */
public interface ValueProvider {
    Object get();
}
