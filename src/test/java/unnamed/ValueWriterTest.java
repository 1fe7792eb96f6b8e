/*
 * Checks that ValueWriter appends chars, ints and strings to its TextBuffer in the order they are
 * called, and writes strings as given without adding quotes.
 */
package unnamed;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class ValueWriterTest {
    @Test
    public void writesValuesIntoItsBuffer() {
        TextBuffer buffer = new TextBuffer();
        ValueWriter writer = new ValueWriter(buffer);
        writer.writeChar('[');
        writer.writeInt(12);
        writer.writeChar(',');
        writer.writeString("\"a\"");
        writer.writeChar(']');
        assertEquals("[12,\"a\"]", buffer.toString());
    }
}
