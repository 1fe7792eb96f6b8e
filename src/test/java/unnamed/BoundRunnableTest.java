/*
 * Checks that a BoundRunnable runs its block whether its kind value is 0 or 1.
 */
package unnamed;

import static org.junit.Assert.assertEquals;

import java.util.concurrent.atomic.AtomicInteger;

import org.junit.Test;

import kotlin.Unit;

public class BoundRunnableTest {
    @Test
    public void runsItsBlockForEveryKind() {
        AtomicInteger runs = new AtomicInteger();
        new BoundRunnable(() -> { runs.incrementAndGet(); return Unit.INSTANCE; }, 0).run();
        new BoundRunnable(() -> { runs.incrementAndGet(); return Unit.INSTANCE; }, 1).run();
        // Each run increments once, so 2 shows that both kinds ran the block.
        assertEquals(2, runs.get());
    }
}
