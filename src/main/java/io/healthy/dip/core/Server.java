/*
 * Builds and sends authenticated JSON or file requests through one OkHttp client, with a backoff
 * delay shared by all requests. request assembles headers, body and method, then either enqueues
 * the call at once or hands it to a single-thread scheduler when retryDelaySeconds is positive.
 * ResponseHandler resets the delay on a 1xx to 3xx response, while handleFailure grows it on error
 * and then reports to the callback; both change it while holding this object's monitor.
 */
package io.healthy.dip.core;

import android.text.TextUtils;

import io.healthy.urine.model.Model;

import java.io.File;
import java.nio.charset.Charset;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;

import kotlin.jvm.internal.Intrinsics;
import kotlin.text.Charsets;

import okhttp3.Call;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.internal.Util;

import unnamed.AppUtils;
import unnamed.CacheStore;
import unnamed.HttpClientBuilder;

public class Server {

    /**
     * Zero-length JSON body, used for POST when neither a payload nor a file is given.
     */
    public static final RequestBody EMPTY_BODY;
    public final Model model;
    public final CacheStore cache;
    public final OkHttpClient httpClient;
    public final Map<String, String> headers;
    public final AppUtils deviceIdProvider;

    public final ScheduledExecutorService scheduler;
    /**
     * Values below 1 mean send at once; a positive value is the number of seconds each new request
     * waits before being enqueued.
     */
    public int retryDelaySeconds;

    static {
        // Encodes an empty string as the body; when the media type names no charset,
        // "charset=utf-8" is appended and UTF-8 is used, otherwise the named charset is used.
        MediaType mediaType = MediaType.parse("application/json");
        Intrinsics.checkNotNullParameter("", "content");
        Intrinsics.checkNotNullParameter("", "$this$toRequestBody");
        Charset charset = Charsets.UTF_8;
        if (mediaType != null) {
            Charset mediaCharset = mediaType.charset(null);
            if (mediaCharset == null) {
                MediaType.Companion companion = MediaType.Companion;
                mediaType = companion.parse(mediaType + "; charset=utf-8");
            } else {
                charset = mediaCharset;
            }
        }
        byte[] bytes = "".getBytes(charset);
        Intrinsics.checkNotNullExpressionValue(bytes, "(this as java.lang.String).getBytes(charset)");
        int length = bytes.length;
        Intrinsics.checkNotNullParameter(bytes, "$this$toRequestBody");
        Util.checkOffsetAndCount(bytes.length, 0, length);
        EMPTY_BODY = RequestBody.create(bytes, mediaType, 0, length);
    }

    public Server(Model model, AppUtils deviceId, CacheStore cacheStore) {
        this.model = model;
        this.deviceIdProvider = deviceId;
        this.cache = cacheStore;
        this.httpClient = new HttpClientBuilder(15, null).client;
        // One thread runs the delayed requests, so they start one at a time in order of due time.
        this.scheduler = Executors.newSingleThreadScheduledExecutor();
        this.retryDelaySeconds = -1;
        this.headers = new HashMap<>(1);
    }

    /**
     * onSuccess gets the parsed response body, which can be null when the body was not a JSON
     * object; onError gets a ServerException.
     */
    public interface ResponseCallback<T> {
        void onSuccess(T t);

        void onError(ServerException e);
    }

