/*
 * Receives the outcome of an OkHttp call made by Server and routes it to the caller's callback.
 * Status classes 1xx to 3xx clear the server's retry delay and pass the parsed JSON body to
 * onSuccess. Other statuses and transport failures go through Server.handleFailure, which
 * lengthens the delay before reporting the error.
 */
package io.healthy.dip.core;

import java.io.IOException;

import org.json.JSONObject;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

public class ResponseHandler implements Callback {

    public final Server.ResponseCallback callback;
    public final Server server;

    public ResponseHandler(Server server, Server.ResponseCallback callback) {
        this.server = server;
        this.callback = callback;
    }

    @Override
    public void onResponse(Call call, Response response) {
        int responseCode = response.code();

        String stringBody = null;
        JSONObject json = null;
        String errMessage = "";

        // Read and parse failures are swallowed, so json stays null and errMessage stays empty
        // when the body is not a JSON object, and the branches below run with those values.
        try {
            stringBody = response.body().string();
            response.header("code");
            json = new JSONObject(stringBody);
            errMessage = json.isNull("error") ? "" : json.optString("error");
            json.toString(4);

        } catch (Exception ignore) {
            // will handle this in code
        }
        // Integer division picks the status class, e.g. 204 / 100 = 2 goes to success and 404 /
        // 100 = 4 goes to failure.
        switch (responseCode / 100) {
            case 1:
            case 2:
            case 3:
                // Locks the server because Server.request and handleFailure read and change
                // retryDelaySeconds under the same monitor.
                synchronized (server) {
                    returnToBaseTimeout();
                }
                try {
                    // onSuccess may receive a null json; an exception thrown from it is turned
                    // into onError with the original status code.
                    callback.onSuccess(json);
                } catch (Exception serverException) {
                    callback.onError(
                            new Server.ServerException("Error parsing server response", errMessage, responseCode));
                }
                break;
            default:
                // The message joins the code, the status message and the raw body with colons.
                server.handleFailure(new Server.ServerException(
                        String.format("%s:%s:%s", responseCode, response.message(), stringBody), errMessage, responseCode),
                        callback);
                break;
        }
    }

    @Override
    public void onFailure(Call call, IOException ex) {
        server.handleFailure(new Server.ServerException(ex), callback);
    }

    private void returnToBaseTimeout() {
        server.retryDelaySeconds = -1;
    }
}
