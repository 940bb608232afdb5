/*
 * Collects app analytics events and queues them on a Keen client. The static block enables the
 * class only if the Keen and lifecycle classes load, and initKeen then builds the client, sets its
 * project and registers the singleton on an event bus. Static setters hold shared context (org,
 * location, map, placemarks, app info) that the log methods and the bus handler read. postEvent
 * posts each event to the bus, where on() merges freshly built Keen global properties with the
 * event's own properties and queues the result on a background task. setAccessTokenAndSendEvent
 * fetches a token when one is needed and then flushes the queue, while clearQueuedEvents removes
 * queued events in the background.
 */
package com.valrorio.meridian.internal.analytics;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.PointF;
import android.os.AsyncTask;
import android.os.Build;

import androidx.core.os.ConfigurationCompat;
import androidx.lifecycle.ProcessLifecycleOwner;

import com.android.volley.NetworkResponse;
import com.android.volley.VolleyError;
import com.valrorio.meridian.Meridian;
import com.valrorio.meridian.campaigns.CampaignsService;
import com.valrorio.meridian.internal.util.ConfigReader;
import com.valrorio.meridian.log.MeridianLogger;
import com.valrorio.meridian.requests.AnalyticsAccessTokenRequest;
import com.valrorio.meridian.requests.MeridianRequest;
import com.valrorio.meridian.util.AppLifecycleListener;
import com.valrorio.meridian.util.Strings;

import com.squareup.otto.Bus;
import com.squareup.otto.Subscribe;
import com.squareup.otto.ThreadEnforcer;

