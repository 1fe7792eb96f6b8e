/*
 * Checks that IteratorSequence pairs each item from its supplier with a zero-based index, and that
 * it can be walked more than once.
 */
package unnamed;

import static org.junit.Assert.assertEquals;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

import kotlin.collections.IndexedValue;

public class IteratorSequenceTest {
    @Test
    public void indexesEachItemOnEveryWalk() {
        IteratorSequence<String> sequence = new IteratorSequence<>(() -> List.of("a", "b").iterator());
        // The second walk passes only if each walk gets a new iterator from the lambda, because a
        // used iterator would yield nothing; the indexes then start again at 0.
        for (int walk = 0; walk < 2; walk++) {
            List<String> seen = new ArrayList<>();
            for (IndexedValue<String> item : sequence) {
                seen.add(item.getIndex() + item.getValue());
            }
            assertEquals(List.of("0a", "1b"), seen);
        }
    }
}
