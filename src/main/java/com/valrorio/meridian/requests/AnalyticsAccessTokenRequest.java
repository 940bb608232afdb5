/*
 * Requests the analytics access token for a location, an organization or both. The request is
 * built through Builder and sent with MeridianRequest.sendRequest. getUri adds only the ids that
 * are set, and onResponse parses the answer and passes the token to the listener.
 */
package com.valrorio.meridian.requests;

import android.net.Uri;

import com.valrorio.meridian.internal.analytics.AnalyticsAccessToken;
import com.valrorio.meridian.util.Strings;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The access token for sending analytics events of a location or an organization:
 * {@code analytics/token?location_id=<id>&org_id=<id>}, answered with {@code {"access_token": "..."}}.
 * A 409 answer means that the queued events of that location or organization are not wanted.
 */
public class AnalyticsAccessTokenRequest extends MeridianRequest {
    private final String locationId;
    private final String orgId;
    private final Listener<AnalyticsAccessToken> listener;

    private AnalyticsAccessTokenRequest(Builder builder) {
        super(builder.errorListener);
        this.locationId = builder.locationId;
        this.orgId = builder.orgId;
        this.listener = builder.listener;
    }

    @Override
    protected Uri getUri() {
        // Example: locationId "L1" with orgId null gives analytics/token?location_id=L1 under the
        // API base URI. With neither id set, the query is empty.
        Uri.Builder uri = apiUri().appendPath("analytics").appendPath("token");
        if (!Strings.isNullOrEmpty(locationId)) {
            uri.appendQueryParameter("location_id", locationId);
        }
        if (!Strings.isNullOrEmpty(orgId)) {
            uri.appendQueryParameter("org_id", orgId);
        }
        return uri.build();
    }

    @Override
    protected void onResponse(JSONObject response) throws JSONException {
        // A missing access_token throws JSONException, which MeridianRequest sends to the error
        // listener; the token listener is then not called.
        AnalyticsAccessToken token = AnalyticsAccessToken.fromJSON(response);
        // Without a listener, the token is parsed and then dropped.
        if (listener != null) {
            listener.onResponse(token);
        }
    }

    /**
     * Every setting is optional. build copies the fields, so changing the Builder afterwards does
     * not change a request already built.
     */
    public static class Builder {
        private String locationId;
        private String orgId;
        private Listener<AnalyticsAccessToken> listener;
        private ErrorListener errorListener;

        public Builder setLocationId(String locationId) {
            this.locationId = locationId;
            return this;
        }

        public Builder setOrgId(String orgId) {
            this.orgId = orgId;
            return this;
        }

        public Builder setListener(Listener<AnalyticsAccessToken> listener) {
            this.listener = listener;
            return this;
        }

        public Builder setErrorListener(ErrorListener errorListener) {
            this.errorListener = errorListener;
            return this;
        }

        public AnalyticsAccessTokenRequest build() {
            return new AnalyticsAccessTokenRequest(this);
        }
    }
}
