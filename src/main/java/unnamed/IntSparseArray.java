/*
 * Holds int keys paired with FieldData values in two parallel arrays, where only the first size
 * slots count. The constructor sizes both arrays by rounding the requested count up to an
 * allocation-friendly length. clone, equals and hashCode all walk just those size slots in index
 * order. clone deep-copies values through copy(). equals and hashCode compare slot by slot, so the
 * same pairs stored in a different order are unequal.
 */
package unnamed;

import java.util.ArrayList;

public final class IntSparseArray implements Cloneable {
    static {
        new ArrayList<>();
    }

    /**
     * Parallel to values: slot i pairs keys[i] with values[i], and slots at or beyond size are
     * ignored.
     */
    public int[] keys;
    public FieldData[] values;
    public int size;

    public IntSparseArray() {
        this(10);
    }

    /**
     * Example: a request of 10 becomes 40 bytes. 2^4-12=4 and 2^5-12=20 are too small, 2^6-12=52
     * fits, and 52/4 gives 13 slots. A request of 0 gives 4 bytes, or 1 slot.
     */
    public IntSparseArray(int initialCapacity) {
        // Work in bytes and round up to the next allocation size that fits.
        initialCapacity <<= 2;
        int idealIntArraySize = 4;
        while (true) {
            if (idealIntArraySize >= 32) {
                break;
            }
            int n = (1 << idealIntArraySize) - 12;
            if (initialCapacity <= n) {
                initialCapacity = n;
                break;
            }
            idealIntArraySize++;
        }
        initialCapacity /= 4;
        this.keys = new int[initialCapacity];
        this.values = new FieldData[initialCapacity];
        this.size = 0;
    }

    public final boolean isEmpty() {
        return this.size == 0;
    }

    @Override
    public final Object clone() {
        int count = this.size;
        // Copies keys; each non-null value is replaced by its copy(), and null slots stay
        // null.
        IntSparseArray intSparseArray = new IntSparseArray(count);
        System.arraycopy(this.keys, 0, intSparseArray.keys, 0, count);
        for (int j = 0; j < count; j++) {
            if (this.values[j] != null) {
                intSparseArray.values[j] = this.values[j].copy();
            }
        }
        intSparseArray.size = count;
        return intSparseArray;
    }

    @Override
    public final boolean equals(Object o) {
        if (o == this) {
            return true;
        }
        if (!(o instanceof IntSparseArray)) {
            return false;
        }
        IntSparseArray intSparseArray = (IntSparseArray) o;
        // Sizes must match before any slot is read, which also keeps the index loops within both
        // arrays.
        if (this.size != intSparseArray.size) {
            return false;
        }
        int[] keys = this.keys;
        int[] otherKeys = intSparseArray.keys;
        int count = this.size;
        // keyIndex ends as 1 when all keys match and 0 on the first mismatch
        int keyIndex = 0;
        while (true) {
            if (keyIndex >= count) {
                keyIndex = 1;
                break;
            } else if (keys[keyIndex] != otherKeys[keyIndex]) {
                keyIndex = 0;
                break;
            } else {
                keyIndex++;
            }
        }
        if (keyIndex == 0) {
            return false;
        }
        FieldData[] values = this.values;
        FieldData[] otherValues = intSparseArray.values;
        int valueCount = this.size;
        // valueIndex ends as 1 when all values match and 0 on the first mismatch
        int valueIndex = 0;
        while (true) {
            if (valueIndex >= valueCount) {
                valueIndex = 1;
                break;
            } else if (!values[valueIndex].equals(otherValues[valueIndex])) {
                valueIndex = 0;
                break;
            } else {
                valueIndex++;
            }
        }
        return valueIndex != 0;

    }

    @Override
    public final int hashCode() {
        int hash = 17;
        for (int j = 0; j < this.size; j++) {
            // Example: one entry with key 2 starts at 17*31+2=529, then 529*31=16399 plus the
            // value's hash.
            hash = (((hash * 31) + this.keys[j]) * 31) + this.values[j].hashCode();
        }
        return hash;
    }
}
