package unnamed;

/** Stand-in for the compiler's outlined string-building end: appends the value and the suffix and returns the text. */
public final class StringBuilderFinisher {
    public static String finish(StringBuilder builder, Object value, String suffix) {
        return builder.append(value).append(suffix).toString();
    }
}
