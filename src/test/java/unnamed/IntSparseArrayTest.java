/*
 * Checks that cloning an IntSparseArray gives an equal array with an equal hash code whose values
 * are new objects.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;

import org.junit.Test;

public class IntSparseArrayTest {
    @Test
    public void cloneCopiesEntriesThatCompareEqual() {
        IntSparseArray array = new IntSparseArray();
        // The arrays and size are set directly, giving one entry with key 2.
        array.keys[0] = 2;
        array.values[0] = new FieldData("a");
        array.size = 1;
        IntSparseArray copy = (IntSparseArray) array.clone();
        assertEquals(array, copy);
        assertEquals(array.hashCode(), copy.hashCode());
        // The stored value is copied, not shared, yet it still compares equal.
        assertNotSame(array.values[0], copy.values[0]);
    }
}
