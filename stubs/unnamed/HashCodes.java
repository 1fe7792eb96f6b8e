package unnamed;

/** Stand-in for the compiler's outlined hash step: adds value's hash (0 for null) to result, times the multiplier. */
public final class HashCodes {
    public static int combine(Object value, int result, int multiplier) {
        return (result + (value == null ? 0 : value.hashCode())) * multiplier;
    }
}
