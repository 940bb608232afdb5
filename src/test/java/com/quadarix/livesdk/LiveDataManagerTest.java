/*
 * Checks the live data manager against a local server that delivers updates published before a
 * subscription as well as new ones. It covers subscribing, filtering by topic criteria, moving a
 * location by position updates, and connecting or staying connected as activities go to the
 * background or hand over to each other. Listeners set in setUp feed blocking queues that the
 * await helpers drain. Every published update carries NOW + n as its timestamp, so the number n
 * tells which update arrived.
 */
package com.quadarix.livesdk;

import static java.util.concurrent.TimeUnit.SECONDS;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.quadarix.mapssdk.MPLocation;
import com.quadarix.mapssdk.QuadaRix;
import com.quadarix.server.ContentServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.LinkedBlockingQueue;

@RunWith(RobolectricTestRunner.class)
public class LiveDataManagerTest {

    /**
     * The two topics differ only in their last segment. POSITIONS (any building, floor, room and
     * location of venue1, domain position) therefore matches the first and not the second.
     */
    private static final String POSITION = "ds-demo/venue1/bldA/bldA-f1/_/poi-a1-wc/position";
    private static final String OCCUPANCY = "ds-demo/venue1/bldA/bldA-f1/_/poi-a1-wc/occupancy";
    private static final LiveTopicCriteria POSITIONS = LiveTopicCriteria.getBuilder("ds-demo").setVenueId("venue1")
            .anyBuilding().anyFloor().anyRoom().anyLocation().setDomainType("position").build();

    /** Updates carry their time in milliseconds: the n-th one is stamped NOW + n. */
    private static final long NOW = System.currentTimeMillis();

    private ContentServer server;
    private ActivityController<Activity> activity;
    private LiveDataManager manager;
    /**
     * received collects every update for receivedUpdates and is locked because both the listener
     * and the test thread touch it; updates is the queue awaitUpdate drains.
     */
    private final List<LiveUpdate> received = new ArrayList<>();
    private final BlockingQueue<LiveUpdate> updates = new LinkedBlockingQueue<>();
    private final BlockingQueue<LiveDataManagerState> states = new LinkedBlockingQueue<>();
    private final BlockingQueue<Integer> errors = new LinkedBlockingQueue<>();
    private final BlockingQueue<LiveTopicCriteria> subscribed = new LinkedBlockingQueue<>();
    private final BlockingQueue<LiveTopicCriteria> unsubscribed = new LinkedBlockingQueue<>();

    @Before
    public void setUp() throws Exception {
        server = ContentServer.start();
        // setup leaves this activity resumed; tearDown and the background tests pause and stop
        // this same controller.
        assertTrue(QuadaRix.initialize(RuntimeEnvironment.getApplication(), "demokey"));
        activity = Robolectric.buildActivity(Activity.class).setup();

        manager = LiveDataManager.getInstance();
        manager.setOnReceivedLiveUpdateListener((topic, update) -> {
            synchronized (received) {
                received.add(update);
            }
            updates.add(update);
        });
        manager.setOnLiveDataManagerStateChangedListener(states::add);
        manager.setOnErrorListener(error -> errors.add(error.code));
        manager.setOnTopicSubscribedListener(subscribed::add);
        manager.setOnTopicUnsubscribedListener(unsubscribed::add);
    }

    @After
    public void tearDown() throws Exception {
        // The finally clause tears the SDK down even when no disconnect is reported, so the next
        // test starts from a fresh initialize.
        try {
            // The app goes to the background, which disconnects
            activity.pause().stop();
            shadowOf(Looper.getMainLooper()).idle();
            await(states, LiveDataManagerState.DISCONNECTED);
        } finally {
            QuadaRix.onApplicationTerminate();
        }
    }

    /**
     * Builds the JSON of one live update for poi-a1-wc on bldA-f1. properties is spliced in as raw
     * JSON, and n sets the timestamp.
     */
    private static String update(String domainType, long n, String properties) {
        return "{\"datasetId\":\"ds-demo\",\"venueId\":\"venue1\",\"buildingId\":\"bldA\",\"floorId\":\"bldA-f1\","
                + "\"locationId\":\"poi-a1-wc\",\"domainType\":\"" + domainType + "\",\"lastModifiedTimestamp\":"
                + (NOW + n) + ",\"properties\":" + properties + "}";
    }

