/*
 * Checks that MapEntryIterator returns SmallMap's list entries first and its overflow entries
 * after them, so "a" from the list comes before "b" from the overflow.
 */
package unnamed;

import static org.junit.Assert.assertEquals;

import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

public class MapEntryIteratorTest {
    @Test
    public void walksListEntriesThenOverflow() {
        SmallMap map = new SmallMap();
        map.entries.add(new AbstractMap.SimpleEntry<>("a", 1));
        map.overflow.put("b", 2);
        List<Object> keys = new ArrayList<>();
        MapEntryIterator it = new MapEntryIterator(map, null);
        while (it.hasNext()) {
            keys.add(((java.util.Map.Entry<?, ?>) it.next()).getKey());
        }
        assertEquals(List.of("a", "b"), keys);
    }
}
