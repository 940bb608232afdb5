/*
 * Drives MeridianAnalytics end to end against a local MeridianApiServer, with AsyncTask work held
 * in a queue the test drains by hand. Each test logs events with some location, org and map
 * context. It then triggers a send by moving the process lifecycle to the background or by calling
 * setAccessTokenAndSendEvent. Finally it inspects what reached the server: the collections, the
 * context in each event, the analytics tokens handed out and the Authorization header. The Keen
 * client's local event store is counted to prove that events are dropped or kept as expected.
 * Process-wide analytics state is reset in setUp, so the tests do not depend on their order.
 */
package com.valrorio.meridian.internal.analytics;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.graphics.PointF;
import android.os.Looper;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleRegistry;
import androidx.lifecycle.ProcessLifecycleOwner;

import com.valrorio.meridian.Meridian;
import com.valrorio.meridian.server.MeridianApiServer;
import com.valrorio.meridian.server.MeridianApiServer.AnalyticsEvent;

import io.keen.client.java.KeenClient;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.util.ArrayList;
import java.util.List;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.function.Predicate;

@RunWith(RobolectricTestRunner.class)
public class MeridianAnalyticsTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /** The background work of AsyncTasks, run when the test says so. */
    private final Queue<Runnable> backgroundTasks = new ConcurrentLinkedQueue<>();
    private MeridianApiServer api;

    @Before
    public void setUp() throws Exception {
        // Queued instead of run, so background work happens only inside runBackgroundTasks or
        // sentUntil, between other steps the test controls.
        ShadowPausedAsyncTask.overrideExecutor(backgroundTasks::add);
        api = new MeridianApiServer(null);
        // Points the SDK's API calls at this test's server, which must be started before Meridian
        // is configured.
        System.setProperty("meridian.apiBaseUri", api.baseUri());
        // The token passed here is what the server later sees as "Token editor-token" in the
        // Authorization header.
        Meridian.configure(app, "editor-token").setUseAnalytics(true);
        MeridianAnalytics.initKeen(app);
        // Analytics state is process-wide: start each test without context, token or queued events.
        MeridianAnalytics.setAccessToken(null);
        MeridianAnalytics.setOrgId(null);
        MeridianAnalytics.setMapId(null);
        MeridianAnalytics.setLocationId(null);
        // Drains work queued by the configuration and reset calls above, so a test starts with an
        // empty task queue.
        runBackgroundTasks();
    }

    @After
    public void tearDown() {
        api.stop();
    }

    @Test
    public void eventsKeepTheirContextAndAreSentWithAnAccessTokenWhenTheAppGoesToTheBackground() throws Exception {
        // Moving the process to STARTED and later back to CREATED imitates the app coming to the
        // foreground and then going to the background.
        LifecycleRegistry process = (LifecycleRegistry) ProcessLifecycleOwner.get().getLifecycle();
        process.setCurrentState(Lifecycle.State.STARTED);
        runBackgroundTasks();
        MeridianAnalytics.initKeen(app);
        MeridianAnalytics.setOrgId("O1");
        MeridianAnalytics.setLocationId("L1");
        MeridianAnalytics.setLocationName("Lobby");
        // The map event is logged while the map id is unset and is passed "M1" directly. Setting
        // "M2" afterwards must not change it, because each event keeps the context it was logged
        // with.
        MeridianAnalytics.logMapEvent("M1");
        MeridianAnalytics.setMapId("M2");
        MeridianAnalytics.logScreenEvent("Directory");

        process.setCurrentState(Lifecycle.State.CREATED);
        // Four events are expected: two lifecycle events, the map event and the screen view,
        // compared as a sorted list so arrival order does not matter.
        List<AnalyticsEvent> sent = sentUntil(events -> events.size() >= 4);
        assertEquals("lifecycle lifecycle maps screenviews", collections(sent));
        for (AnalyticsEvent event : sent) {
            JSONObject context = event.properties().getJSONObject("context");
            assertEquals(event.collection(), event.properties().getString("collection"));
            assertEquals("L1", context.getJSONObject("meridian").getString("locationId"));
            assertEquals("O1", context.getJSONObject("meridian").getString("orgId"));
            assertEquals(36, context.getString("anonymousId").length());
        }
        JSONObject maps = find(sent, "maps").getJSONObject("context").getJSONObject("meridian");
        assertEquals("M1", maps.getJSONObject("map").getString("id"));
        JSONObject screen = find(sent, "screenviews");
        assertEquals("Directory", screen.getString("viewName"));
        assertEquals("M2", screen.getJSONObject("context").getJSONObject("meridian").getJSONObject("map").getString("id"));
        assertEquals("Lobby", screen.getJSONObject("context").getJSONObject("meridian").getString("locationName"));
        // Exactly one token was fetched for all four events.
        assertEquals(List.of("token-1"), api.analyticsTokens());
        assertEquals("Token editor-token", api.lastHeaders().getFirst("Authorization"));
        assertEquals(0, queuedEvents());

        MeridianAnalytics.logSearchEvent("toolbar");
        // A later send reuses the token already held, so the list of issued tokens still has one
        // entry.
        MeridianAnalytics.setAccessTokenAndSendEvent(true);
        sent = sentUntil(events -> events.size() >= 5);
        // Index 4 is the fifth event received, the search event sent after the first four.
        assertEquals("toolbar", sent.get(4).properties().getString("caller"));
        assertEquals(List.of("token-1"), api.analyticsTokens());
        assertEquals(0, queuedEvents());
    }

    @Test
    public void withoutLocationOrOrgTheHandlerFetchesTheTokenAndSendsAgain() throws Exception {
        MeridianAnalytics.logScreenEvent("Start");
        // No location or org has been set here, yet the send still fetches a token and delivers
        // the queued screen view together with a lifecycle event.
        MeridianAnalytics.setAccessTokenAndSendEvent(true);

        List<AnalyticsEvent> sent = sentUntil(events -> events.size() >= 2);
        assertEquals("lifecycle screenviews", collections(sent));
        assertEquals(List.of("token-1"), api.analyticsTokens());
        assertEquals(0, queuedEvents());
    }

    @Test
    public void aHeatmapEventCarriesThePointAndAccuracyWithoutAnonymousId() throws Exception {
        // The point's x and y and the accuracy string become top-level properties of the heatmap
        // event, checked as doubles.
        MeridianAnalytics.logHeatMapsEvent(new PointF(12.5f, 40f), "high");
        MeridianAnalytics.setAccessTokenAndSendEvent(true);

        List<AnalyticsEvent> sent = sentUntil(events -> collections(events).contains("heatmaps"));
        JSONObject heatmap = find(sent, "heatmaps");
        assertEquals(12.5, heatmap.getDouble("x"), 0);
        assertEquals(40, heatmap.getDouble("y"), 0);
        assertEquals("high", heatmap.getString("accuracy"));
        assertFalse(heatmap.getJSONObject("context").has("anonymousId"));
    }

    @Test
    public void aConflictOnTheTokenRequestDropsTheQueuedEvents() throws Exception {
        // The server refuses token requests for location "L9", so the send below cannot obtain a
        // token.
        api.refuseAnalytics("L9");
        MeridianAnalytics.setLocationId("L9");
        MeridianAnalytics.logSearchEvent("toolbar");
        runBackgroundTasks();
        // Two events are waiting in the Keen store before any send: the search event plus one
        // other queued by the setup steps.
        assertEquals(2, queuedEvents());

        MeridianAnalytics.setAccessTokenAndSendEvent(true);
        // The condition ignores the received events and waits until the store is empty. The empty
        // result then shows the events were dropped without any of them being delivered.
        assertTrue(sentUntil(events -> queuedEvents() == 0).isEmpty());
        assertTrue(api.analyticsTokens().isEmpty());
    }

    @Test
    public void withAnalyticsOffNothingIsQueuedOrSent() throws Exception {
        // Turned off after setUp has already configured with analytics on, so this test checks the
        // runtime switch.
        Meridian.getShared().setUseAnalytics(false);
        MeridianAnalytics.setLocationId("L1");
        MeridianAnalytics.logScreenEvent("Directory");
        MeridianAnalytics.setAccessTokenAndSendEvent(true);
        runBackgroundTasks();
        // Runs any main-thread work posted by the calls above before the assertions, so "nothing"
        // is not just "not yet".
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(0, queuedEvents());
        assertTrue(api.analyticsTokens().isEmpty());
    }

    private void runBackgroundTasks() {
        // Polls until the queue is empty, so tasks queued by a running task also run in the same
        // call.
        for (Runnable task = backgroundTasks.poll(); task != null; task = backgroundTasks.poll()) {
            task.run();
        }
    }

    /**
     * Runs posted main-thread and background work, waiting for events at the stand-in in between, until {@code done}
     * holds for the events it received.
     */
    private List<AnalyticsEvent> sentUntil(Predicate<List<AnalyticsEvent>> done) throws Exception {
        // A 10-second deadline. Every round idles the main looper, runs queued background work and
        // then collects events, because each step may post work that only another step runs.
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            runBackgroundTasks();
            // Each round returns every event the server has received so far, not only new ones, so
            // the condition always sees the full list.
            List<AnalyticsEvent> events = api.awaitAnalyticsEvents(Integer.MAX_VALUE, 20);
            if (done.test(events)) {
                return events;
            }
            // Fails with the number of events received once the deadline passes.
            assertTrue("timed out with " + events.size() + " events", System.currentTimeMillis() < end);
        }
    }

    private static int queuedEvents() {
        KeenClient client = KeenClient.client();
        // Sending holds the client's lock until the sent events have left the queue.
        synchronized (client) {
            try {
                int count = 0;
                // Sums the stored event handles across all collections for the project id used in
                // this test.
                for (List<Object> handles : client.getEventStore().getHandles("fake_project_id").values()) {
                    count += handles.size();
                }
                return count;
            } catch (java.io.IOException e) {
                // An I/O failure of the event store fails the test instead of reading as zero
                // queued events.
                throw new AssertionError(e);
            }
        }
    }

    private static String collections(List<AnalyticsEvent> events) {
        List<String> names = new ArrayList<>();
        for (AnalyticsEvent event : events) {
            names.add(event.collection());
        }
        // Sorting by natural order makes the result independent of the order in which events
        // arrived.
        names.sort(null);
        return String.join(" ", names);
    }

    private static JSONObject find(List<AnalyticsEvent> events, String collection) {
        for (AnalyticsEvent event : events) {
            if (event.collection().equals(collection)) {
                // Returns the properties of the first event in the named collection, and fails the
                // test if there is none.
                return event.properties();
            }
        }
        throw new AssertionError("no " + collection + " event");
    }
}
