/*
 * Watches timeouts for blocking operations with one shared daemon thread. Each entered timeout is
 * put into a singly linked list sorted by time left, whose first node is a sentinel kept in head;
 * enter, exit and the watchdog all change it under the AsyncTimeout class lock. The watchdog
 * sleeps until the soonest node is due, unlinks it and calls its timedOut hook, and it ends once
 * the list has stayed empty for a full idle period. Each enter must be paired with one exit, which
 * reports whether the timeout fired.
 */
package unnamed;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;
import okio.Timeout;

import java.io.IOException;
import java.io.InterruptedIOException;
import java.util.concurrent.TimeUnit;

public class AsyncTimeout extends Timeout {
    /**
     * After 60 seconds with an empty queue the watchdog stops; the nanosecond copy is compared
     * against System.nanoTime differences.
     */
    public static final long IDLE_TIMEOUT_MILLIS = TimeUnit.SECONDS.toMillis(60);
    public static final long IDLE_TIMEOUT_NANOS = TimeUnit.MILLISECONDS.toNanos(IDLE_TIMEOUT_MILLIS);
    public static final WatchdogQueue queue = new WatchdogQueue(null);
    /**
     * Sentinel node, null while no watchdog runs; the first enter that needs one sets it and
     * starts a watchdog.
     */
    public static AsyncTimeout head;
    /**
     * True from an enter that queued this node until the matching exit; it makes a second enter
     * throw.
     */
    public boolean inQueue;
    public AsyncTimeout next;
    /**
     * Absolute System.nanoTime value at which this node is due.
     */
    public long timeoutAt;

    public final void enter() {
        if (!(!this.inQueue)) {
            throw new IllegalStateException("Unbalanced enter/exit".toString());
        }
        long timeoutNanos = this.timeoutNanos();
        boolean hasDeadline = this.hasDeadline();
        // With neither a timeout nor a deadline nothing is queued and inQueue stays false, so the
        // later exit returns false at once.
        if (timeoutNanos == 0 && !hasDeadline) {
            return;
        }
        this.inQueue = true;
        Class<AsyncTimeout> cls = AsyncTimeout.class;
        synchronized (cls) {
            if (AsyncTimeout.head == null) {
                AsyncTimeout.head = new AsyncTimeout();
                new Watchdog().start();
            }
            long nanoTime = System.nanoTime();
            // With both set the earlier limit wins: a 5 s timeout and a deadline 3 s away give
            // timeoutAt = now + 3 s.
            if (timeoutNanos != 0 && hasDeadline) {
                this.timeoutAt = Math.min(timeoutNanos, deadlineNanoTime() - nanoTime) + nanoTime;
            } else if (timeoutNanos != 0) {
                this.timeoutAt = timeoutNanos + nanoTime;
            } else {
                if (!hasDeadline) {
                    throw new AssertionError();
                }
                this.timeoutAt = deadlineNanoTime();
            }
            long remainingNanos = this.timeoutAt - nanoTime;
            AsyncTimeout prev = AsyncTimeout.head;
            Intrinsics.checkNotNull(prev);
            // Keep the queue ordered by remaining time
            while (true) {
                AsyncTimeout node = prev.next;
                if (node == null) {
                    break;
                }
                Intrinsics.checkNotNull(node);
                // Remaining times are compared instead of absolute nanoTime values, so ordering
                // holds even if nanoTime wraps; the strict < places a node after others due at the
                // same time.
                if (remainingNanos < node.timeoutAt - nanoTime) {
                    break;
                }
                prev = prev.next;
                Intrinsics.checkNotNull(prev);
            }
            this.next = prev.next;
            prev.next = this;
            // A new first node is due sooner than whatever the watchdog is waiting for, so the
            // watchdog is woken to recompute its wait.
            if (prev == AsyncTimeout.head) {
                cls.notify();
            }
        }
    }