    private static String position(long n, String latitude) {
        // Latitude is the only varying property. Values are strings, as the assertions read them
        // back from getProperties.
        return update("position", n, "{\"latitude\":\"" + latitude + "\",\"longitude\":\"12.5015\",\"floor\":\"1\"}");
    }

    /**
     * Waits until the listener that fills the queue has heard the expected value.
     */
    private static <T> void await(BlockingQueue<T> queue, T expected) throws InterruptedException {
        // Values other than expected are consumed and dropped, so awaiting CONNECTING and then
        // CONNECTED also checks their order. Each poll waits up to 10 s, and an empty poll fails.
        T next;
        do {
            next = queue.poll(10, SECONDS);
            assertNotNull("no " + expected, next);
        } while (!next.equals(expected));
    }

    /**
     * Waits for the n-th update.
     */
    private LiveUpdate awaitUpdate(long n) throws InterruptedException {
        // Uses the same scheme keyed by timestamp: earlier updates still queued are skipped, and
        // update n itself is consumed.
        LiveUpdate update;
        do {
            update = updates.poll(10, SECONDS);
            assertNotNull("no update " + n, update);
        } while (update.getLastModifiedTimestamp() != NOW + n);
        return update;
    }

    /**
     * Which updates (n) arrived since the last call.
     */
    private List<Long> receivedUpdates() {
        // Maps each timestamp back to n and clears the list under the same lock, so each call also
        // discards everything seen so far.
        List<Long> numbers = new ArrayList<>();
        synchronized (received) {
            for (LiveUpdate update : received) {
                numbers.add(update.getLastModifiedTimestamp() - NOW);
            }
            received.clear();
        }
        return numbers;
    }

    private void synchronize() throws InterruptedException {
        CountDownLatch synced = new CountDownLatch(1);
        // synchronizeContent must accept the request and its callback must report no error, before
        // getLocationById is used.
        assertTrue(QuadaRix.synchronizeContent(error -> {
            assertNull(error);
            synced.countDown();
        }));
        assertTrue(synced.await(10, SECONDS));
    }

    @Test
    public void subscribeDeliversTheStateThenMatchingUpdatesAndPositionsMoveTheLocation() throws Exception {
        synchronize();
        MPLocation restroom = QuadaRix.getLocationById("poi-a1-wc");
        assertEquals(55.7012, restroom.getPoint().getLat(), 1e-9);
        // Update 1 is published before any subscription, so it can only arrive as stored state
        // once the subscription starts.
        server.publishLive(POSITION, position(1, "55.7013"));

        manager.subscribeTopic(POSITIONS);
        await(states, LiveDataManagerState.CONNECTING);
        await(states, LiveDataManagerState.CONNECTED);
        await(subscribed, POSITIONS);
        assertEquals(List.of(POSITIONS), manager.getSubscribedTopics());
        // The stored state arrives and moves the location it names
        assertEquals("1", awaitUpdate(1).getProperties().get("floor"));
        assertEquals(55.7013, restroom.getPoint().getLat(), 1e-9);
        assertEquals(12.5015, restroom.getPoint().getLng(), 1e-9);
        // The update is also kept on the location under its domain type.
        assertEquals("55.7013", restroom.getLiveUpdate("position").getProperties().get("latitude"));

        // Live: an update on a topic the criteria does not match is not delivered
        server.publishLive(OCCUPANCY, update("occupancy", 2, "{\"count\":\"3\"}"));
        server.publishLive(POSITION, position(3, "55.7014"));
        awaitUpdate(3);
        // Update 2 went out before 3 on a topic POSITIONS does not match. So once 3 is in, 2's
        // absence from the received list shows it was filtered out.
        assertFalse(receivedUpdates().contains(2L));
        assertEquals(55.7014, restroom.getPoint().getLat(), 1e-9);

        manager.unsubscribeTopic(POSITIONS);
        await(unsubscribed, POSITIONS);
        assertTrue(manager.getSubscribedTopics().isEmpty());
        // Unlike POSITIONS, this criteria uses anyVenue and takes only occupancy; subscribing
        // brings update 2 as stored state.
        LiveTopicCriteria occupancy = LiveTopicCriteria.getBuilder("ds-demo").anyVenue().anyBuilding().anyFloor()
                .anyRoom().anyLocation().setDomainType("occupancy").build();
        manager.subscribeTopic(occupancy);
        await(subscribed, occupancy);
        awaitUpdate(2);
        server.publishLive(POSITION, position(4, "55.7015"));
        server.publishLive(OCCUPANCY, update("occupancy", 5, "{\"count\":\"4\"}"));
        awaitUpdate(5);
        // With positions unsubscribed, update 4 is neither delivered nor applied, so the latitude
        // stays at update 3's 55.7014.
        assertFalse(receivedUpdates().contains(4L));
        assertEquals(55.7014, restroom.getPoint().getLat(), 1e-9);
    }

