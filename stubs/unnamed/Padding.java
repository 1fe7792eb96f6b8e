package unnamed;

/** Stand-in for the compiler's outlined string-length sum: a builder capacity grown by one part. */
public final class Padding {
    public static int pad(String part, int capacity) {
        return part.length() + capacity;
    }
}
