/*
 * OkHttp callback of one state request that sends exactly one onResult per outcome. A transport
 * failure, a non-success status or a missing body each become error 6002 with null updates.
 * Otherwise the body is parsed and passed on with a null error.
 */
package com.quadarix.livesdk;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.quadarix.mapssdk.errors.MIError;

import java.io.IOException;
import java.util.List;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * Hands the live updates of a state request (a JSON list) to the result listener, or an error.
 */
final class PendingStateRequestCallback implements Callback {

    private final PendingStateRequest pendingRequest;
    private final LiveStateResultListener listener;
    private final Request request;

    PendingStateRequestCallback(PendingStateRequest pendingRequest, LiveStateResultListener listener, Request request) {
        this.pendingRequest = pendingRequest;
        this.listener = listener;
        this.request = request;
    }

    @Override
    public void onFailure(Call call, IOException e) {
        listener.onResult(null, new MIError(6002, e.getMessage()));
    }

    @Override
    public void onResponse(Call call, Response response) throws IOException {
        // try-with-resources closes the body on every path, including the early return.
        try (ResponseBody body = response.body()) {
            if (!response.isSuccessful() || body == null) {
                // The HTTP status goes into the error; a 404 response, for example, gives error
                // 6002 with code 404.
                listener.onResult(null, new MIError(6002, "State request failed", response.code()));
                return;
            }
            // The TypeToken keeps the List<LiveUpdate> element type that erasure would lose, and
            // the body is read as a stream.
            List<LiveUpdate> updates = new Gson().fromJson(body.charStream(), new TypeToken<List<LiveUpdate>>() {}.getType());
            listener.onResult(updates, null);
        }
    }
}
