/*
 * Checks that an AsyncResultTask whose work throws keeps that exception as its result. A failure
 * listener added after the failure receives it at once, while a success listener does not. A
 * second setResult is rejected, because the result can be set only once.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertSame;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AsyncResultTaskTest {
    @Test
    public void aFailureIsHandedAtOnceToLateFailureListenersOnlyAndTheResultIsSetOnce() {
        IllegalStateException failure = new IllegalStateException("broken");
        List<Object> seen = new ArrayList<>();
        // The work throws when the task is built, so both listeners are added after the failure
        // has happened.
        AsyncResultTask<String> task = new AsyncResultTask<String>(() -> { throw failure; }, true)
                .addSuccessListener(seen::add)
                .addFailureListener(seen::add);
        assertEquals(List.of(failure), seen);
        // Setting a result on a finished task throws IllegalStateException and leaves the first
        // result in place.
        assertThrows(IllegalStateException.class, () -> task.setResult(new TaskResult<>("late")));
        assertSame(failure, task.result.exception);
    }
}
