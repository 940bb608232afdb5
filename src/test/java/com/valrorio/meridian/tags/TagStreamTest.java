/*
 * Tests, under Robolectric, how tag streams, paged tag requests and one-off snapshots report tags
 * from a local tracking server and API server. setUp seeds four asset updates and points system
 * properties at the local servers before configuring the client. Every listener turns its
 * callbacks into short strings in the shared events queue, and next() drains that queue while
 * idling the main looper. Each test also checks which headers the servers received and that
 * streams and connections close once they are stopped or disposed.
 */
package com.valrorio.meridian.tags;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.valrorio.meridian.Meridian;
import com.valrorio.meridian.editor.EditorKey;
import com.valrorio.meridian.internal.util.Editions;
import com.valrorio.meridian.requests.MeridianRequest;
import com.valrorio.meridian.requests.TagsRequest;
import com.valrorio.meridian.server.MeridianApiServer;
import com.valrorio.meridian.server.TrackingServer;
import com.valrorio.meridian.trackProto;

import io.grpc.Metadata;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class TagStreamTest {
    /**
     * The app key "L" matches the location of three of the four seeded tags; D in location M must
     * never show up under it.
     */
    private static final EditorKey LOCATION = EditorKey.forApp("L");

    private TrackingServer tracking;
    private MeridianApiServer api;
    /**
     * Shared by the listener and the request callbacks; next() takes entries in arrival order, and
     * an empty queue at the end of a test shows that nothing extra was delivered.
     */
    private final BlockingQueue<String> events = new LinkedBlockingQueue<>();
    /**
     * The "updated" and "removed" prefixes let one queue record both callbacks and keep them
     * apart.
     */
    private final TagStream.Listener listener = new TagStream.Listener() {
        @Override
        public void onTagsRemoved(List<TagBeacon> tags) {
            events.add("removed " + describe(tags));
        }

        @Override
        public void onTagsUpdated(List<TagBeacon> tags) {
            events.add("updated " + describe(tags));
        }
    };

    @Before
    public void setUp() throws Exception {
        tracking = TrackingServer.start();
        api = new MeridianApiServer(tracking);
        System.setProperty("meridian.tagsBaseUri", "https://127.0.0.1");
        System.setProperty("meridian.apiBaseUri", api.baseUri());
        Meridian.configure(RuntimeEnvironment.getApplication(), "editor-token");
        // Tag A and tag B are on floor F1 and tag C is on F2, all in L. Each x is distinct, so a
        // later put of A with x 5 can be recognised.
        tracking.put(tag("L", "A", "F1", 1));
        tracking.put(tag("L", "B", "F1", 2));
        tracking.put(tag("L", "C", "F2", 3));
        tracking.put(tag("M", "D", "F9", 4));
        // Each test starts with the tags edition on; the test that turns it off does so itself.
        Editions.setShowTags(true);
    }

    @After
    public void tearDown() throws Exception {
        // Resets the shared edition flag. The final wait requires that every test leaves no
        // tracking connection open.
        Editions.setShowTags(false);
        api.stop();
        assertTrue(tracking.awaitConnections(0, 5000));
    }

    @Test
    public void streamsFloorSnapshotTagPageUpdatesAndRemovals() throws Exception {
        // Floor F1 of L plus tag C by MAC gives two first updates: the floor snapshot (A, B) and
        // the tag lookup (C).
        TagStream stream = new TagStream.Builder()
                .addMapKey(EditorKey.forMap("F1", "L"))
                .addTagMac(LOCATION, "C")
                .setListener(listener)
                .build();
        stream.startUpdatingTags();

        // The two first updates can arrive in either order, so they are sorted; "updated A…" sorts
        // before "updated C…".
        List<String> first = new ArrayList<>(List.of(next(), next()));
        first.sort(null);
        assertEquals(List.of("updated A@F1:1.0 B@F1:2.0", "updated C@F2:3.0"), first);
        assertTrue(tracking.awaitStreams(1, 5000));
        // Without custom headers, both the gRPC stream and the HTTP API get "Token " followed by
        // the configured editor token.
        assertEquals("Token editor-token", tracking.lastHeaders().get(key("authorization")));
        assertEquals("Token editor-token", api.lastHeaders().getFirst("Authorization"));
        // A put for a tag already reported yields an update holding only that tag. A removal
        // reports the tag at its last known x, 3.0.
        tracking.put(tag("L", "A", "F1", 5));
        assertEquals("updated A@F1:5.0", next());
        tracking.remove("L", "C");
        assertEquals("removed C@F2:3.0", next());

        // Stop closes the server stream and a later start reopens it; only dispose ends it for
        // good.
        stream.stopUpdatingTags();
        assertTrue(tracking.awaitStreams(0, 5000));
        stream.startUpdatingTags();
        assertTrue(tracking.awaitStreams(1, 5000));
        stream.dispose();
        assertTrue(tracking.awaitStreams(0, 5000));
    }

    @Test
    public void withoutTheTagsEditionNothingStarts() throws Exception {
        // This stream is never disposed. That nothing starts is checked below: the snapshot count
        // stays 1 and the events queue stays empty.
        Editions.setShowTags(false);
        new TagStream.Builder().addAppKey(LOCATION).setListener(listener).build().startUpdatingTags();

        Editions.setShowTags(true);
        BlockingQueue<String> licensed = new LinkedBlockingQueue<>();
        TagStream stream = new TagStream.Builder().addAppKey(LOCATION).setListener(new TagStream.Listener() {
            @Override
            public void onTagsRemoved(List<TagBeacon> tags) {
            }

            @Override
            public void onTagsUpdated(List<TagBeacon> tags) {
                licensed.add(describe(tags));
            }
        }).build();
        stream.startUpdatingTags();
        assertEquals("A@F1:1.0 B@F1:2.0 C@F2:3.0", licensed.poll(10, TimeUnit.SECONDS));
        assertTrue(tracking.awaitStreams(1, 5000));
        assertEquals(1, tracking.snapshots());
        assertTrue(events.isEmpty());
        stream.dispose();
    }

    @Test
    public void customHeadersReplaceTheEditorToken() throws Exception {
        // The empty-valued header is expected to be dropped, and the custom key replaces the
        // authorization header on both transports.
        Meridian.getShared().setCustomHttpHeaders(Map.of("x-api-key", "key-1", "x-empty", ""));
        TagStream stream = new TagStream.Builder().addTagMac(LOCATION, "B").setListener(listener).build();
        stream.startUpdatingTags();

        assertEquals("updated B@F1:2.0", next());
        assertTrue(tracking.awaitStreams(1, 5000));
        Metadata grpcHeaders = tracking.lastHeaders();
        assertEquals("key-1", grpcHeaders.get(key("x-api-key")));
        assertNull(grpcHeaders.get(key("authorization")));
        assertNull(grpcHeaders.get(key("x-empty")));
        assertEquals("key-1", api.lastHeaders().getFirst("X-api-key"));
        assertNull(api.lastHeaders().getFirst("Authorization"));
        assertNull(api.lastHeaders().getFirst("X-empty"));
        stream.dispose();
    }

    @Test
    public void builderRejectsParentlessMapKeysAndMixedLocations() {
        // The map key is built with forApp and so has no parent location; the second case mixes
        // floor F9 of M with app key L; the third has no key at all.
        assertThrows(IllegalStateException.class, () -> new TagStream.Builder().addMapKey(EditorKey.forApp("F1")));
        assertThrows(IllegalStateException.class,
                () -> new TagStream.Builder().addAppKey(LOCATION).addMapKey(EditorKey.forMap("F9", "M")));
        assertThrows(IllegalStateException.class, () -> new TagStream.Builder().setListener(listener).build());
    }

    @Test
    public void tagsRequestFollowsTheNextPagesThenCompletes() throws Exception {
        // With the four seeded tags, the expected pages are A and B, then C, then one onComplete.
        new TagsRequest.Builder().setAppKey(LOCATION).setListener(new MeridianRequest.PageListener<List<TagBeacon>>() {
            @Override
            public void onResponse(List<TagBeacon> page) {
                events.add(describe(page));
            }

            @Override
            public void onComplete() {
                events.add("complete");
            }
        }).build().sendRequest();

        assertEquals(List.of("A@F1:1.0 B@F1:2.0", "C@F2:3.0", "complete"), List.of(next(), next(), next()));
    }

    @Test
    public void snapshotOfLocationAndOfFloorArrivesOnceAndClosesItsChannel() throws Exception {
        // A location key gives all three L tags. A floor key (F2 of L) gives only C. Each wait for
        // zero connections shows that the snapshot channel is closed after one delivery.
        TagStream.getAllAssetsAsync(LOCATION, null, tags -> events.add(describe(tags)), error -> events.add(error.toString()));
        assertEquals("A@F1:1.0 B@F1:2.0 C@F2:3.0", next());
        assertTrue(tracking.awaitConnections(0, 5000));

        TagStream.getAllAssetsAsync(null, EditorKey.forMap("F2", "L"), tags -> events.add(describe(tags)), error -> events.add(error.toString()));
        assertEquals("C@F2:3.0", next());
        assertTrue(tracking.awaitConnections(0, 5000));
        assertTrue(events.isEmpty());
    }

    @Test
    public void snapshotWithoutLocationIdReportsIllegalArgument() {
        List<Throwable> errors = new ArrayList<>();
        // The first key has no location id and the second call has no key. The errors are read
        // without idling the looper, so they must arrive before the calls return, and no snapshot
        // may reach the server.
        TagStream.getAllAssetsAsync(null, EditorKey.forApp("F1"), tags -> events.add("tags"), errors::add);
        TagStream.getAllAssetsAsync(null, null, tags -> events.add("tags"), errors::add);

        assertEquals(2, errors.size());
        assertTrue(errors.get(0) instanceof IllegalArgumentException);
        assertTrue(errors.get(1) instanceof IllegalArgumentException);
        assertEquals(0, tracking.snapshots());
    }

    /**
     * Waits up to 10 s. Each round idles the Robolectric main looper, so callbacks queued on it
     * run before the queue is polled.
     */
    private String next() throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            String event = events.poll(20, TimeUnit.MILLISECONDS);
            if (event != null) {
                return event;
            }
        }
        throw new AssertionError("no event");
    }

    private static Metadata.Key<String> key(String name) {
        // Uses the ASCII marshaller so lookups match the text headers that the server recorded.
        return Metadata.Key.of(name, Metadata.ASCII_STRING_MARSHALLER);
    }

    private static trackProto.AssetUpdate tag(String locationId, String mac, String mapId, double x) {
        // y is set equal to x; describe prints only x.
        return trackProto.AssetUpdate.newBuilder().setMac(mac).setId("id-" + mac).setName("tag " + mac)
                .setLocationId(locationId).setMapId(mapId).setX(x).setY(x).build();
    }

    /**
     * Example: A on F1 at x 1 gives "A@F1:1.0". Entries are joined by single spaces, and an empty
     * list gives "".
     */
    private static String describe(List<TagBeacon> tags) {
        StringBuilder text = new StringBuilder();
        for (TagBeacon tag : tags) {
            text.append(text.length() == 0 ? "" : " ").append(tag.getMac()).append('@')
                    .append(tag.getLocation().getMapKey().getId()).append(':').append(tag.getLocation().getPoint().x);
        }
        return text.toString();
    }
}
