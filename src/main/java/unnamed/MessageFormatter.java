package unnamed;

import java.util.Arrays;

public final class MessageFormatter {

    public static String format(Object[] args, int count, String format, String key) {
        // Only the first count arguments are used; a count above args.length pads with nulls.
        String formatted = String.format(format, Arrays.copyOf(args, count));
        lb0.l(formatted, key);
        return formatted;
    }

}
