/*
 * Exercises floor tile loading against a local content server whose requests are read back with
 * takeRequests as "path status" strings. Tiles come either from a zip bundle found through the
 * /sync/tiles check when offline updates are enabled, or one by one from the server and then a
 * cache. The tests assert both the bytes served and which requests were made. checkForTileUpdates
 * wraps the asynchronous check or sync and returns what its listener reported first.
 */
package com.quadarix.mapssdk;

import static java.util.concurrent.TimeUnit.SECONDS;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.google.android.gms.maps.model.TileProvider;
import com.quadarix.mapssdk.errors.MIError;
import com.quadarix.server.ContentServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.IOException;
import java.io.InputStream;
import java.util.List;
import java.util.concurrent.CountDownLatch;

/**
 * The offline tile bundle (Q9) and the floor tiles that FloorTileProvider serves.
 */
@RunWith(RobolectricTestRunner.class)
public class FloorTileOfflineManagerTest {

    /**
     * The name carries floor 0, zoom 17, x 70087 and y 41009, the tile that
     * provider(0).getTile(70087, 41009, 17) serves.
     */
    private static final String TILE_0 = "l0_z17_x70087_y41009.png";

    private ContentServer server;

    @Before
    public void setUp() throws IOException {
        server = ContentServer.start();
    }

    @After
    public void tearDown() {
        // The stored bundle timestamp is cleared so that the next test's first check cannot be
        // answered 304 from this test's bundle.
        QuadaRix.enableOfflineTilesUpdates(false);
        FloorTileOfflineManager.clearStoredTimestamp();
        QuadaRix.onApplicationTerminate();
    }

    private static FloorTileProvider provider(int floor) {
        // Always uses the first venue, the default style and 256-pixel tiles; other styles and
        // sizes are built directly where needed.
        return new FloorTileProvider(QuadaRix.getVenues().getVenues().get(0), new MapStyle("default", "Default"), floor, 256);
    }

    static byte[] stored(String tile) throws IOException {
        try (InputStream in = ContentServer.class.getResourceAsStream("/content/demokey/tiles/" + tile)) {
            return in.readAllBytes();
        }
    }

    /**
     * Runs one check (or a sync of the bundle at downloadLink) and returns what its listener got
     * first: the date, the error and whether a tile of the bundle was stored by then.
     */
    private static Object[] checkForTileUpdates(String downloadLink) throws InterruptedException {
        CountDownLatch reported = new CountDownLatch(1);
        Object[] result = new Object[3];
        FloorTileOfflineManager.OnCheckForUpdatesResult listener = (lastModified, error) -> {
            // Only the first call is recorded; later calls leave the result unchanged.
            if (reported.getCount() > 0) {
                result[0] = lastModified;
                result[1] = error;
                // Whether TILE_0 is stored is read inside the listener, so it reflects the state
                // at report time.
                result[2] = new DataStore(RuntimeEnvironment.getApplication()).isAvailable(TILE_0, true);
                reported.countDown();
            }
        };
        // A null link runs the availability check; otherwise the bundle at downloadLink is synced
        // directly.
        if (downloadLink == null) {
            FloorTileOfflineManager.checkForTileUpdates(listener);
        } else {
            FloorTileOfflineManager.syncTilesAsync(downloadLink, listener);
        }
        assertTrue(reported.await(10, SECONDS));
        return result;
    }

    @Test
    public void synchronizeContentDownloadsTheTileBundleWhichGetTileThenServesWithoutNetwork() throws Exception {
        QuadaRix.enableOfflineTilesUpdates(true);
        QuadaRixTest.initialize("demokey");
        // Drops the requests made by initialize, so the list below holds only the sync's.
        server.takeRequests();

        assertNull(QuadaRixTest.synchronize());
        List<String> requests = server.takeRequests();
        assertTrue(requests.contains("/sync/tiles 200"));
        assertTrue(requests.contains("/demokey/tiles.zip 200"));

        // These three tiles span two x values and two floors. All come from the stored bundle, as
        // the empty request list after them shows.
        assertArrayEquals(stored(TILE_0), provider(0).getTile(70087, 41009, 17).data);
        assertArrayEquals(stored("l0_z17_x70088_y41009.png"), provider(0).getTile(70088, 41009, 17).data);
        assertArrayEquals(stored("l1_z17_x70087_y41009.png"), provider(1).getTile(70087, 41009, 17).data);
        assertEquals(List.of(), server.takeRequests());

        // The bundle did not change: nothing is downloaded
        assertNull(QuadaRixTest.synchronize());
        requests = server.takeRequests();
        assertTrue(requests.contains("/sync/tiles 304"));
        assertFalse(requests.contains("/demokey/tiles.zip 200"));
    }

