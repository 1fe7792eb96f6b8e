package unnamed;

/** Stand-in for a compiled string-concatenation helper. */
public final class Strings {
    public static String concat(String text, int number) {
        return text + number;
    }
}
