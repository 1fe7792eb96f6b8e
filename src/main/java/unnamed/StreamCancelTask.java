/*
 * Task that hands pushed data on an HTTP/2 stream to the connection's push observer and acts on
 * its answer; it runs once and is not rescheduled.
 */
package unnamed;

import okhttp3.internal.concurrent.Task;
import okio.Buffer;

import java.io.IOException;

import okhttp3.internal.http2.ErrorCode;

public final class StreamCancelTask extends Task {
    public final Http2Connection connection;
    public final int streamId;
    public final Buffer buffer;
    public final int byteCount;
    public final boolean inFinished;

    public StreamCancelTask(String queueName, boolean queueCancelable, String name, boolean cancelable, Http2Connection http2Connection,
                            int streamId, Buffer buffer, int byteCount, boolean inFinished) {
        super(name, cancelable);
        this.connection = http2Connection;
        this.streamId = streamId;
        this.buffer = buffer;
        this.byteCount = byteCount;
        this.inFinished = inFinished;
    }

    @Override
    public long runOnce() {
        try {
            // the calls below may throw IOException without declaring it
            if (false) {
                throw (IOException) null;
            }
            // A true result means the observer rejects the stream, so a RST_STREAM with CANCEL is
            // sent for it.
            boolean cancel = this.connection.pushObserver.onData(this.streamId, this.buffer, this.byteCount, this.inFinished);
            if (cancel) {
                this.connection.writer.rstStream(this.streamId, ErrorCode.CANCEL);
            }
            // The stream stops being tracked as a push request once cancelled or once its final
            // data arrived; the lock on the connection guards that shared set.
            if (cancel || this.inFinished) {
                synchronized (this.connection) {
                    this.connection.currentPushRequests.remove(this.streamId);
                }
            }
        } catch (IOException unused) {
        }
        // -1 tells the task queue not to run this task again.
        return -1L;
    }
}
