package unnamed;

import okhttp3.internal.concurrent.Task;

import java.io.IOException;
import java.util.List;

import okhttp3.internal.http2.ErrorCode;

public final class Http2StreamTask extends Task {
    public final Http2Connection connection;
    public final List requestHeaders;
    public final int streamId;
    public final boolean outFinished;

    public Http2StreamTask(String queueName, boolean queueCancelable, String name, boolean cancelable, Http2Connection connection, int streamId, List requestHeaders, boolean outFinished) {
        super(name, cancelable);
        this.connection = connection;
        this.streamId = streamId;
        this.requestHeaders = requestHeaders;
        this.outFinished = outFinished;
    }

    @Override  // okhttp3.internal.concurrent.Task
    public long runOnce() {
        // The stream id leaves currentPushRequests when this result is true or outFinished is set; otherwise it
        // stays.
        boolean cancel = this.connection.pushObserver.onHeaders(this.streamId, this.requestHeaders, this.outFinished);
        try {
            boolean removeStream = true;
            if(cancel) {
                // On a true result, CANCEL for this stream is passed to the writer before the removal.
                this.connection.writer.rstStream(this.streamId, ErrorCode.CANCEL);
            }

            if(!cancel) {
                if(!this.outFinished) {
                    removeStream = false;
                }
            }

            if(removeStream) {
                synchronized(this.connection) {
                    this.connection.currentPushRequests.remove(this.streamId);
                }
            }
        }
        catch(IOException ignored) {
        }

        return -1L;
    }
}
