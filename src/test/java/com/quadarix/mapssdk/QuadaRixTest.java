/*
 * Exercises the QuadaRix entry points against a local ContentServer, whose request log records
 * each request as its path plus status code. The tests cover solution resolution, key validity,
 * content sync and revalidation, language switching, building merges and the threading around
 * synchronizeContent. setUp starts the server and drains its log, so each test sees only its own
 * requests. tearDown calls onApplicationTerminate to clear QuadaRix's static state. The static
 * helpers initialize and synchronize are also used by the positioning and routing tests; each
 * blocks for up to ten seconds, initialize until the resolved state is reported and synchronize
 * until the sync listener fires.
 */
package com.quadarix.mapssdk;

import static java.util.concurrent.TimeUnit.SECONDS;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.SharedPreferences;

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
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.atomic.AtomicInteger;

@RunWith(RobolectricTestRunner.class)
public class QuadaRixTest {

    /**
     * The demo solution's key; its requests show up in the log under /demokey/.
     */
    private static final String KEY = "demokey";

    private ContentServer server;

    @Before
    public void setUp() throws IOException {
        server = ContentServer.start();
        // Discards whatever the log already holds, so the request assertions see only this test's
        // traffic.
        server.takeRequests();
    }

    @After
    public void tearDown() {
        QuadaRix.onApplicationTerminate();
    }

    /**
     * Initializes and waits until the solution is resolved (STATE_NO_DATA_SYNCHRONIZED).
     */
    static void initialize(String apiKey) throws InterruptedException {
        CountDownLatch resolved = new CountDownLatch(1);
        // Replaces the listener list instead of adding to it, which drops listeners left by
        // earlier tests. It must be in place before initialize, or the resolved state could be
        // reported before anyone listens.
        QuadaRix.getInstance().stateListeners = new ArrayList<>(List.of((state, previousState) -> {
            if (state == QuadaRix.STATE_NO_DATA_SYNCHRONIZED) {
                resolved.countDown();
            }
        }));
        assertTrue(QuadaRix.initialize(RuntimeEnvironment.getApplication(), apiKey));
        // initialize returns before resolution finishes, hence the latch.
        assertTrue(resolved.await(10, SECONDS));
    }

    /**
     * Synchronizes content and returns the error the sync listener got.
     */
    static MIError synchronize() throws InterruptedException {
        CountDownLatch synced = new CountDownLatch(1);
        // A one-element array because the lambda can only capture effectively final locals; a null
        // result means the sync ended without an error.
        MIError[] result = new MIError[1];
        assertTrue(QuadaRix.synchronizeContent(error -> {
            result[0] = error;
            synced.countDown();
        }));
        assertTrue(synced.await(10, SECONDS));
        return result[0];
    }

    static List<String> sorted(List<String> requests) {
        // Sorts a copy so the assertions don't depend on the order in which requests were logged;
        // the caller's list is left as it is.
        List<String> copy = new ArrayList<>(requests);
        Collections.sort(copy);
        return copy;
    }

    @Test
    public void initializeResolvesTheSolutionAndTerminateAllowsAnotherStart() throws Exception {
        // Starts as a new process does, with no key in memory
        Field apiKey = QuadaRix.class.getDeclaredField("apiKey");
        apiKey.setAccessible(true);
        apiKey.set(null, null);
        initialize(KEY);

        assertTrue(QuadaRix.isInitialized());
        assertFalse(QuadaRix.hasSynchronizeContentBeenCalled());
        assertFalse(QuadaRix.isReady());
        assertEquals("en", QuadaRix.getLanguage());
        assertTrue(QuadaRix.isAPIKeyValid());
        // The 200 means the solution was downloaded; before any sync, the solution is the only
        // document fetched.
        assertEquals(List.of("/demokey/solution 200"), server.takeRequests());

        QuadaRix.onApplicationTerminate();
        assertFalse(QuadaRix.isInitialized());
        // Terminating drops the in-memory solution info as well as the initialized flag.
        assertNull(QuadaRix.getSolutionInfo());

        initialize(KEY);
        assertTrue(QuadaRix.isInitialized());
        // The stored solution is revalidated, not downloaded again
        assertEquals(List.of("/demokey/solution 304"), server.takeRequests());

        // A new process with the same key keeps what was stored
        QuadaRix.onApplicationTerminate();
        apiKey.set(null, null);
        initialize(KEY);
        assertEquals(List.of("/demokey/solution 304"), server.takeRequests());
    }

