package unnamed;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/** Stand-in for protobuf's SmallSortedMap: entries kept in a list, the rest in an overflow map. */
public class SmallMap {
    public static int modCount;
    public final List<Map.Entry<Object, Object>> entries = new ArrayList<>();
    public final Map<Object, Object> overflow = new TreeMap<>();

    public void checkModification() {
    }

    public Object removeAt(int index) {
        modCount++;
        return entries.remove(index).getValue();
    }
}
