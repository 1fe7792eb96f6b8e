/*
 * Checks that format fills the pattern only from the given count of leading arguments.
 */
package unnamed;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class MessageFormatterTest {
    @Test
    public void formatsTheFirstArguments() {
        assertEquals("a=1 b=x", MessageFormatter.format(new Object[]{1, "x", "unused"}, 2, "a=%s b=%s", "format(...)"));
    }
}