    @Test
    public void aKeyTheServerRefusesIsReportedInvalid() throws InterruptedException {
        // The resolved state is still reported for a refused key, so the helper returns; the key
        // is then marked invalid and there is no solution info.
        initialize("unknownkey");
        assertFalse(QuadaRix.isAPIKeyValid());
        assertNull(QuadaRix.getSolutionInfo());

        CountDownLatch keyError = new CountDownLatch(1);
        // A validity listener registered after initialize is still called; the test waits for it
        // after a sync.
        QuadaRix.setAPIKeyValidityListener(keyError::countDown);
        synchronize();
        assertTrue(keyError.await(10, SECONDS));
    }

    @Test
    public void synchronizeContentLoadsTheSolutionDataAndRevalidatesItTheNextTime() throws InterruptedException {
        initialize(KEY);
        // Counts ready callbacks, to show that the ready listener fires on the first successful
        // sync only.
        AtomicInteger readyCalls = new AtomicInteger();
        QuadaRix.setOnQuadaRixReadyListener(readyCalls::incrementAndGet);
        // Drains the solution request made by initialize.
        server.takeRequests();

        assertNull(synchronize());
        assertTrue(QuadaRix.isReady());
        assertEquals(1, readyCalls.get());
        // The first sync fetches every content document with 200, while the already stored
        // solution is revalidated with 304; the language-specific documents sit under /en/.
        assertEquals(List.of("/demokey/dataset 200", "/demokey/en/appconfig 200", "/demokey/en/buildings 200",
                "/demokey/en/categories 200", "/demokey/en/locations 200", "/demokey/en/userroles 200",
                "/demokey/en/venues 200", "/demokey/graph 200", "/demokey/solution 304"), sorted(server.takeRequests()));

        Solution solution = QuadaRix.getSolution();
        assertEquals("sol-demo", solution.getId());
        assertEquals(List.of("room", "poi"), solution.getTypes());
        assertEquals("Demo Solution", QuadaRix.getSolutionInfo().getName());
        assertEquals("en", QuadaRix.getDefaultLanguage());
        assertEquals("Harbour Campus", QuadaRix.getAppConfig().getAppSettings().get("title"));
        assertEquals("Harbour Campus", QuadaRix.getAppConfig().getAppSetting("title"));
        // App settings keep their JSON types: poiGrouping comes back as a Boolean, not a string.
        assertEquals(true, QuadaRix.getAppConfig().getAppSetting("poiGrouping"));
        assertEquals("food", QuadaRix.getAppConfig().getMenuInfo("mainmenu").get(0).getCategoryKey());
        assertEquals("Harbour Campus", QuadaRix.getVenues().getVenues().get(0).getVenueInfo().getName());
        assertEquals("North House", QuadaRix.getBuildings().getBuildingByAdminId("A").getName());
        assertEquals(2, QuadaRix.getBuildings().getBuildingByAdminId("B").getFloorCount());
        assertEquals(3, QuadaRix.getCategories().getCategories().size());
        assertEquals("Staff", QuadaRix.getUserRoles().get(0).getValue());
        assertEquals("ds-demo", QuadaRix.getDataSet().getId());

        // Nothing changed on the server: every document is revalidated and kept
        assertNull(synchronize());
        assertEquals(List.of("/demokey/dataset 304", "/demokey/en/appconfig 304", "/demokey/en/buildings 304",
                "/demokey/en/categories 304", "/demokey/en/locations 304", "/demokey/en/userroles 304",
                "/demokey/en/venues 304", "/demokey/graph 304", "/demokey/solution 304"), sorted(server.takeRequests()));
        // A sync that changes nothing does not fire the ready listener again.
        assertEquals(1, readyCalls.get());
        assertEquals("North House", QuadaRix.getBuildings().getBuildingByAdminId("A").getName());
        assertEquals("Staff", QuadaRix.getUserRoles().get(0).getValue());
    }

