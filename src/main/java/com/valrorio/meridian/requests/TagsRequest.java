/*
 * Requests the tag list of a location from the API and walks its pages. Each response is parsed
 * into TagBeacon objects and handed to the listener as one page. Then either the next page's
 * address is sent, or the listener is told the list is complete. The optional MAC narrows the
 * query to one tag, and the builder is the only way to create a request.
 */
package com.valrorio.meridian.requests;

import android.net.Uri;

import com.valrorio.meridian.editor.EditorKey;
import com.valrorio.meridian.tags.TagBeacon;
import com.valrorio.meridian.util.Strings;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * The tags of a location, optionally only the one with a given MAC. The answer is paged: each page holds its tags
 * under "results" and the address of the next page under "next", which is null on the last page.
 */
public class TagsRequest extends MeridianRequest {
    private final EditorKey appKey;
    private final String tagMac;
    private final PageListener<List<TagBeacon>> listener;

    private TagsRequest(Builder builder) {
        super(null);
        this.appKey = builder.appKey;
        this.tagMac = builder.tagMac;
        this.listener = builder.listener;
    }

    @Override
    protected Uri getUri() {
        // appKey must be set on the builder, since the path is built from appKey.getId(). A null
        // or empty tagMac leaves out the mac query parameter, so the whole list is asked for.
        Uri.Builder uri = apiUri().appendPath("locations").appendPath(appKey.getId()).appendPath("tags");
        if (!Strings.isNullOrEmpty(tagMac)) {
            uri.appendQueryParameter("mac", tagMac);
        }
        return uri.build();
    }

    @Override
    protected void onResponse(JSONObject response) throws JSONException {
        JSONArray results = response.getJSONArray("results");
        List<TagBeacon> page = new ArrayList<>();
        for (int i = 0; i < results.length(); i++) {
            page.add(TagBeacon.fromJSON(results.getJSONObject(i)));
        }
        // Each page reaches the listener before the next one is requested, so pages arrive in
        // server order; a null listener simply drops them.
        if (listener != null) {
            listener.onResponse(page);
        }
        // A missing or JSON-null "next" ends paging: only then does onComplete fire, and it fires
        // after the last page's onResponse.
        if (!response.isNull("next")) {
            send(response.getString("next"));
        } else if (listener != null) {
            listener.onComplete();
        }
    }

    public static class Builder {
        private EditorKey appKey;
        private String tagMac;
        private PageListener<List<TagBeacon>> listener;

        public Builder setAppKey(EditorKey appKey) {
            this.appKey = appKey;
            return this;
        }

        public Builder setTagMac(String tagMac) {
            this.tagMac = tagMac;
            return this;
        }

        public Builder setListener(PageListener<List<TagBeacon>> listener) {
            this.listener = listener;
            return this;
        }

        public TagsRequest build() {
            return new TagsRequest(this);
        }
    }
}