import io.keen.client.android.AndroidKeenClientBuilder;
import io.keen.client.java.KeenClient;
import io.keen.client.java.KeenProject;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class MeridianAnalytics {
    private final static MeridianLogger logger = MeridianLogger.forTag("MeridianAnalytics");
    /**
     * Non-null only when the static block found every required class. isEnabled and initKeen use
     * it as the on switch, and it is the object registered on the bus.
     */
    private static MeridianAnalytics instance = null;
    /**
     * Set once by initKeen. The background tasks and the global-property builders dereference it
     * without a null check.
     */
    private static KeenClient keenClient = null;
    private static String flavor = null;
    /**
     * Read from CampaignsService in initKeen and sent as anonymousId for every collection except
     * directions and heatmaps.
     */
    private static String deviceId = null;
    private static String url = null;
    private static String appType = null;
    private static String appVersion = null;
    public static final String ACTIVE_CAMPAIGN = "active";
    public static final String PASSIVE_CAMPAIGN = "passive";
    private static String orgName = null;
    private static String locationName = null;
    private static String orgId = null;
    private static String locationId = null;
    private static String mapId = null;
    private static String fromPlacemarkId = null;
    private static String toPlacemarkId = null;
    private static String fromMapId = null;
    private static String toMapId = null;
    /**
     * A null or empty value makes setAccessTokenAndSendEvent request a new token when an org or
     * location is known.
     */
    private static String accessToken = null;
    private static String namespace = null;

    static {
        // Tracks the class being probed so that the log message names the one that was missing.
        String className = null;
        try {
            List<String> classes = new ArrayList<>();
            classes.add("io.keen.client.java.KeenClient");
            classes.add("androidx.lifecycle.ProcessLifecycleOwner");
            classes.add("androidx.lifecycle.DefaultLifecycleObserver");
            for (String clazz: classes) {
                className = clazz;
                // Class.forName throws when the class is absent, which leaves instance null so
                // that every isEnabled check fails and the class stays inert.
                Class.forName(clazz);
            }
            instance = new MeridianAnalytics();
        } catch (ClassNotFoundException e) {
            logger.d(className + " not found, events will not be reported.");
        }
        // These defaults are set even when classes are missing; setAppType, setNamespace and
        // setAppVersion can replace them only while analytics is enabled.
        MeridianAnalytics.appType = "SDK";
        MeridianAnalytics.namespace = "com.valrorio.meridian";
        appVersion = "6.6.0";
    }

    static class KeenEventBase {
        private KeenEventBase() {}
    }

    /**
     * Carries one event from postEvent to on() over the bus; on() replaces properties with a
     * merged map before queueing.
     */
    static class KeenEvent extends KeenEventBase {
        String collection;
        Map<String, Object> properties;
        String timestamp;

        private KeenEvent() {
            super();
        }

        @Override
        public String toString() {
            // Used for the debug log in postEvent; the timestamp is left out.
            return "KeenEvent{" +
                    "collection='" + collection + '\'' +
                    ", map='" + properties + '\'' +
                    '}';
        }
    }

    /**
     * Ignored while disabled, so a token received then is not stored.
     */
    static void setAccessToken(String token) {
        if (!isEnabled()) {
            return;
        }
        accessToken = token;
    }

    static void postEvent(String eventType, Map<String, Object> keys, String timestamp) {
        if (!isEnabled()) {
            return;
        }
        KeenEvent event = new KeenEvent();
        event.collection = eventType;
        // The caller's map is kept by reference here, and on() later swaps in a new merged map
        // rather than writing into it.
        event.properties = keys;
        event.timestamp = timestamp;
        if (isEnabled() && KeenClient.isInitialized()) {
            logger.d("Posting analytics event: %s", event.toString());
            // The bus is built with ThreadEnforcer.ANY, so this may be called from any thread, and
            // Otto delivers to on() on the posting thread.
            EventBus.getInstance().post(event);
        }
    }

    /**
     * Removal runs on an AsyncTask, so the queue is not yet empty when this returns. Before
     * initKeen this does nothing.
     */
    static void clearQueuedEvents() {
        if (!KeenClient.isInitialized()) {
            return;
        }
        new ClearEventsTask().execute();
    }

    /**
     * A single shared Otto bus; initKeen registers the singleton, whose on() method receives each
     * KeenEvent.
     */
    private static class EventBus extends Bus {
        private EventBus(ThreadEnforcer threadEnforcer) {
            super(threadEnforcer);
        }

        private final static EventBus instance = new EventBus(ThreadEnforcer.ANY);
        public static EventBus getInstance() {
            return instance;
        }
    }

    private static class ClearEventsTask extends AsyncTask<Void, Void, Void> {
        @Override
        protected Void doInBackground(Void... params) {
            try {
                // Walks the handles the event store holds for the project id set in initKeen,
                // across all collections, and removes each one. An IOException ends the walk, so
                // some events may remain.
                for (Map.Entry<String, List<Object>> entry : keenClient.getEventStore().getHandles("fake_project_id").entrySet()) {
                    for(Object handle : entry.getValue()){
                        keenClient.getEventStore().remove(handle);
                    }
                }
            } catch (IOException e) {
                logger.d("Error clearing events");
            }
            return null;
        }
    }

    private static Map<String, Object> buildAppInfo() {
        Map<String, Object> meridianApp = new HashMap<>();
        // Splits the build flavor into words with spaces. Example: "XMLParser2" becomes "XML
        // Parser 2": a space goes between L and P (an uppercase letter before an
        // uppercase-lowercase pair) and between r and 2 (a letter before a non-letter). A null or
        // empty flavor gives "".
        String friendlyName = Strings.isNullOrEmpty(flavor) ? "" : flavor.replaceAll(String.format("%s|%s|%s",
                "(?<=[A-Z])(?=[A-Z][a-z])",
                "(?<=[^A-Z])(?=[A-Z])",
                "(?<=[A-Za-z])(?=[^A-Za-z])"
        ), " ");
        meridianApp.put("name", friendlyName);
        meridianApp.put("namespace", namespace);
        meridianApp.put("appType", appType);
        meridianApp.put("version", appVersion);
        meridianApp.put("sdkVersion", Meridian.getShared().getSDKVersion());
        return meridianApp;
    }

    public static String getAccessToken () {
        return accessToken;
    }

    static String getLocationId() {
        return locationId;
    }

    /**
     * Empty when no map id is set; callers test its size to decide whether to nest a map entry.
     */
    private static Map<String, Object> buildMapInfo() {
        Map<String, Object> map = new HashMap<>();
        if (mapId != null) {
            map.put("id", mapId);
        }
        return map;
    }

    /**
     * Must run before any events are posted; until KeenClient is initialized, postEvent and on()
     * drop events. Later calls change nothing.
     */
    public static void initKeen(Context appContext) {
        // When instance is null, this returns before any Keen or lifecycle class is touched.
        if (instance == null || keenClient != null) {
            return;
        }

        flavor = ConfigReader.getStringBuildConfig(appContext, "FLAVOR", "");

        // Events are sent through KeenHttpHandler instead of the builder's default HTTP handler.
        MeridianAnalytics.keenClient = new AndroidKeenClientBuilder(appContext)
                .withHttpHandler(new KeenHttpHandler())
                .build();

        deviceId = CampaignsService.getDeviceId(appContext);

        // From here on, KeenClient.isInitialized, which this class checks throughout, reports
        // true.
        KeenClient.initialize(MeridianAnalytics.keenClient);

        // ClearEventsTask looks up stored handles with this same project id, so the two strings
        // must match or clearing finds nothing.
        KeenProject project = new KeenProject("fake_project_id", "fake_write_key", "fake_read_key");
        MeridianAnalytics.keenClient.setDefaultProject(project);

        ProcessLifecycleOwner.get().getLifecycle().addObserver(new AppLifecycleListener());

        // Until this registration, a posted KeenEvent reaches no subscriber and is not queued.
        EventBus.getInstance().register(instance);
    }

    /**
     * Null or empty ids and names are left out rather than sent as blanks, while modelVersion is
     * always present.
     */
    private static Map<String, Object> buildMeridianInfo() {
        Map<String, Object> meridianInfo = new HashMap<>();
        if (!Strings.isNullOrEmpty(locationId)) {
            meridianInfo.put("locationId", locationId);
        }
        meridianInfo.put("modelVersion", "V1");
        if (!Strings.isNullOrEmpty(orgId)) {
            meridianInfo.put("orgId", orgId);
        }
        if (!Strings.isNullOrEmpty(locationName)) {
            meridianInfo.put("locationName", locationName);
        }
        if (!Strings.isNullOrEmpty(orgName)) {
            meridianInfo.put("orgName", orgName);
        }

        return meridianInfo;
    }

    public static void setAccessTokenAndSendEvent (final boolean sendEvents) {
        if (!isEnabled() || !KeenClient.isInitialized()) {
            return;
        }

        // A token is requested only when an org or location is known and no token is held.
        // Otherwise, with sendEvents set, the queue is flushed at once with whatever token is
        // current.
        if ((locationId != null || orgId != null) && Strings.isNullOrEmpty(accessToken)) {
            new AnalyticsAccessTokenRequest.Builder()
                    .setLocationId(locationId)
                    .setOrgId(orgId)
                    .setListener(new MeridianRequest.Listener() {
                        @Override
                        public void onResponse(Object response) {
                            AnalyticsAccessToken accessToken = (AnalyticsAccessToken)response;
                            if (accessToken == null) { return; }
                            setAccessToken(accessToken.getAccessToken());
                            // With sendEvents false, the token is only stored; no session start is
                            // logged and nothing is sent.
                            if (sendEvents) {
                                logLifeCycleEvent("session_start", "Session Start");
                                new sendQueueEvents().execute();
                            }
                        }
                    })
                    .setErrorListener(new MeridianRequest.ErrorListener() {
                        @Override
                        public void onError(Throwable error) {
                            // Any failure forgets the token, so the next call requests a new one.
                            // Only an HTTP 409 also drops the queued events.
                            setAccessToken(null);
                            if (error instanceof VolleyError) {
                                VolleyError volleyError = (VolleyError)error;
                                NetworkResponse response = volleyError.networkResponse;
                                // Non-Volley errors and Volley errors without a response leave the
                                // queue in place.
                                if (response == null) { return; }
                                if (response.statusCode == 409) {
                                    clearQueuedEvents();
                                }
                            }
                        }
                    })
                    .build()
                    .sendRequest();
        } else if (sendEvents) {
            new sendQueueEvents().execute();
        }
    }


    /**
     * Both the class check and the shared Meridian setting must pass. The setting is read on every
     * call, so switching it off stops new logging and setter changes at once.
     */
    private static boolean isEnabled() {
        if (instance == null) {
            return false;
        }
        return Meridian.getShared().shouldUseAnalytics();
    }

    public static void logAnnotationTappedEvent(String annotationId, String annotationName,
                                                String annotationType, List<String> tags,
                                                List<String> categories, String mapId) {
        // Checking here means AnalyticsEventUtils does no work while analytics is off; the other
        // log methods follow the same pattern.
        if (!isEnabled()) {
            return;
        }
        AnalyticsEventUtils.logAnnotationTappedEvent(annotationId, annotationName, annotationType,
                tags, categories, mapId);
    }

    public static void logCampaignEvent (String reason, String campaignType, String
                                         campaignName, String action, String interaction,
                                         String category, long pauseTimestamp, String deepLink) {
        if (!isEnabled()) {
            return;
        }
        AnalyticsEventUtils.logCampaignEvent(reason, campaignType, campaignName, action, interaction,
                category, pauseTimestamp, deepLink);
    }

    public static void logDirectionsEvent(String expectedPath, String completionReason,
                                          final float totalDistance, final float heading,
                                          final float distanceRemaining,
                                          final float executionTime) {
        if (!isEnabled()) {
            return;
        }
        // Takes both the placemark ids and the map ids from the values last stored by the setters.
        AnalyticsEventUtils.logDirectionsEvent(expectedPath, completionReason, MeridianAnalytics.fromPlacemarkId,
                MeridianAnalytics.toPlacemarkId, totalDistance, heading, distanceRemaining, executionTime,
                MeridianAnalytics.fromMapId, MeridianAnalytics.toMapId);
    }

    public static void logDirectionsEvent(String expectedPath, String completionReason,
                                          final float totalDistance, final float heading,
                                          final float distanceRemaining,
                                          final float executionTime,
                                          String fromMapId, String toMapId) {
        if (!isEnabled()) {
            return;
        }
        // Uses the map ids given as arguments but still takes the stored placemark ids.
        AnalyticsEventUtils.logDirectionsEvent(expectedPath, completionReason, MeridianAnalytics.fromPlacemarkId,
                MeridianAnalytics.toPlacemarkId, totalDistance, heading, distanceRemaining, executionTime,
                fromMapId, toMapId);
    }

    public static void logHeatMapsEvent(PointF point, String accuracy) {
        if (!isEnabled()) {
            return;
        }
        AnalyticsEventUtils.logHeatMapsEvent(point, accuracy);
    }

    public static void logLifeCycleEvent(String activity, String event) {
        if (!isEnabled()) {
            return;
        }
        // Passes the url last set by setUrl, which stays null until then.
        AnalyticsEventUtils.logLifeCycleEvent(activity, event, MeridianAnalytics.url);
    }

    public static void logLocationSharingEvent(String userId, String locationId) {
        if (!isEnabled()) {
            return;
        }
        AnalyticsEventUtils.logLocationSharingEvent(userId, locationId);
    }

    public static void logMapEvent (String mapId) {
        if (!isEnabled()) {
            return;
        }
        // The id is stored before the map info is built, so this event and later events carry it
        // in their meridian context.
        setMapId(mapId);
        AnalyticsEventUtils.logMapEvent(buildMapInfo());
    }

    public static void logNotificationTappedEvent(String notification, String id, String type) {
        if (!isEnabled()) {
            return;
        }
        AnalyticsEventUtils.logNotificationTappedEvent(notification, id, type);
    }

    public static void logScreenEvent(String viewName) {
        if (!isEnabled()) {
            return;
        }
        AnalyticsEventUtils.logScreenEvent(viewName);
    }

    public static void logSearchEvent (String caller) {
        if (!isEnabled()) {
            return;
        }
        AnalyticsEventUtils.logSearchEvent(caller);
    }

    public static void logUserEngagementEvent (String type, String itemId) {
        if (!isEnabled()) {
            return;
        }
        // Only the two known types are logged, and any other type is ignored. Being a string
        // switch, a null type throws a NullPointerException.
        switch (type) {
            case "tile_pressed":
                AnalyticsEventUtils.logTilePressedEvent(itemId);
                break;
            case "tabbar_pressed":
                AnalyticsEventUtils.logTabBarPressedEvent(itemId);
                break;
            default:
        }
    }

    @Subscribe
    public synchronized void on(final KeenEvent event) {
        if (!KeenClient.isInitialized() || !isEnabled()) {
            return;
        }
        // Directions and heatmaps events get context without the device id, and every other
        // collection gets anonymousId.
        if (event.collection.equals(EventType.DIRECTIONS.getCollectionName()) || event.collection.equals(EventType.HEATMAPS.getCollectionName())) {
            setGlobalPropertiesWithoutDeviceId(event.collection, event.timestamp);
        } else {
            setGlobalPropertiesWithDeviceId(event.collection, event.timestamp);
        }
        // The event takes the context into its own properties now: queued later, it keeps the context of its logging.
        Map<String, Object> properties = new HashMap<>(keenClient.getGlobalProperties());
        // The event's own keys are added last and win over the built ones. For example, an event
        // map with its own "context" key replaces the whole built context.
        properties.putAll(event.properties);
        event.properties = properties;
        // Queueing then runs on an AsyncTask, off the posting thread.
        new QueueEventTask().execute(event);
    }

    /**
     * Builds a fresh context for each event: a new clientEventId, the system locale, meridian info
     * with a map nested only when a map id is set, OS and app info. The schema path is derived
     * from the collection, so "maps" gives
     * com.valrorio.meridian/collections/maps/v1.collection.schema.json.
     */
    private static void setGlobalPropertiesWithoutDeviceId(final String collection, final String timestamp) {
        Map<String, Object> event = new HashMap<>();
        Map<String, Object> context = new HashMap<>();
        Map<String, Object> meridian = new HashMap<>(buildMeridianInfo());
        context.put("timestamp", timestamp);
        context.put("clientEventId", UUID.randomUUID().toString());
        context.put("locale", ConfigurationCompat.getLocales(Resources.getSystem().getConfiguration()).get(0));
        if (buildMapInfo().size() > 0) {
            meridian.put("map", buildMapInfo());
        }
        context.put("meridian", meridian);
        Map<String, Object> os = new HashMap<>();
        os.put("name", "android");
        os.put("version", Integer.toString(Build.VERSION.SDK_INT));
        context.put("os", os);
        context.put("app", buildAppInfo());
        event.put("context", context);
        event.put("schema", "com.valrorio.meridian/collections/" + collection + "/v1.collection.schema.json");
        event.put("collection", collection);
        // Replaces Keen's global properties wholesale, and on() reads them back right after inside
        // its lock.
        MeridianAnalytics.keenClient.setGlobalProperties(event);
    }

    /**
     * Builds the same shape as setGlobalPropertiesWithoutDeviceId plus anonymousId; a change to
     * one is not picked up by the other.
     */
    private static void setGlobalPropertiesWithDeviceId(final String collection, final String timestamp) {
        Map<String, Object> event = new HashMap<>();
        Map<String, Object> context = new HashMap<>();
        Map<String, Object> meridian = new HashMap<>(buildMeridianInfo());
        context.put("timestamp", timestamp);
        context.put("clientEventId", UUID.randomUUID().toString());
        context.put("locale", ConfigurationCompat.getLocales(Resources.getSystem().getConfiguration()).get(0));
        if (buildMapInfo().size() > 0) {
            meridian.put("map", buildMapInfo());
        }
        context.put("meridian", meridian);
        Map<String, Object> os = new HashMap<>();
        os.put("name", "android");
        os.put("version", Integer.toString(Build.VERSION.SDK_INT));
        context.put("os", os);
        context.put("app", buildAppInfo());
        context.put("anonymousId", deviceId);
        event.put("context", context);
        event.put("schema", "com.valrorio.meridian/collections/" + collection + "/v1.collection.schema.json");
        event.put("collection", collection);
        MeridianAnalytics.keenClient.setGlobalProperties(event);
    }

    static String getOrgId() {
        return orgId;
    }

    private static class QueueEventTask extends AsyncTask<KeenEvent, Void, Void> {
        protected Void doInBackground(KeenEvent... keenEvents) {
            // Only the first event is read, matching the single-event execute in on().
            KeenEvent event = keenEvents[0];
            Map<String, Object> keenProperties = new HashMap<>();
            List<Object> addons = new ArrayList<>();
            Map<String, Object> dateTimeParser = new HashMap<>();
            Map<String, Object> parserInput = new HashMap<>();
            // Keen's date-time parser addon reads context.timestamp, which comes from the built
            // global properties, and writes context.timestampInfo.
            parserInput.put("date_time", "context.timestamp");
            dateTimeParser.put("name", "keen:date_time_parser");
            dateTimeParser.put("input", parserInput);
            dateTimeParser.put("output", "context.timestampInfo");
            addons.add(dateTimeParser);
            // The Keen timestamp comes from AnalyticsEventUtils.getTimestamp when the task runs,
            // not from the event's own timestamp.
            keenProperties.put("timestamp", AnalyticsEventUtils.getTimestamp());
            keenProperties.put("addons", addons);
            keenClient.queueEvent(event.collection, event.properties, keenProperties);
            return null;
        }
    }

    public static class sendQueueEvents extends AsyncTask<Void, Void, Void> {
        @Override
        protected Void doInBackground(Void... voids) {
            // Enablement is checked again at run time, since the setting can change between
            // execute() and the background run.
            if (KeenClient.isInitialized() && isEnabled()) {
                keenClient.sendQueuedEventsAsync();
            }
            return null;
        }
    }

    public static void setAppName(String appName) {
        if (!isEnabled()) {
            return;
        }
    }

    /**
     * Like the other setters here, this is ignored while analytics is disabled, so a value set
     * then is lost rather than applied later.
     */
    public static void setAppType(String appType) {
        if (!isEnabled()) {
            return;
        }

        MeridianAnalytics.appType = appType;
    }

    public static void setAppVersion(String appVersion) {
        if (!isEnabled()) {
            return;
        }

        MeridianAnalytics.appVersion = appVersion;
    }

    public static void setFromMapId (String fromMapId) {
        if (!isEnabled()) {
            return;
        }

        MeridianAnalytics.fromMapId = fromMapId;
    }

    public static void setFromPlacemarkId (String fromPlacemarkId) {
        if (!isEnabled()) {
            return;
        }

        MeridianAnalytics.fromPlacemarkId = fromPlacemarkId;
    }

    /**
     * A session start is logged whenever the location changes or none was set; the old id is
     * compared, and the session start carries the new one.
     */
    public static void setLocationId(String locationId) {
        if (!isEnabled()) {
            return;
        }
        String previousId = MeridianAnalytics.locationId;
        MeridianAnalytics.locationId = locationId;
        // Even setLocationId(null) with no location set logs a session start, because an empty
        // previous id always counts as a change.
        if(Strings.isNullOrEmpty(previousId) || !previousId.equals(locationId)) {
            logLifeCycleEvent("session_start", "Session Start");
        }

        // A null or empty new id also discards the queued events.
        if (Strings.isNullOrEmpty(locationId)) {
            clearQueuedEvents();
        }
    }

    public static void setLocationName (String locationName) {
        if (!isEnabled()) {
            return;
        }

        MeridianAnalytics.locationName = locationName;
    }

    public static void setMapId (String mapId) {
        if (!isEnabled()) {
            return;
        }

        MeridianAnalytics.mapId = mapId;
    }

    public static void setNamespace (String namespace) {
        if (!isEnabled()) {
            return;
        }

        MeridianAnalytics.namespace = namespace;
    }

    public static void setOrgId (String orgId) {
        if (!isEnabled()) {
            return;
        }

        MeridianAnalytics.orgId = orgId;
    }

    public static void setOrgName (String orgName) {
        if (!isEnabled()) {
            return;
        }

        MeridianAnalytics.orgName = orgName;
    }

    public static void setToMapId (String toMapId) {
        if (!isEnabled()) {
            return;
        }

        MeridianAnalytics.toMapId = toMapId;
    }

    public static void setToPlacemarkId (String toPlacemarkId) {
        if (!isEnabled()) {
            return;
        }

        MeridianAnalytics.toPlacemarkId = toPlacemarkId;
    }

    public static void setUrl (String url) {
        if (!isEnabled()) {
            return;
        }

        MeridianAnalytics.url = url;
    }

    /**
     * Pairs a display category with a Keen collection name. on() compares against the DIRECTIONS
     * and HEATMAPS collection names to choose the context variant, and the schema path is built
     * from the collection name.
     */
    public enum EventType {
        ENGAGEMENT("App Engagement", "user_engagement"),
        SESSION("Session", "sessions"),
        CAMPAIGN("Campaigns", "campaigns"),
        DIRECTIONS("Directions", "directions"),
        MAPS("Maps", "maps"),
        HEATMAPS("Heatmaps", "heatmaps"),
        SEARCH("Search", "search"),
        LOCATIONSHARING("Location Sharing", "location_sharing"),
        LIFECYCLE("Lifecycle Events", "lifecycle"),
        SCREENVIEW("Screen View", "screenviews");

        private String collectionName;
        private String categoryName;

        EventType(String name, String collection) {
            this.categoryName = name;
            this.collectionName = collection;
        }

        public String getCategoryName() {
            return categoryName;
        }

        public String getCollectionName() { return collectionName; }
    }
}
