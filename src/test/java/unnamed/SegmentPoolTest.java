/*
 * Checks that SegmentPool.take returns the same Segment that was just passed to recycle, not a new
 * one.
 */
package unnamed;

import static org.junit.Assert.assertSame;

import org.junit.Test;

import okio.Segment;

public class SegmentPoolTest {
    @Test
    public void handsBackARecycledSegment() {
        Segment segment = new Segment();
        SegmentPool.recycle(segment);
        assertSame(segment, SegmentPool.take());
    }
}