    public final boolean exit() {
        if (!this.inQueue) {
            return false;
        }
        this.inQueue = false;
        synchronized (AsyncTimeout.class) {
            // A node still in the list has not fired, so it is unlinked and false is returned. If
            // the node is not found, the watchdog already removed it, and true reports a timeout.
            for (AsyncTimeout node = head; node != null; node = node.next) {
                AsyncTimeout nextNode = node.next;
                if (nextNode == this) {
                    node.next = this.next;
                    this.next = null;
                    return false;
                }
            }
            return true;
        }
    }

    public IOException newTimeoutException(IOException cause) {
        // The optional cause is attached to an InterruptedIOException with the message timeout.
        InterruptedIOException interruptedIOException = new InterruptedIOException("timeout");
        if (cause != null) {
            interruptedIOException.initCause(cause);
        }
        return interruptedIOException;
    }

    /**
     * Called on the watchdog thread, outside the class lock, once this node's time runs out; it
     * does nothing here.
     */
    public void timedOut() {
    }

    public static final class WatchdogQueue {
        public WatchdogQueue(DefaultConstructorMarker marker) {
        }

        public final AsyncTimeout awaitNextNode() throws InterruptedException {
            // Callers must hold the AsyncTimeout class lock, as wait requires. A null return means
            // nothing is due yet and the caller should ask again.
            AsyncTimeout headNode = AsyncTimeout.head;
            Intrinsics.checkNotNull(headNode);
            AsyncTimeout node = headNode.next;
            if (node == null) {
                long nanoTime = System.nanoTime();
                AsyncTimeout.class.wait(AsyncTimeout.IDLE_TIMEOUT_MILLIS);
                AsyncTimeout currentHead = AsyncTimeout.head;
                Intrinsics.checkNotNull(currentHead);
                // Head is returned as the stop signal only if the list is still empty and the wait
                // lasted the full idle time, so an early notify keeps the watchdog alive.
                if (currentHead.next != null || System.nanoTime() - nanoTime < AsyncTimeout.IDLE_TIMEOUT_NANOS) {
                    return null;
                }
                return AsyncTimeout.head;
            }
            long nanoTime2 = System.nanoTime();
            long remainingNanos = node.timeoutAt - nanoTime2;
            if (remainingNanos > 0) {
                Class<AsyncTimeout> cls = AsyncTimeout.class;
                // The wait is split into milliseconds plus leftover nanoseconds: 2,500,000 ns
                // becomes 2 ms and 500,000 ns.
                long millis = remainingNanos / 1000000;
                cls.wait(millis, (int) (remainingNanos - (1000000 * millis)));
                // Returns null after waking, because a notify for a new earlier node may have
                // ended the wait before this node was due.
                return null;
            }
            AsyncTimeout currentHead = AsyncTimeout.head;
            Intrinsics.checkNotNull(currentHead);
            // A due node is unlinked from just behind the sentinel before it is handed over, which
            // is how exit later learns that it timed out.
            currentHead.next = node.next;
            node.next = null;
            return node;
        }
    }

    public static final class Watchdog extends Thread {
        public Watchdog() {
            super("Okio Watchdog");
            // As a daemon thread, the watchdog does not keep the JVM alive by itself.
            setDaemon(true);
        }

        @Override // java.lang.Thread, java.lang.Runnable
        public void run() {
            while (true) {
                try {
                    while (true) {
                        AsyncTimeout timedOutNode;
                        synchronized (AsyncTimeout.class) {
                            timedOutNode = AsyncTimeout.queue.awaitNextNode();
                            // The head is returned once the queue stayed idle; stop the watchdog.
                            if (timedOutNode == AsyncTimeout.head) {
                                // Clearing head lets the next enter create a new sentinel and
                                // start a fresh watchdog.
                                AsyncTimeout.head = null;
                                return;
                            }
                        }
                        if (timedOutNode != null) {
                            // timedOut runs after the lock is released, so a slow hook does not
                            // hold up enter or exit.
                            timedOutNode.timedOut();
                        }
                    }
                } catch (InterruptedException unused) {
                }
            }
        }
    }
}
