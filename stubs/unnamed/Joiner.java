package unnamed;

/** Stand-in for the compiler's outlined string-building start: a builder of that capacity holding the parts in order. */
public final class Joiner {
    public static StringBuilder join(int capacity, String... parts) {
        StringBuilder builder = new StringBuilder(capacity);
        for (String part : parts) {
            builder.append(part);
        }
        return builder;
    }
}
