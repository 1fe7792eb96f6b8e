package unnamed;

import java.util.Arrays;

/** Stand-in for kotlinx-serialization's JsonStringBuilder: a growable char buffer. */
public class TextBuffer {
    public char[] chars = new char[128];
    public int length;

    public void ensureCapacity(int extra) {
        if (length + extra > chars.length) {
            chars = Arrays.copyOf(chars, Math.max(length + extra, chars.length * 2));
        }
    }

    public void write(long value) {
        writeString(Long.toString(value));
    }

    public void writeString(String s) {
        ensureCapacity(s.length());
        s.getChars(0, s.length(), chars, length);
        length += s.length();
    }

    @Override
    public String toString() {
        return new String(chars, 0, length);
    }
}
