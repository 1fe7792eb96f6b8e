package io.healthy.dip.core;

import android.text.TextUtils;

import io.healthy.urine.model.Model;

import java.io.File;
import java.nio.charset.Charset;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

import unnamed.AppUtils;
import unnamed.ByteArrayChecks;
import unnamed.ByteArrayRequestBody;
import unnamed.Call;
import unnamed.CacheStore;
import unnamed.Charsets;
import unnamed.Checks;
import unnamed.FileRequestBody;
import unnamed.HttpClient;
import unnamed.HttpClientBuilder;
import unnamed.HttpMethods;
import unnamed.Logger;
import unnamed.MediaType;
import unnamed.Request;
import unnamed.RequestBody;

/**
 * HTTP wrapper that adds auth and device headers and delays requests after a run of failures.
 */
public class Server {

    public static final RequestBody EMPTY_BODY;
    public final Model model;
    public final CacheStore cache;
    public final HttpClient httpClient;
    public final Map<String, String> headers;
    public final AppUtils deviceIdProvider;

    public final ScheduledExecutorService scheduler;
    /**
     * A value below 1 sends requests at once; a value of 1 or more delays them by that many
     * seconds. It is guarded by this object's lock.
     */
    public int retryDelaySeconds;

    static {
        // Builds a shared empty JSON body for POSTs that have no payload. If the media type has no
        // charset, "; charset=utf-8" is appended.
        MediaType mediaType = MediaType.b("application/json");
        Checks.checkNotNullParameter("", "content");
        Checks.checkNotNullParameter("", "$this$toRequestBody");
        Charset charset = Charsets.a;
        if (mediaType != null) {
            Pattern pattern = MediaType.c;
            Charset mediaCharset = mediaType.a(null);
            if (mediaCharset == null) {
                MediaType.a companion = MediaType.e;
                mediaType = companion.b(mediaType + "; charset=utf-8");
            } else {
                charset = mediaCharset;
            }
        }
        byte[] bytes = "".getBytes(charset);
        Checks.checkNotNullExpressionValue(bytes, "(this as java.lang.String).getBytes(charset)");
        int length = bytes.length;
        Checks.checkNotNullParameter(bytes, "$this$toRequestBody");
        ByteArrayChecks.checkOffsetAndCount(bytes.length, 0, length);
        EMPTY_BODY = new ByteArrayRequestBody(bytes, mediaType, length, 0);
    }

    public Server(Model model, AppUtils deviceId, CacheStore cacheStore) {
        this.model = model;
        this.deviceIdProvider = deviceId;
        this.cache = cacheStore;
        this.httpClient = (HttpClient) new HttpClientBuilder(15, null).client;
        this.scheduler = Executors.newSingleThreadScheduledExecutor();
        this.retryDelaySeconds = -1;
        this.headers = new HashMap<>(1);
    }

    public interface ResponseCallback<T> {
        void onSuccess(T t);

        void onError(ServerException e);
    }

