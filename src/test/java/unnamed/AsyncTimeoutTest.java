/*
 * Checks that an AsyncTimeout calls timedOut when enter() is not followed by exit() within the
 * timeout. exit() then reports that the timeout fired.
 */
package unnamed;

import static org.junit.Assert.assertTrue;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.Test;

public class AsyncTimeoutTest {
    @Test
    public void firesOnAStalledCall() throws Exception {
        CountDownLatch fired = new CountDownLatch(1);
        AsyncTimeout timeout = new AsyncTimeout() {
            @Override
            public void timedOut() {
                fired.countDown();
            }
        };
        timeout.timeout(50, TimeUnit.MILLISECONDS);
        // enter() starts the watch, and exit() is called only after timedOut has run.
        timeout.enter();
        assertTrue(fired.await(5, TimeUnit.SECONDS));
        // exit() returns true because the timeout fired while the call was open.
        assertTrue(timeout.exit());
    }
}
