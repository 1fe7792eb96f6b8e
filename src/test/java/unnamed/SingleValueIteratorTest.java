/*
 * Checks that SingleValueIterator returns its value once, then reports no more items and throws
 * NoSuchElementException on a second next.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import java.util.NoSuchElementException;

import org.junit.Test;

public class SingleValueIteratorTest {
    @Test(expected = NoSuchElementException.class)
    public void yieldsItsValueOnce() {
        SingleValueIterator it = new SingleValueIterator("v");
        assertEquals("v", it.next());
        assertFalse(it.hasNext());
        it.next();
    }
}