    /**
     * Payload takes precedence over filePath. If neither is given, a POST gets EMPTY_BODY and a
     * GET gets no body.
     */
    public final void request(String path, int method, JSONObject payload, String filePath, String examOrderId, ResponseCallback responseCallback) {

        // With no session token nothing is sent and the callback is never called.
        if (TextUtils.isEmpty(model.getState().getClientState().getSessionToken())) {
            List<Logger.Tree> trees = Logger.trees;
            return;
        }
        // The shared headers map keeps the latest token across requests.
        this.headers.put("Authorization", model.getState().getClientState().getSessionToken());
        Map<String, String> requestHeaders = this.headers;

        Request.Builder requestBuilder = new Request.Builder().g(path);
        // tags the request with the exam id
        if (examOrderId != null) {
            // The tag map is created on first use. The tag is keyed by Object.class, so a request
            // carries at most one exam id.
            if (requestBuilder.e.isEmpty()) {
                requestBuilder.e = new LinkedHashMap<>();
            }
            Map tags = requestBuilder.e;
            Object tag = Object.class.cast(examOrderId);
            Checks.checkNotNull(tag);
            tags.put(Object.class, tag);
        }
        if (requestHeaders == null) {
            requestHeaders = new HashMap<>(1);
        }
        requestHeaders.put("x-healthy-device", (String) this.deviceIdProvider.deviceUdid.getValue());
        requestBuilder.c("Accept", "application/json");
        // Headers with a null value are skipped rather than sent empty.
        Set<String> keys = requestHeaders.keySet();
        for (String key : keys) {
            String value = requestHeaders.get(key);
            if (value != null) {
                requestBuilder.c(key, value);
            }
        }

        RequestBody body = null;
        if (payload != null) {
            String payloadContent = payload.toString();
            MediaType mediaType = MediaType.b("application/json");
            Checks.checkNotNullParameter(payloadContent, "$this$toRequestBody");
            Charset charset = Charsets.a;
            if (mediaType != null) {
                Pattern pattern = MediaType.c;
                Charset mediaCharset = mediaType.a(null);
                if (mediaCharset == null) {
                    MediaType.a companion = MediaType.e;
                    mediaType = companion.b(mediaType + "; charset=utf-8");
                } else {
                    charset = mediaCharset;
                }
            }
            byte[] bytes = payloadContent.getBytes(charset);
            Checks.checkNotNullExpressionValue(bytes, "(this as java.lang.String).getBytes(charset)");
            int length = bytes.length;
            ByteArrayChecks.checkOffsetAndCount(bytes.length, 0, length);
            body = new ByteArrayRequestBody(bytes, mediaType, length, 0);

        } else if (filePath != null) {
            // The file is streamed as raw octets and is not read here.
            File file = new File(filePath);
            body = new FileRequestBody(file, MediaType.b("application/octet-stream"));
        }
        // HttpMethods.ordinal maps the method code; 0 sends GET, 1 sends POST and 2 sends PUT.
        switch (HttpMethods.ordinal(method)) {
            case 0:
                requestBuilder.d("GET", (RequestBody) null);
                break;
            case 1:
                if (body == null) {
                    body = EMPTY_BODY;
                }
                Checks.checkNotNullParameter(body, "body");
                requestBuilder.d("POST", body);
                break;
            case 2:
                // PUT has no empty-body fallback, so a payload or file path must be given or this
                // check throws.
                Checks.checkNotNullParameter(body, "body");
                requestBuilder.d("PUT", body);
        }
        List<Logger.Tree> trees = Logger.trees;
        if (payload != null) {
            try {
                payload.toString(4);
            } catch (JSONException e) {
            }
        }
        Call call = httpClient.b(requestBuilder.b());
        // Reads retryDelaySeconds under the same lock that handleFailure and ResponseHandler use
        // to change it.
        synchronized (this) {
            if (this.retryDelaySeconds < 1) {
                List<Logger.Tree> immediateTrees = Logger.trees;
                call.s(new ResponseHandler(this, responseCallback));
            } else {
                List<Logger.Tree> delayedTrees = Logger.trees;
                scheduler.schedule(new ScheduledRequest(this, call, responseCallback), retryDelaySeconds, TimeUnit.SECONDS);
            }
        }
    }

    /**
     * statusCode is 0 when the request never got an HTTP response.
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

    public final void handleFailure(ServerException serverException, ResponseCallback<JSONObject> responseCallback) {
        // Starting from -1, successive failures give 0, 1, 2, 4, 8 and then stay at 8. Since
        // request() only delays at 1 or more, the first two failures still let the next call go
        // out at once.
        synchronized (this) {
            // grows the retry delay after each failure, up to 8 seconds
            if (this.retryDelaySeconds < 1) {
                retryDelaySeconds++;
            } else if (this.retryDelaySeconds < 8) {
                retryDelaySeconds *= 2;
            }
            List<Logger.Tree> trees = Logger.trees;
        }
        // The callback runs outside the lock, so it may start a new request without holding it.
        responseCallback.onError(serverException);
    }
}