    @Test
    public void aSyncWhoseVenuesFailToLoadEndsWithTheErrorAndAllowsTheNextSync() throws InterruptedException {
        // The server answers 404 for every document of this solution but the solution and its
        // locations, which are none
        initialize("novenues");

        MIError error = synchronize();
        assertEquals(1000, error.code);
        // Error 1000 wraps the sub-errors, and the last of them, 5002, comes from the venues.
        assertEquals(5002, error.errors.get(error.errors.size() - 1).code);
        assertTrue(server.takeRequests().contains("/novenues/en/venues 404"));
        // The SDK still ends up ready, and the next sync runs and fails the same way rather than
        // being blocked by the failed one.
        assertTrue(QuadaRix.isReady());
        assertEquals(1000, synchronize().code);
    }

    /**
     * The buildings as the content server stores them.
     */
    private static BuildingCollection storedBuildings() throws IOException {
        // Parses the server's stored JSON from the classpath on each call, so every call yields
        // its own collection that a test can change.
        try (InputStream in = ContentServer.class.getResourceAsStream("/content/demokey/en/buildings.json")) {
            return new BuildingCollectionProvider().parse(in);
        }
    }

    @Test
    public void aBuildingsFloorsKnowTheirBuildingAndAMergeForgetsWhatItLeavesOut() throws IOException {
        Floor initial = storedBuildings().getBuildingByAdminId("A").getInitFloor();
        // A parsed building's floors carry that building's id and administrative id.
        assertEquals("bldA", initial.buildingId);
        assertEquals("A", initial.buildingAdminID);
        assertEquals(1, storedBuildings().getBuildingByAdminId("A").getFloorByZIndex(1).zIndex);

        // The new buildings drop B and give A another administrative id
        BuildingCollection buildings = storedBuildings();
        Building renamed = storedBuildings().getBuildingByAdminId("A");
        renamed.administrativeId = "N";
        buildings.mergeFrom(new BuildingCollection(new ArrayList<>(List.of(renamed))));
        // mergeFrom keeps only the buildings in the incoming collection and indexes them by their
        // new administrative ids, so both B and the old id A are gone.
        assertNull(buildings.getBuildingByAdminId("B"));
        assertNull(buildings.getBuildingByAdminId("A"));
        assertEquals("bldA", buildings.getBuildingByAdminId("N").getId());
    }

    @Test
    public void synchronizeContentCalledWhileTheSolutionResolvesRunsOnceItIsResolved() throws InterruptedException {
        // Calls initialize without the helper, so synchronize is called while the solution is
        // still resolving; it is held until resolution ends rather than refused.
        assertTrue(QuadaRix.initialize(RuntimeEnvironment.getApplication(), KEY));
        assertNull(synchronize());
        assertTrue(QuadaRix.isReady());
        assertEquals("North House", QuadaRix.getBuildings().getBuildingByAdminId("A").getName());
    }

    @Test
    public void synchronizeContentCalledFromASyncListenerIsAnsweredWhenItsSyncEnds() throws InterruptedException {
        initialize(KEY);
        CountDownLatch again = new CountDownLatch(1);
        // The second synchronizeContent is called inside the first sync's listener; the test
        // passes only if that nested call also reaches its own listener.
        assertTrue(QuadaRix.synchronizeContent(error -> QuadaRix.synchronizeContent(next -> again.countDown())));
        assertTrue(again.await(10, SECONDS));
    }

    @Test
    public void synchronizeContentCalledWhileTheResolvedStateIsStoredIsAnswered() throws Exception {
        // The app's context holds the resolving thread while it stores the resolved state
        CountDownLatch storing = new CountDownLatch(1);
        CountDownLatch stored = new CountDownLatch(1);
        Thread main = Thread.currentThread();
        // Wraps the real application so that preference editors go through delegate. A put of
        // MIState with the no-data-synchronized value, made from a thread other than the test
        // thread, counts down storing and then blocks until stored is released.
        Application context = new Application() {
            {
                attachBaseContext(RuntimeEnvironment.getApplication());
            }

            @Override
            public SharedPreferences getSharedPreferences(String name, int mode) {
                SharedPreferences preferences = super.getSharedPreferences(name, mode);
                return delegate(SharedPreferences.class, preferences, (method, args) -> method.getName().equals("edit")
                        ? delegate(SharedPreferences.Editor.class, preferences.edit(), (put, values) -> {
                            // In a put call, values[0] is the key and values[1] the value; a
                            // method with no arguments gets null args from the proxy, hence the
                            // null check.
                            if (values != null && "MIState".equals(values[0]) && Thread.currentThread() != main
                                    && Integer.valueOf(QuadaRix.STATE_NO_DATA_SYNCHRONIZED).equals(values[1])) {
                                storing.countDown();
                                assertTrue(stored.await(10, SECONDS));
                            }
                            // Returning null lets delegate pass every editor call on to the real
                            // editor, including the held put once it is released.
                            return null;
                        }) : null);
            }
        };
        assertTrue(QuadaRix.initialize(context, KEY));
        // From here on, the resolving thread is held inside the put of the resolved state.
        assertTrue(storing.await(10, SECONDS));

        CountDownLatch synced = new CountDownLatch(1);
        // The sync is called on its own thread because the call may block, and the test thread
        // must go on to release stored.
        Thread app = new Thread(() -> QuadaRix.synchronizeContent(error -> synced.countDown()));
        app.start();
        // It waits for the resolving thread, or has read the state before it changed
        while (app.isAlive() && app.getState() != Thread.State.BLOCKED) {
            Thread.onSpinWait();
        }
        stored.countDown();
        // The sync has to be answered once the resolving thread finishes storing the state.
        assertTrue(synced.await(10, SECONDS));
    }

