/*
 * Forwards primitive values and strings into a TextBuffer, mostly through the buffer's overloaded
 * write methods; flush and reset do nothing in this class.
 */
package unnamed;

import kotlin.jvm.internal.Intrinsics;

public class ValueWriter {
    public final TextBuffer buffer;
    public boolean enabled;

    public ValueWriter(TextBuffer buffer) {
        this.buffer = buffer;
        this.enabled = true;
    }

    public void disable() {
        this.enabled = false;
    }

    public void enable() {
        this.enabled = true;
    }

    // Hook for subclasses.
    public void flush() {
    }

    // Hook for subclasses.
    public void reset() {
    }

    public void writeByte(byte b) {
        this.buffer.write(b);
    }

    /**
     * Writes into the buffer's array directly: ensureCapacity(1) must leave room at chars[length]
     * before the store and the increment.
     */
    public final void writeChar(char c) {
        TextBuffer buf = this.buffer;
        buf.ensureCapacity(1);
        buf.chars[buf.length++] = c;
    }

    public void writeInt(int i) {
        this.buffer.write(i);
    }

    public void writeLong(long j) {
        this.buffer.write(j);
    }

    public final void writeString(String v) {
        // A null string fails here with an exception before the buffer is touched.
        Intrinsics.checkNotNullParameter(v, "v");
        this.buffer.writeString(v);
    }

    public void writeShort(short s) {
        this.buffer.write(s);
    }
}
