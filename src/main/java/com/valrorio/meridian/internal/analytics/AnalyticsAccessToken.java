package com.valrorio.meridian.internal.analytics;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A token that authorises sending analytics events, as the Meridian API hands it out.
 */
public class AnalyticsAccessToken {
    private final String accessToken;

    private AnalyticsAccessToken(String accessToken) {
        this.accessToken = accessToken;
    }

    /**
     * Reads {@code {"access_token": "..."}}.
     */
    public static AnalyticsAccessToken fromJSON(JSONObject json) throws JSONException {
        // getString throws JSONException when access_token is missing, so no token object is made
        // without it.
        return new AnalyticsAccessToken(json.getString("access_token"));
    }

    public String getAccessToken() {
        return accessToken;
    }
}
