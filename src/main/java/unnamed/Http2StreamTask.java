package unnamed;

import java.io.IOException;
import java.util.List;

import okhttp3.internal.http2.ErrorCode;

public final class Http2StreamTask extends NamedRunnable {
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

    @Override  // unnamed.NamedRunnable
    public long a() {
        // The stream id leaves J when this result is true or outFinished is set; otherwise it
        // stays.
        boolean cancel = this.connection.r.b(this.streamId, this.requestHeaders, this.outFinished);
        try {
            boolean removeStream = true;
            if(cancel) {
                // On a true result, CANCEL for this stream is passed to H before the removal.
                this.connection.H.g(this.streamId, ErrorCode.CANCEL);
            }

            if(!cancel) {
                if(!this.outFinished) {
                    removeStream = false;
                }
            }

            if(removeStream) {
                synchronized(this.connection) {
                    this.connection.J.remove(this.streamId);
                }
            }
        }
        catch(IOException ignored) {
        }

        return -1L;
    }
}