    @Test
    public void getTileLoadsATileFromTheContentServerOnceAndGivesNoTileForOneItLacks() throws Exception {
        QuadaRixTest.initialize("demokey");
        assertNull(QuadaRixTest.synchronize());
        server.takeRequests();
        FloorTileProvider provider = provider(0);

        // Without offline updates, the first getTile fetches a path built from style, floor, zoom,
        // x and y; the repeat is answered from cache with no request.
        assertArrayEquals(stored(TILE_0), provider.getTile(70087, 41009, 17).data);
        assertEquals(List.of("/demokey/tiles/default/0/17/70087/41009.png 200"), server.takeRequests());
        assertArrayEquals(stored(TILE_0), provider.getTile(70087, 41009, 17).data);
        assertEquals(List.of(), server.takeRequests());

        // A 404 yields the shared TileProvider.NO_TILE instance.
        assertSame(TileProvider.NO_TILE, provider.getTile(70000, 41009, 17));
        assertEquals(List.of("/demokey/tiles/default/0/17/70000/41009.png 404"), server.takeRequests());
    }

    @Test
    public void getTileOfAnotherStyleOrSizeLoadsItsOwnTileThoughTheDefaultOneIsCached() throws Exception {
        QuadaRixTest.initialize("demokey");
        assertNull(QuadaRixTest.synchronize());
        Venue venue = QuadaRix.getVenues().getVenues().get(0);
        provider(0).getTile(70087, 41009, 17);
        server.takeRequests();

        // The cached default tile does not serve the dark style, and a 512 tile size maps to the
        // default_X2 path, so each loads its own copy.
        new FloorTileProvider(venue, new MapStyle("dark", "Dark"), 0, 256).getTile(70087, 41009, 17);
        assertEquals(List.of("/demokey/tiles/dark/0/17/70087/41009.png 200"), server.takeRequests());
        new FloorTileProvider(venue, new MapStyle("default", "Default"), 0, 512).getTile(70087, 41009, 17);
        assertEquals(List.of("/demokey/tiles/default_X2/0/17/70087/41009.png 200"), server.takeRequests());
    }

    @Test
    public void checkForTileUpdatesReportsOnceTheTilesAreStored() throws InterruptedException {
        QuadaRix.enableOfflineTilesUpdates(true);
        QuadaRixTest.initialize("demokey");

        // By the first report the date is set, there is no error, and TILE_0 is already stored.
        Object[] first = checkForTileUpdates(null);
        assertNotNull(first[0]);
        assertNull(first[1]);
        assertTrue((Boolean) first[2]);
    }

    @Test
    public void aBundleOfDeflatedEntriesWithoutSizesInTheirHeadersIsStored() throws Exception {
        QuadaRix.enableOfflineTilesUpdates(true);
        QuadaRixTest.initialize("demokey");

        // The "?deflated" link fetches the bundle variant whose deflated entries lack sizes in
        // their headers; the tile must still be stored byte for byte.
        Object[] result = checkForTileUpdates(server.url() + "/demokey/tiles.zip?deflated");
        assertNotNull(result[0]);
        assertNull(result[1]);
        assertArrayEquals(stored(TILE_0), new DataStore(RuntimeEnvironment.getApplication()).read(TILE_0, true));
    }

    @Test
    public void aBundleFoundButNotFetchedIsFoundAgainByTheNextCheck() throws InterruptedException {
        QuadaRix.enableOfflineTilesUpdates(true);
        QuadaRixTest.initialize("demokey");
        server.takeRequests();

        // The listener does not download the bundle, as when its download fails
        for (int check = 0; check < 2; check++) {
            CountDownLatch answered = new CountDownLatch(1);
            String[] link = new String[1];
            FloorTileOfflineManager.checkOfflineTilesAvailability((tilesUrl, error) -> {
                link[0] = tilesUrl;
                answered.countDown();
            });
            assertTrue(answered.await(10, SECONDS));
            assertEquals(server.url() + "/demokey/tiles.zip", link[0]);
        }
        // Both checks hit /sync/tiles with 200 and return the link, so finding a bundle without
        // storing it does not mark it current.
        assertEquals(List.of("/sync/tiles 200", "/sync/tiles 200"), server.takeRequests());
    }

    @Test
    public void aKeyTheBundleServerRefusesReportsError100AndTheApiKeyListener() throws InterruptedException {
        QuadaRix.enableOfflineTilesUpdates(true);
        QuadaRixTest.initialize("unknownkey");
        CountDownLatch keyError = new CountDownLatch(1);
        QuadaRix.setAPIKeyValidityListener(keyError::countDown);
        server.takeRequests();

        // With an unknown key, /sync/tiles answers 403. The listener gets an MIError with code 100
        // carrying that status, and the API key validity listener fires too.
        MIError error = (MIError) checkForTileUpdates(null)[1];
        assertEquals(100, error.code);
        assertEquals(403, error.httpStatus);
        assertTrue(keyError.await(10, SECONDS));
        assertEquals(List.of("/sync/tiles 403"), server.takeRequests());
    }
}