    public final synchronized void request(String path, int method, JSONObject payload, String filePath, String examOrderId, ResponseCallback responseCallback) {

        // Without a session token nothing is sent and the callback is never called, so the caller
        // receives no response at all.
        if (TextUtils.isEmpty(model.getState().getClientState().getSessionToken())) {
            return;
        }
        // The shared headers map keeps the latest token across requests; request is synchronized,
        // so callers on two threads never change or read it at once.
        this.headers.put("Authorization", model.getState().getClientState().getSessionToken());
        Map<String, String> requestHeaders = this.headers;

        Request.Builder requestBuilder = new Request.Builder().url(path);
        // tags the request with the exam id
        if (examOrderId != null) {
            // The tag is keyed by Object.class, so a request carries at most one exam id.
            Object tag = Object.class.cast(examOrderId);
            Intrinsics.checkNotNull(tag);
            requestBuilder.tag(Object.class, tag);
        }
        if (requestHeaders == null) {
            requestHeaders = new HashMap<>(1);
        }
        // The device id is written into the same shared map on each call, so it is sent with every
        // request.
        requestHeaders.put("x-healthy-device", this.deviceIdProvider.deviceUdid.getValue());
        // header() replaces any earlier value, so a map entry named Accept would override this
        // one.
        requestBuilder.header("Accept", "application/json");
        Set<String> keys = requestHeaders.keySet();
        for (String key : keys) {
            String value = requestHeaders.get(key);
            if (value != null) {
                requestBuilder.header(key, value);
            }
        }

        RequestBody body = null;
        // A payload takes precedence over filePath; when both are null the body stays null.
        if (payload != null) {
            String payloadContent = payload.toString();
            // Same charset handling as for EMPTY_BODY: UTF-8 unless the media type names another
            // charset.
            MediaType mediaType = MediaType.parse("application/json");
            Intrinsics.checkNotNullParameter(payloadContent, "$this$toRequestBody");
            Charset charset = Charsets.UTF_8;
            if (mediaType != null) {
                    Charset mediaCharset = mediaType.charset(null);
                if (mediaCharset == null) {
                    MediaType.Companion companion = MediaType.Companion;
                    mediaType = companion.parse(mediaType + "; charset=utf-8");
                } else {
                    charset = mediaCharset;
                }
            }
            byte[] bytes = payloadContent.getBytes(charset);
            Intrinsics.checkNotNullExpressionValue(bytes, "(this as java.lang.String).getBytes(charset)");
            int length = bytes.length;
            Util.checkOffsetAndCount(bytes.length, 0, length);
            body = RequestBody.create(bytes, mediaType, 0, length);

        } else if (filePath != null) {
            File file = new File(filePath);
            // Sends the file's bytes as application/octet-stream.
            body = RequestBody.create(file, MediaType.parse("application/octet-stream"));
        }
        // The method code: 0 sends GET, 1 sends POST and 2 sends PUT.
        switch (method) {
            // Any method code other than 0, 1 or 2 calls no method here, so the builder's default
            // GET is used.
            case 0:
                requestBuilder.method("GET", null);
                break;
            case 1:
                // POST always carries a body; with no payload or file it falls back to EMPTY_BODY.
                if (body == null) {
                    body = EMPTY_BODY;
                }
                Intrinsics.checkNotNullParameter(body, "body");
                requestBuilder.method("POST", body);
                break;
            case 2:
                Intrinsics.checkNotNullParameter(body, "body");
                requestBuilder.method("PUT", body);
        }
        if (payload != null) {
            try {
                payload.toString(4);
            } catch (JSONException e) {
            }
        }
        Call call = httpClient.newCall(requestBuilder.build());
        synchronized (this) {
            // Example: after two failures the delay is 1, so this call is enqueued one second
            // later by the scheduler instead of at once.
            if (this.retryDelaySeconds < 1) {
                call.enqueue(new ResponseHandler(this, responseCallback));
            } else {
                scheduler.schedule(new ScheduledRequest(this, call, responseCallback), retryDelaySeconds, TimeUnit.SECONDS);
            }
        }
    }

    /**
     * statusCode holds the HTTP status for error responses and 0 for a transport failure wrapped
     * from an exception.
     */
    public static class ServerException extends RuntimeException {
        public final int statusCode;

        public ServerException(String message, String prettyErrorMessage, int statusCode) {
            super(message);
            this.statusCode = statusCode;
        }

        public ServerException(Exception ex) {
            super(ex);
            this.statusCode = 0;
        }
    }

    /**
     * Grows the delay, then calls onError outside the synchronized block, so the monitor is not
     * held while the callback runs.
     */
    public final void handleFailure(ServerException serverException, ResponseCallback<JSONObject> responseCallback) {
        // Starting from -1, successive failures give delays 0, 1, 2, 4 and 8, after which it stays
        // at 8 until a successful response sets it back to -1.
        synchronized (this) {
            // grows the retry delay after each failure, up to 8 seconds
            if (this.retryDelaySeconds < 1) {
                retryDelaySeconds++;
            } else if (this.retryDelaySeconds < 8) {
                retryDelaySeconds *= 2;
            }
        }
        responseCallback.onError(serverException);
    }
}
