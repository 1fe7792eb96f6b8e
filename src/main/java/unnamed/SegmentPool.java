/*
 * Keeps freed byte segments for reuse in a power-of-two number of buckets, chosen by the calling
 * thread's id. Each bucket is a lock-free stack: recycle pushes a detached segment with
 * compareAndSet, take pops one, and the first segment's limit holds the bucket's total bytes.
 * While take works on a bucket it leaves emptySegment there as a marker, so recycle drops its
 * segment and a concurrent take allocates a new one.
 */
package unnamed;

import kotlin.jvm.internal.Intrinsics;

import java.util.concurrent.atomic.AtomicReference;

import okio.Segment;

public final class SegmentPool {
    public static final int HASH_BUCKET_COUNT;
    public static final AtomicReference<Segment>[] hashBuckets;

    public static final SegmentPool INSTANCE = new SegmentPool();
    public static final Segment emptySegment = new Segment(new byte[0], 0, 0, false, false);

    static {
        // Picks the highest power of two not above twice the processor count minus one: 4
        // processors give 7, so 4 buckets.
        int highestOneBit = Integer.highestOneBit(Runtime.getRuntime().availableProcessors() * 2 - 1);
        HASH_BUCKET_COUNT = highestOneBit;
        AtomicReference<Segment>[] atomicReferences = new AtomicReference[highestOneBit];
        for (int i = 0; i < highestOneBit; i++) {
            atomicReferences[i] = new AtomicReference<>();
        }
        hashBuckets = atomicReferences;
    }

    public static final void recycle(Segment segment) {
        if (!(segment.next == null && segment.prev == null)) {
            throw new IllegalArgumentException("Failed requirement.".toString());
        }
        if (segment.shared) {
            return;
        }
        SegmentPool segmentPool = INSTANCE;
        AtomicReference<Segment> bucketForCurrentThread = segmentPool.bucketForCurrentThread();
        Segment first = bucketForCurrentThread.get();
        Segment empty = emptySegment;
        if (first == empty) {
            return;
        }
        int firstLimit = first != null ? first.limit : 0;
        // Each pooled segment adds 8192 to the running total, so a bucket stops at 65536 bytes;
        // with two segments pooled, first.limit is 16384 and the pushed one gets 24576.
        if (firstLimit >= 65536) {
            return;
        }
        segment.next = first;
        segment.pos = 0;
        segment.limit = firstLimit + 8192;
        if (bucketForCurrentThread.compareAndSet(first, segment)) {
            return;
        }
        // If another thread changed the bucket meanwhile, the segment is dropped rather than
        // retried.
        segment.next = null;
    }

    public static final Segment take() {
        SegmentPool segmentPool = INSTANCE;
        AtomicReference<Segment> bucketForCurrentThread = segmentPool.bucketForCurrentThread();
        Segment empty = emptySegment;
        Segment andSet = bucketForCurrentThread.getAndSet(empty);
        if (andSet == empty) {
            return new Segment();
        }
        if (andSet == null) {
            bucketForCurrentThread.set(null);
            return new Segment();
        }
        bucketForCurrentThread.set(andSet.next);
        andSet.next = null;
        // limit held the bucket total, so it is reset to 0 for a segment holding no data.
        andSet.limit = 0;
        return andSet;
    }

    public final AtomicReference<Segment> bucketForCurrentThread() {
        Thread currentThread = Thread.currentThread();
        Intrinsics.checkNotNullExpressionValue(currentThread, "Thread.currentThread()");
        // The mask relies on the power-of-two count: thread id 13 with 4 buckets uses bucket 13 &
        // 3 = 1.
        return hashBuckets[(int) (currentThread.getId() & (HASH_BUCKET_COUNT - 1L))];
    }
}
