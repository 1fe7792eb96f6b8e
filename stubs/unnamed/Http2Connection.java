package unnamed;

import java.util.LinkedHashSet;
import java.util.Set;

import okhttp3.internal.http2.Http2Writer;
import okhttp3.internal.http2.PushObserver;

/** Stand-in for okhttp's Http2Connection (its push members are private): the observer, writer and tracked push ids the push tasks use. */
public class Http2Connection {
    public final PushObserver pushObserver;
    public final Http2Writer writer;
    public final Set<Integer> currentPushRequests = new LinkedHashSet<>();

    public Http2Connection(PushObserver pushObserver, Http2Writer writer) {
        this.pushObserver = pushObserver;
        this.writer = writer;
    }
}
