/*
 * Handles a failed analytics access-token request by clearing the stored token, and also discards
 * the queued events when a Volley error carries HTTP status 409.
 */
package com.valrorio.meridian.internal.analytics;

import com.android.volley.NetworkResponse;
import com.android.volley.VolleyError;
import com.valrorio.meridian.requests.MeridianRequest;

class AccessTokenErrorListener implements MeridianRequest.ErrorListener {
    AccessTokenErrorListener(KeenHttpHandler handler) {
    }
    @Override
    public void onError(Throwable error) {
        MeridianAnalytics.setAccessToken(null);
        if (error instanceof VolleyError) {
            VolleyError volleyError = (VolleyError)error;
            NetworkResponse response = volleyError.networkResponse;
            // A Volley error with no network response only clears the token, so the queued events
            // stay for a later attempt.
            if (response == null) { return; }
            if (response.statusCode == 409) {
                MeridianAnalytics.clearQueuedEvents();
            }
        }
    }
}