    @Test
    public void theAppComingBackReconnectsAndDeliversOnlyTheLatestState() throws Exception {
        server.publishLive(POSITION, position(1, "55.7013"));
        manager.subscribeTopic(POSITIONS);
        await(subscribed, POSITIONS);
        awaitUpdate(1);
        server.publishLive(POSITION, position(2, "55.7014"));
        awaitUpdate(2);

        activity.pause().stop();
        shadowOf(Looper.getMainLooper()).idle();
        await(states, LiveDataManagerState.DISCONNECTED);
        server.publishLive(POSITION, position(3, "55.7015"));
        // Discards updates 1 and 2, so the check after reconnecting sees only what came with the
        // reconnect.
        receivedUpdates();

        // restart and resume bring the app back to the foreground, which reconnects without a new
        // subscribeTopic call.
        activity.restart().resume();
        await(states, LiveDataManagerState.CONNECTED);
        // What was published meanwhile comes with the state; the state stored before is replaced
        awaitUpdate(3);
        assertFalse(receivedUpdates().contains(1L));
    }

    @Test
    public void aDisconnectStillPendingWhenTheNextActivityStartsIsDropped() throws Exception {
        manager.subscribeTopic(POSITIONS);
        await(states, LiveDataManagerState.CONNECTED);

        // The second activity is set up before the first one stops, with no idle after the pause,
        // so the stop lands while the next activity is already started.
        ActivityController<Activity> first = activity.pause();
        activity = Robolectric.buildActivity(Activity.class).setup();
        first.stop();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(LiveDataManagerState.CONNECTED, manager.getLiveDataManagerState());
    }

    @Test
    public void movingToTheNextActivityIsNoTripToTheBackground() throws Exception {
        manager.subscribeTopic(POSITIONS);
        await(states, LiveDataManagerState.CONNECTED);

        // As on a device, the main thread runs between the pause of the first and the start of the next
        ActivityController<Activity> first = activity.pause();
        // This idle runs whatever the pause posted before the next activity exists, the case the
        // previous test leaves out.
        shadowOf(Looper.getMainLooper()).idle();
        activity = Robolectric.buildActivity(Activity.class).setup();
        first.stop();
        shadowOf(Looper.getMainLooper()).idle();
        // contains scans what is still queued after the CONNECTED that await consumed, so any
        // later DISCONNECTING would be found.
        assertFalse(states.contains(LiveDataManagerState.DISCONNECTING));
        assertEquals(LiveDataManagerState.CONNECTED, manager.getLiveDataManagerState());
    }

    @Test
    public void aBrokerThatCannotBeReachedReportsTheLostConnectionAndTheFailedRetryThenReconnects() throws Exception {
        manager.subscribeTopic(POSITIONS);
        await(states, LiveDataManagerState.CONNECTED);

        // The broker stays down until error codes 6000 and then 6001 have been seen, in that
        // order. The finally clause restarts it even if a wait fails, so the manager can
        // reconnect.
        server.stopBroker();
        try {
            await(errors, 6000);
            await(errors, 6001);
        } finally {
            server.startBroker();
        }
        await(states, LiveDataManagerState.CONNECTED);
    }
}
