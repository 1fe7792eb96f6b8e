/*
 * Formats with String.format using the first count arguments; copyOf pads with null when count
 * exceeds args.length.
 */
package unnamed;

import kotlin.jvm.internal.Intrinsics;

import java.util.Arrays;

public final class MessageFormatter {

    public static String format(Object[] args, int count, String format, String key) {
        String formatted = String.format(format, Arrays.copyOf(args, count));
        Intrinsics.checkNotNullExpressionValue(formatted, key);
        return formatted;
    }

}