    /**
     * Hook for delegate: a non-null answer is used in place of calling the target.
     */
    interface Call {
        Object answer(Method method, Object[] args) throws Exception;
    }

    /**
     * A proxy of the type that asks {@code before} first and otherwise calls the target; a call
     * that answers the target answers the proxy.
     */
    @SuppressWarnings("unchecked")
    private static <T> T delegate(Class<T> type, T target, Call before) {
        // A call the hook answers with null goes to the target by reflection. A result that is the
        // target itself, such as an editor's chained putX returning the editor, is swapped for the
        // proxy, so chained calls stay on the proxy.
        return (T) Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[]{type}, (proxy, method, args) -> {
            Object answer = before.answer(method, args);
            if (answer == null) {
                answer = method.invoke(target, args);
            }
            return answer == target ? proxy : answer;
        });
    }

    @Test
    public void synchronizeContentBeforeInitializeIsRefusedWithError20() {
        MIError[] result = new MIError[1];
        // Before initialize the call returns false and reports error 20 at once, since the result
        // is read here without waiting.
        assertFalse(QuadaRix.synchronizeContent(error -> result[0] = error));
        assertEquals(20, result[0].code);
    }

    @Test
    public void setLanguageSwitchesTheNextSyncToThatLanguage() throws InterruptedException {
        initialize(KEY);
        assertNull(synchronize());
        // The available languages come from the synced content.
        assertEquals(List.of("en", "da"), QuadaRix.getAvailableLanguages());
        assertEquals("Reception", QuadaRix.getLocationById("room-a0-1").getName());

        // A language the solution lacks is refused and the current one is kept.
        assertFalse(QuadaRix.setLanguage("fr"));
        assertEquals("en", QuadaRix.getLanguage());
        // Codes are matched regardless of case and stored in lower case: DA becomes da.
        assertTrue(QuadaRix.setLanguage("DA"));
        assertEquals("da", QuadaRix.getLanguage());
        server.takeRequests();

        assertNull(synchronize());
        // Only a sync after setLanguage fetches the documents under /da/; after it, every getter
        // returns the Danish content, locations included.
        assertTrue(server.takeRequests().contains("/demokey/da/buildings 200"));
        assertEquals("Nordhuset", QuadaRix.getBuildings().getBuildingByAdminId("A").getName());
        assertEquals("Havnecampus", QuadaRix.getVenues().getVenues().get(0).getVenueInfo().getName());
        assertEquals("Mødelokaler", QuadaRix.getCategories().getCategories().get(1).getValue());
        assertEquals("Personale", QuadaRix.getUserRoles().get(0).getValue());
        assertEquals("Receptionen", QuadaRix.getLocationById("room-a0-1").getName());
    }

    @Test
    public void aLanguageRequestedBeforeInitializeIsTakenWhenTheSolutionHasIt() throws InterruptedException {
        // Before initialize, setLanguage returns false, but the request is kept and applied once
        // the resolved solution offers Danish.
        assertFalse(QuadaRix.setLanguage("da"));
        initialize(KEY);
        assertEquals("da", QuadaRix.getLanguage());
        QuadaRix.onApplicationTerminate();

        // The solution doesn't offer fr, so initialize drops the request and leaves the default
        // en.
        QuadaRix.setLanguage("fr");
        initialize(KEY);
        assertEquals("en", QuadaRix.getLanguage());
    }
}
