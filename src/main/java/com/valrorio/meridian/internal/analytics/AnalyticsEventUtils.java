/*
 * Turns each kind of analytics event into a map of named properties and hands it to
 * MeridianAnalytics.postEvent, together with the collection named by its EventType and a UTC
 * timestamp. Every log method builds its map with properties and sends it through post.
 * Annotation, notification, tile and tab-bar events all go to the ENGAGEMENT collection and are
 * told apart by their "type" property. Annotation and notification events nest a second property
 * map inside the first.
 */
package com.valrorio.meridian.internal.analytics;

import android.graphics.PointF;

import com.valrorio.meridian.internal.analytics.MeridianAnalytics.EventType;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

/**
 * Builds the properties of each kind of analytics event and posts it to its collection, stamped with the time it was
 * logged.
 */
final class AnalyticsEventUtils {

    private AnalyticsEventUtils() {
    }

    static void logAnnotationTappedEvent(String annotationId, String annotationName, String annotationType,
                                         List<String> tags, List<String> categories, String mapId) {
        // The nested map becomes the value of "annotation"; null tags or categories are kept as
        // null values.
        post(EventType.ENGAGEMENT, properties("type", "annotation_tapped",
                "annotation", properties("id", annotationId, "name", annotationName, "type", annotationType,
                        "tags", tags, "categories", categories),
                "mapId", mapId));
    }

    static void logCampaignEvent(String reason, String campaignType, String campaignName, String action,
                                 String interaction, String category, long pauseTimestamp, String deepLink) {
        post(EventType.CAMPAIGN, properties("reason", reason, "campaignType", campaignType,
                "campaignName", campaignName, "action", action, "interaction", interaction, "category", category,
                "pauseTimestamp", pauseTimestamp, "deepLink", deepLink));
    }

    static void logDirectionsEvent(String expectedPath, String completionReason, String fromPlacemarkId,
                                   String toPlacemarkId, float totalDistance, float heading, float distanceRemaining,
                                   float executionTime, String fromMapId, String toMapId) {
        post(EventType.DIRECTIONS, properties("expectedPath", expectedPath, "completionReason", completionReason,
                "fromPlacemarkId", fromPlacemarkId, "toPlacemarkId", toPlacemarkId, "totalDistance", totalDistance,
                "heading", heading, "distanceRemaining", distanceRemaining, "executionTime", executionTime,
                "fromMapId", fromMapId, "toMapId", toMapId));
    }

    static void logHeatMapsEvent(PointF point, String accuracy) {
        // A null point throws NullPointerException here; the float coordinates are boxed into the
        // map as Float.
        post(EventType.HEATMAPS, properties("x", point.x, "y", point.y, "accuracy", accuracy));
    }

    static void logLifeCycleEvent(String activity, String event, String url) {
        post(EventType.LIFECYCLE, properties("activity", activity, "event", event, "url", url));
    }

    static void logLocationSharingEvent(String userId, String locationId) {
        post(EventType.LOCATIONSHARING, properties("userId", userId, "locationId", locationId));
    }

    static void logMapEvent(Map<String, Object> mapInfo) {
        post(EventType.MAPS, properties("map", mapInfo));
    }

    static void logNotificationTappedEvent(String notification, String id, String type) {
        post(EventType.ENGAGEMENT, properties("type", "notification_tapped",
                "notification", properties("name", notification, "id", id, "type", type)));
    }

    static void logScreenEvent(String viewName) {
        post(EventType.SCREENVIEW, properties("viewName", viewName));
    }

    static void logSearchEvent(String caller) {
        post(EventType.SEARCH, properties("caller", caller));
    }

    static void logTilePressedEvent(String itemId) {
        post(EventType.ENGAGEMENT, properties("type", "tile_pressed", "itemId", itemId));
    }

    static void logTabBarPressedEvent(String itemId) {
        post(EventType.ENGAGEMENT, properties("type", "tabbar_pressed", "itemId", itemId));
    }

    /**
     * @return the current time in ISO 8601, UTC, to the millisecond.
     */
    static String getTimestamp() {
        // Makes a new formatter on each call, since SimpleDateFormat is not thread-safe and this
        // method is static. Locale.US keeps the digits ASCII.
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.US);
        // The pattern writes a literal Z, so the zone must be UTC for the written time to be
        // correct.
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        return format.format(new Date());
    }

    /**
     * @param namesAndValues each property's name followed by its value.
     */
    private static Map<String, Object> properties(Object... namesAndValues) {
        Map<String, Object> properties = new HashMap<>();
        // Reads the arguments in pairs, so an odd count throws ArrayIndexOutOfBoundsException on
        // the last name, and a name that is not a String throws ClassCastException. A repeated
        // name keeps its last value, and key order is not kept. Example: properties("x", 1.5f,
        // "accuracy", "high") gives {x=1.5, accuracy=high}.
        for (int i = 0; i < namesAndValues.length; i += 2) {
            properties.put((String) namesAndValues[i], namesAndValues[i + 1]);
        }
        return properties;
    }

    private static void post(EventType type, Map<String, Object> event) {
        // The timestamp is taken when post runs, just after the properties were built, and is
        // passed alongside the event rather than inside it.
        MeridianAnalytics.postEvent(type.getCollectionName(), event, getTimestamp());
    }
}
