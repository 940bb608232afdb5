/*
 * Holds the process-wide Meridian settings in one static instance. Other classes read it through
 * getShared, as the request code does for the context, editor token, headers and base URI.
 * configure replaces that instance with a fresh one, so any setter called before it is lost: call
 * configure first, then the setters. Until configure runs, getShared returns a default instance
 * whose context and editor token are null.
 */
package com.valrorio.meridian;

import android.content.Context;
import android.net.Uri;

import java.util.Map;

/**
 * The process-wide Meridian settings. An app calls {@link #configure(Context, String)} once, then the setters it needs.
 * The base URIs default to the Meridian servers; the system properties {@code meridian.apiBaseUri} and
 * {@code meridian.tagsBaseUri} point them elsewhere.
 */
public class Meridian {

    /**
     * Starts as an unconfigured instance, so getShared never returns null.
     */
    private static Meridian shared = new Meridian();

    private Context context;
    private String editorToken;
    private Map<String, String> customHttpHeaders;
    private boolean useAnalytics;
    private boolean mapPickerSearchEnabled = true;
    private boolean mapPickerHighestFloorOnTop = true;

    public static Meridian getShared() {
        return shared;
    }

    public static Meridian configure(Context context, String editorToken) {
        shared = new Meridian();
        // Keeps the application context rather than the one passed in, so an Activity is not held
        // for the life of the process. A null context throws here.
        shared.context = context.getApplicationContext();
        shared.editorToken = editorToken;
        return shared;
    }

    public Context getContext() {
        return context;
    }

    public String getSDKVersion() {
        return com.quadarix.mapssdk.BuildConfig.VERSION_NAME;
    }

    public String getEditorToken() {
        return editorToken;
    }

    public Map<String, String> getCustomHttpHeaders() {
        return customHttpHeaders;
    }

    public void setCustomHttpHeaders(Map<String, String> customHttpHeaders) {
        this.customHttpHeaders = customHttpHeaders;
    }

    public Uri getApiBaseUri() {
        // Reads the system property on every call, so a change takes effect at the next request
        // without calling configure again.
        return Uri.parse(System.getProperty("meridian.apiBaseUri", "https://edit.valrorio.com/api"));
    }

    public Uri getTagsBaseUri() {
        return Uri.parse(System.getProperty("meridian.tagsBaseUri", "https://tags.valrorio.com"));
    }

    public boolean shouldUseAnalytics() {
        return useAnalytics;
    }

    public void setUseAnalytics(boolean useAnalytics) {
        this.useAnalytics = useAnalytics;
    }

    public boolean isMapPickerSearchEnabled() {
        return mapPickerSearchEnabled;
    }

    public void setMapPickerSearchEnabled(boolean enabled) {
        this.mapPickerSearchEnabled = enabled;
    }

    public boolean isMapPickerHighestFloorOnTop() {
        return mapPickerHighestFloorOnTop;
    }

    public void setMapPickerHighestFloorOnTop(boolean highestFloorOnTop) {
        this.mapPickerHighestFloorOnTop = highestFloorOnTop;
    }
}
