/*
 * Checks that EmptyContext acts as its own key: looking itself up returns itself, and removing
 * itself leaves EmptyCoroutineContext.
 */
package unnamed;

import static org.junit.Assert.assertSame;

import org.junit.Test;

import kotlin.coroutines.EmptyCoroutineContext;

public class EmptyContextTest {
    @Test
    public void isFoundByItselfAsKeyAndRemovedByIt() {
        assertSame(EmptyContext.INSTANCE, EmptyContext.INSTANCE.get(EmptyContext.INSTANCE));
        // Removing its own key leaves the standard empty coroutine context, not EmptyContext
        // again.
        assertSame(EmptyCoroutineContext.INSTANCE, EmptyContext.INSTANCE.minusKey(EmptyContext.INSTANCE));
    }
}
