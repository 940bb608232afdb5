package com.valrorio.meridian.internal.analytics;

import com.valrorio.meridian.Meridian;
import com.valrorio.meridian.requests.AnalyticsAccessTokenRequest;
import com.valrorio.meridian.util.Strings;

import io.keen.client.java.http.Request;
import io.keen.client.java.http.Response;
import io.keen.client.java.http.UrlConnectionHttpHandler;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Sends Keen's requests to the Meridian analytics ingestion endpoint ({@code analytics/events} under the API base URI)
 * instead of Keen's server, authorised with the analytics access token ({@code Authorization: Bearer <token>}).
 * Without a token, or when the endpoint refuses it, a new token is requested and the request fails, so that the events
 * stay queued; {@link AccessTokenListener} sends them again once the token has arrived.
 */
class KeenHttpHandler extends UrlConnectionHttpHandler {
    /**
     * The tokens requested since events were last sent.
     */
    int retryCount = 0;

    @Override
    public Response execute(Request request) throws IOException {
        String accessToken = MeridianAnalytics.getAccessToken();
        if (!Strings.isNullOrEmpty(accessToken)) {
            // The endpoint is built on each send, so a changed meridian.apiBaseUri applies from
            // the next send.
            URL url = new URL(Meridian.getShared().getApiBaseUri().buildUpon()
                    .appendPath("analytics").appendPath("events").build().toString());
            // Only the URL and the authorization change; Keen's method, body, proxy and timeouts
            // are passed through.
            Response response = super.execute(new Request(url, request.method, "Bearer " + accessToken, request.body,
                    request.proxy, request.connectTimeout, request.readTimeout));
            // Every answer except 401 is returned as it is, failures included; only a success
            // resets retryCount.
            if (response.statusCode != HttpURLConnection.HTTP_UNAUTHORIZED) {
                if (response.isSuccess()) {
                    retryCount = 0;
                }
                return response;
            }
        }
        // With the token cleared, sends made before the new token arrives skip the endpoint and go
        // straight to the refresh.
        MeridianAnalytics.setAccessToken(null);
        new AnalyticsAccessTokenRequest.Builder()
                .setLocationId(MeridianAnalytics.getLocationId())
                .setOrgId(MeridianAnalytics.getOrgId())
                .setListener(new AccessTokenListener(this))
                .setErrorListener(new AccessTokenErrorListener(this))
                .build()
                .sendRequest();
        // A synthetic 401 with an empty body tells Keen that the send failed.
        return new Response(HttpURLConnection.HTTP_UNAUTHORIZED, "");
    }
}
