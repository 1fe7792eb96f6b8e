/*
 * Checks the two push-stream tasks of Http2Connection. A PushObserver that returns true from
 * onHeaders and onData cancels those pushes. Each task, run once for a stream in
 * currentPushRequests, must remove that stream and write a reset to the sink.
 */
package unnamed;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.List;

import org.junit.Test;

import okhttp3.internal.http2.ErrorCode;
import okhttp3.internal.http2.Header;
import okhttp3.internal.http2.Http2Writer;
import okhttp3.internal.http2.PushObserver;
import okio.Buffer;
import okio.BufferedSource;

/** The two push-stream tasks of the HTTP/2 connection: a cancelled push is reset and forgotten. */
public class Http2PushTasksTest {
    /**
     * The writer writes its frames into this buffer, so a non-empty buffer shows that a frame was
     * sent.
     */
    private final Buffer sink = new Buffer();
    private final Http2Connection connection = new Http2Connection(new PushObserver() {
        // In okhttp's PushObserver, returning true cancels the push stream, so request pushes go
        // on while headers and data pushes are cancelled.
        @Override public boolean onRequest(int streamId, List<Header> requestHeaders) { return false; }
        @Override public boolean onHeaders(int streamId, List<Header> responseHeaders, boolean last) { return true; }
        @Override public boolean onData(int streamId, BufferedSource source, int byteCount, boolean last) { return true; }
        @Override public void onReset(int streamId, ErrorCode errorCode) { }
    }, new Http2Writer(sink, true));

    @Test
    public void cancelledPushHeadersResetTheStreamAndDropIt() {
        // Stream 4 is marked as a pending push so the task has something to remove.
        connection.currentPushRequests.add(4);
        // runOnce runs the task's work once on the test thread.
        new Http2StreamTask("q", true, "push", true, connection, 4, List.of(), false).runOnce();
        assertFalse(connection.currentPushRequests.contains(4));
        assertTrue(sink.size() > 0);
    }

    @Test
    public void cancelledPushDataResetsTheStreamAndDropsIt() {
        connection.currentPushRequests.add(2);
        // A one-byte body with a byte count of 1 is passed, and the cancelled stream is still
        // removed.
        new StreamCancelTask("q", true, "push", true, connection, 2, new Buffer().writeUtf8("x"), 1, false).runOnce();
        assertFalse(connection.currentPushRequests.contains(2));
        assertTrue(sink.size() > 0);
    }
}
