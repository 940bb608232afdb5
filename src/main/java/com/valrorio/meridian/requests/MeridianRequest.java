package com.valrorio.meridian.requests;

import android.content.Context;
import android.net.Uri;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.BasicNetwork;
import com.android.volley.toolbox.DiskBasedCache;
import com.android.volley.toolbox.HurlStack;
import com.android.volley.toolbox.JsonObjectRequest;
import com.valrorio.meridian.Meridian;
import com.valrorio.meridian.log.MeridianLogger;
import com.valrorio.meridian.util.Strings;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

/**
 * Base of the requests to the Meridian REST API. A request is sent on a Volley queue made from Meridian's context,
 * with the configured custom headers, else the editor token; its JSON answer reaches {@link #onResponse(JSONObject)}
 * on the main thread, and a failed request reaches the error listener as a {@code VolleyError}.
 */
public abstract class MeridianRequest {
    private static final MeridianLogger log = MeridianLogger.forTag("MeridianRequest");

    /**
     * One queue serves the whole process and is remade when Meridian's context changes; access
     * goes through the synchronized getRequestQueue.
     */
    private static RequestQueue requestQueue;
    private static Context queueContext;

    private final ErrorListener errorListener;

    public interface Listener<T> {
        void onResponse(T response);
    }

    public interface ErrorListener {
        void onError(Throwable error);
    }

    /**
     * Receives a paged result: each page in turn, then {@link #onComplete()} after the last one.
     */
    public interface PageListener<T> {
        void onResponse(T page);

        void onComplete();
    }

    protected MeridianRequest(ErrorListener errorListener) {
        this.errorListener = errorListener;
    }

    /**
     * @return the address of the request (its first page, for a paged request).
     */
    protected abstract Uri getUri();

    /**
     * Parses the JSON answer and hands it on.
     */
    protected abstract void onResponse(JSONObject response) throws JSONException;

    protected static Uri.Builder apiUri() {
        return Meridian.getShared().getApiBaseUri().buildUpon();
    }

    public void sendRequest() {
        // getUri runs at send time, so the address uses the base URI that is current then.
        send(getUri().toString());
    }

    protected void send(String url) {
        // Always a GET with no body.
        JsonObjectRequest request = new JsonObjectRequest(Request.Method.GET, url, null,
                response -> {
                    try {
                        onResponse(response);
                    } catch (JSONException e) {
                        // A JSON failure takes the same path as a network failure: it is logged,
                        // then passed to the error listener.
                        onError(e);
                    }
                },
                this::onError) {
            @Override
            public Map<String, String> getHeaders() {
                // Volley asks for the headers when it performs the request, so settings changed
                // while the request waits in the queue still apply.
                return buildHeaders();
            }
        };
        getRequestQueue().add(request);
    }

    private void onError(Throwable error) {
        log.e("Request failed", error);
        if (errorListener != null) {
            errorListener.onError(error);
        }
    }

    private static Map<String, String> buildHeaders() {
        Map<String, String> headers = new HashMap<>();
        Map<String, String> customHttpHeaders = Meridian.getShared().getCustomHttpHeaders();
        // Custom headers, when there are any, replace the editor token entirely, and entries with
        // a null or empty value are dropped.
        if (customHttpHeaders != null && !customHttpHeaders.isEmpty()) {
            for (Map.Entry<String, String> header : customHttpHeaders.entrySet()) {
                if (!Strings.isNullOrEmpty(header.getValue())) {
                    headers.put(header.getKey(), header.getValue());
                }
            }
        } else if (!Strings.isNullOrEmpty(Meridian.getShared().getEditorToken())) {
            // The header is sent as Authorization: Token <editor token>.
            headers.put("Authorization", "Token " + Meridian.getShared().getEditorToken());
        }
        return headers;
    }

    private static synchronized RequestQueue getRequestQueue() {
        Context context = Meridian.getShared().getContext();
        // The context is compared by identity. Before configure it is null, and getCacheDir then
        // throws NullPointerException.
        if (requestQueue == null || queueContext != context) {
            if (requestQueue != null) {
                // Stopping the old queue halts its dispatchers, so requests still waiting in it
                // are not performed.
                requestQueue.stop();
            }
            // Not Volley.newRequestQueue: it links the Apache HttpClient stack, which recent platforms no longer carry.
            requestQueue = new RequestQueue(new DiskBasedCache(new File(context.getCacheDir(), "volley")),
                    new BasicNetwork(new HurlStack()));
            requestQueue.start();
            queueContext = context;
        }
        return requestQueue;
    }
}
