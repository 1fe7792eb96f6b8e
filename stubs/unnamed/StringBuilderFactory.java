package unnamed;

/** Stand-in for the compiler's outlined string-building start: a builder holding the parts in order. */
public final class StringBuilderFactory {
    public static StringBuilder create(Object... parts) {
        StringBuilder builder = new StringBuilder();
        for (Object part : parts) {
            builder.append(part);
        }
        return builder;
    }
}
