/*
 * Runnable that Server hands to its scheduler when a retry delay is active; once the delay elapses
 * it enqueues the prepared call with a ResponseHandler for the same callback.
 */
package io.healthy.dip.core;

import okhttp3.Call;

public class ScheduledRequest implements Runnable {

    public final Call call;
    public final Server.ResponseCallback callback;
    public final Server server;

    public ScheduledRequest(Server server, Call call, Server.ResponseCallback callback) {
        this.server = server;
        this.call = call;
        this.callback = callback;
    }

    @Override
    public void run() {
        call.enqueue(new ResponseHandler(server, callback));
    }
}
