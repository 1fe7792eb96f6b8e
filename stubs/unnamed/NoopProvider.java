package unnamed;

/** Stand-in for Firebase components' empty provider: gives null until a value is set. */
public final class NoopProvider implements ValueProvider {
    public static final NoopProvider instance = new NoopProvider();

    @Override
    public Object get() {
        return null;
    }
}
