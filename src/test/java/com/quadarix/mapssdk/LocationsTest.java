/*
 * Exercises the location queries against data served by ContentServer. It covers listing, lookup
 * by id, and text search over names, aliases, categories and chosen properties, as well as near
 * and extent filters. It also tests the built-in location source's error when a sync left no
 * venues or buildings, the refusal to change sources after the first sync, and app sources whose
 * locations join searches and whose edits reach listeners. Each test starts the server,
 * initializes with "demokey" and terminates afterwards, so no state carries over. Searches go
 * through getLocationsAsync, whose callback is posted to the main looper, and await drives that
 * looper.
 */
package com.quadarix.mapssdk;

import static android.os.Looper.getMainLooper;
import static com.quadarix.mapssdk.QuadaRixTest.sorted;
import static java.util.concurrent.TimeUnit.MILLISECONDS;
import static java.util.concurrent.TimeUnit.SECONDS;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import com.quadarix.mapssdk.errors.MIError;
import com.quadarix.server.ContentServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.CountDownLatch;

@RunWith(RobolectricTestRunner.class)
public class LocationsTest {

    @Before
    public void setUp() throws IOException {
        ContentServer.start();
    }

    @After
    public void tearDown() {
        QuadaRix.onApplicationTerminate();
    }

    /**
     * Runs the main looper until the latch opens: results of calls made on the main thread are
     * posted there.
     */
    static void await(CountDownLatch latch) throws InterruptedException {
        // The loop allows up to 1000 waits of 10 ms, about 10 seconds in all, and idles the main
        // looper between waits so that posted callbacks run. The final assertion makes a timeout
        // fail instead of letting an empty result through.
        for (int i = 0; i < 1000 && !latch.await(10, MILLISECONDS); i++) {
            shadowOf(getMainLooper()).idle();
        }
        assertEquals(0, latch.getCount());
    }

    /**
     * The callback's error is ignored. The ids come back in the order the search returned them,
     * which the near-search assertion depends on.
     */
    private static List<String> search(MPQuery query, MPFilter filter) throws InterruptedException {
        CountDownLatch done = new CountDownLatch(1);
        List<String> found = new ArrayList<>();
        QuadaRix.getLocationsAsync(query, filter, (locations, error) -> {
            found.addAll(ids(locations));
            done.countDown();
        });
        await(done);
        return found;
    }

    private static List<String> search(String text) throws InterruptedException {
        return search(new MPQuery.Builder().setQuery(text).build(), null);
    }

    private static List<String> ids(List<MPLocation> locations) {
        List<String> ids = new ArrayList<>();
        for (MPLocation location : locations) {
            ids.add(location.getId());
        }
        return ids;
    }

    @Test
    public void locationsOfTheSolutionAreListedFoundByIdAndSearched() throws InterruptedException {
        QuadaRixTest.initialize("demokey");
        // The null that synchronize returns is taken as success, here and in every later test.
        assertNull(QuadaRixTest.synchronize());

        // The list is sorted because only its contents, not its order, are checked.
        assertEquals(List.of("bldA", "bldA-f0", "bldA-f1", "bldB", "bldB-f0", "bldB-f1", "poi-a1-wc", "poi-bikes",
                "room-a0-1", "room-a0-2", "room-a1-1", "room-b0-1", "room-b1-1", "venue1"),
                sorted(ids(QuadaRix.getLocations())));
        assertEquals("First floor", QuadaRix.getLocationById("bldA-f1").getName());
        assertNull(QuadaRix.getLocationById("nowhere"));

        // Words begin words of the name, an alias or a category's name
        assertEquals(List.of("room-a0-2", "room-b1-1"), sorted(search("Meet")));
        // Matching ignores case.
        assertEquals(List.of("bldA"), search("a-HOUSE"));
        assertEquals(List.of("poi-a1-wc"), search("toilets"));
        assertEquals(List.of(), search("zebra"));
        MPQuery query = new MPQuery.Builder().setQuery("zebra").build();
        // Calling setQuery on a built query replaces its text, so this search runs for "canteen"
        // and not "zebra".
        query.setQuery("canteen");
        assertEquals(List.of("room-a1-1"), search(query, null));

        // Only the query's properties are searched, whatever case their names are given in
        assertEquals(List.of("room-b0-1"), search(new MPQuery.Builder().setQuery("b0.01").addQueryProperty("roomId").build(), null));
        assertEquals(List.of(), search(new MPQuery.Builder().setQuery("lab")
                .setQueryProperties(new ArrayList<>(List.of("externalId"))).build(), null));
        // and a Turkish device spells them as any other
        Locale locale = Locale.getDefault();
        Locale.setDefault(new Locale("tr", "TR"));
        List<String> properties = new ArrayList<>(List.of("externalId"));
        // The builder lowercases the given list in place, which is why the local list is checked.
        // The locale is restored before the assertion so that a failure cannot leave it set for
        // later tests.
        new MPQuery.Builder().setQueryProperties(properties).addQueryProperty("Info");
        Locale.setDefault(locale);
        assertEquals(List.of("externalid", "info"), properties);

        // Nearest first, on one floor, as many as taken
        MPQuery near = new MPQuery.Builder().setNear(55.7013, 12.5028).build();
        // This list is not sorted because the order is nearest first. setTake(3) cuts the result
        // at three.
        assertEquals(List.of("room-b1-1", "bldB-f1", "poi-a1-wc"),
                search(near, new MPFilter.Builder().setFloorIndex(1).setTake(3).build()));

        // What overlaps the extent
        MapExtend extent = new MapExtend(55.7006, 12.5007, 55.7007, 12.5009);
        // A null query with a filter searches by the filter alone.
        assertEquals(List.of("bldA", "bldA-f0", "room-a0-1", "venue1"),
                sorted(search(null, new MPFilter.Builder().setMapExtend(extent).setFloorIndex(0).build())));
    }

    @Test
    public void aSyncThatLeftNoVenuesAndBuildingsIsReportedByTheWaitingSource() throws InterruptedException {
        QuadaRixTest.initialize("demokey");
        // The source is made directly so that its loading can be watched apart from a full sync.
        MPQuadaRixLocationSource source = new MPQuadaRixLocationSource();
        CountDownLatch loaded = new CountDownLatch(1);
        MIError[] result = new MIError[1];
        assertTrue(source.startLoading(true, error -> {
            result[0] = error;
            loaded.countDown();
        }));
        // The locations are loaded and wait for the sync, as no venues and buildings are loaded yet
        source.loaderThread.join(10000);
        // The sync-ready callback is fired by hand with null, while no venues or buildings have
        // been synced.
        QuadaRix.getInstance().syncCallback.onSyncReady(null);

        // The callback here is waited for without driving the main looper.
        assertTrue(loaded.await(10, SECONDS));
        assertNotNull(result[0]);
        assertEquals(5002, result[0].code);
        assertEquals(MPLocationSourceStatus.UNAVAILABLE, source.getStatus());
    }

    @Test
    public void locationSourcesAreRefusedOnceTheFirstSyncHasRun() throws InterruptedException {
        QuadaRixTest.initialize("demokey");
        assertNull(QuadaRixTest.synchronize());
        MIError[] result = new MIError[1];
        // The callback runs before setLocationSources returns, so the error can be read straight
        // away.
        QuadaRix.setLocationSources(new MPLocationSource[]{new AppSource()}, error -> result[0] = error);
        assertEquals(20, result[0].code);
        // Fourteen is the count from the first test, so the built-in source's locations are
        // unchanged.
        assertEquals(14, QuadaRix.getLocations().size());
    }

    /**
     * An app's location source, with its own id.
     */
    static final class AppSource implements MPLocationSource {
        /**
         * The test adds locations here directly. Observers are those the SDK registers when the
         * source is set.
         */
        final List<MPLocation> locations = new ArrayList<>();
        final List<MPLocationsObserver> observers = new ArrayList<>();

        @Override
        public List<MPLocation> getLocations() {
            return locations;
        }

        @Override
        public void addLocationsObserver(MPLocationsObserver observer) {
            observers.add(observer);
        }

        @Override
        public void removeLocationsObserver(MPLocationsObserver observer) {
            observers.remove(observer);
        }

        @Override
        public void clearCache() {
        }

        @Override
        public int getSourceId() {
            // This id, 7, is what listeners receive alongside the app's locations.
            return 7;
        }

        @Override
        public MPLocationSourceStatus getStatus() {
            return MPLocationSourceStatus.AVAILABLE;
        }

        @Override
        public void terminate() {
        }

        void update(MPLocation location) {
            // Observers are walked over a copy, so an observer that adds or removes itself during
            // the notification cannot break the loop.
            for (MPLocationsObserver observer : new ArrayList<>(observers)) {
                observer.onLocationsUpdated(List.of(location), this);
            }
        }

        void delete(MPLocation location) {
            for (MPLocationsObserver observer : new ArrayList<>(observers)) {
                observer.onLocationsDeleted(List.of(location), this);
            }
        }
    }

    @Test
    public void anAppsLocationsAreSearchedWithTheSolutionsAndTheirChangesHeard() throws InterruptedException {
        QuadaRixTest.initialize("demokey");
        HashMap<String, DataField> fields = new HashMap<>();
        // The field name is capitalised here but is searched later as a query property, which the
        // builder lowercases.
        fields.put("Menu", new DataField("Espresso and cake"));
        MPLocation kiosk = new MPLocation.Builder("kiosk").setName("Coffee kiosk").setPosition(55.7013, 12.5008)
                .setBuilding("A").setFloor(1).setCategories(List.of("food")).setFields(fields).build();
        AppSource source = new AppSource();
        source.locations.add(kiosk);
        // Active but not searchable; not active; active until a time now past
        source.locations.add(new MPLocation.Builder("store").setName("Store room").setPosition(55.7014, 12.5009)
                .setBuilding("A").setFloor(1).setStatus(1).build());
        source.locations.add(new MPLocation.Builder("closed").setName("Closed kiosk").setPosition(55.7014, 12.5008)
                .setBuilding("A").setFloor(1).setStatus(2).build());
        source.locations.add(new MPLocation.Builder("expired").setName("Expired kiosk").setPosition(55.7014, 12.5007)
                .setBuilding("A").setFloor(1).setActiveTo(1000).build());
        // A polygon given neither an outline nor an anchor has no position
        source.locations.add(new MPLocation.Builder("hall").setName("Hall").setGeometry(new PolygonGeometry())
                .setBuilding("A").setFloor(1).build());

        CountDownLatch set = new CountDownLatch(1);
        // The slot starts with a non-null error, so the later assertNull proves that the callback
        // ran and passed null.
        MIError[] setError = {new MIError(0)};
        QuadaRix.setLocationSources(new MPLocationSource[]{QuadaRix.getQuadaRixLocationSource(), source}, error -> {
            setError[0] = error;
            set.countDown();
        });
        // The sources are set before the sync and their callback arrives after it, so the latch is
        // awaited only once synchronize has returned.
        assertNull(QuadaRixTest.synchronize());
        await(set);
        assertNull(setError[0]);

        // "food" matches the kiosk's category and a room that already matched before the app
        // source was added.
        assertEquals(List.of("kiosk", "room-a1-1"), sorted(search("food")));
        assertEquals(List.of("kiosk"), search(new MPQuery.Builder().setQuery("espresso")
                .setQueryProperties(new ArrayList<>(List.of("Menu"))).build(), null));
        // Inactive locations are never found, unsearchable ones only when the filter says so
        assertEquals(List.of("kiosk"), search("kiosk"));
        // A location without a position can still be found by text.
        assertEquals(List.of("hall"), search("hall"));
        // The store, with status 1, is left out by default, but the filter that ignores searchable
        // status finds it.
        assertEquals(List.of(), search("store"));
        MPFilter ignoreSearchable = new MPFilter.Builder().setIgnoreLocationSearchableStatus(true).build();
        assertEquals(List.of("store"), search(new MPQuery.Builder().setQuery("store").build(), ignoreSearchable));
        // Even with that filter, the closed kiosk (status 2) and the expired one stay out of the
        // results.
        assertEquals(List.of("kiosk"), search(new MPQuery.Builder().setQuery("kiosk").build(), ignoreSearchable));
        // The map's view of a floor shows what cannot be searched
        List<String> inRect = ids(QuadaRix.getInstance().getLocationsInRect(new MapExtend(55.7013, 12.5006, 55.7015, 12.5009), 1));
        assertEquals(List.of("bldA-f1", "kiosk", "store"), sorted(inRect));

        List<String> heard = Collections.synchronizedList(new ArrayList<>());
        QuadaRix.addLocationsUpdatedListener(new LocationsUpdatedListener() {
            @Override
            public void onLocationsUpdated(List<MPLocation> locations, int locationSourceId) {
                heard.add("updated " + ids(locations) + " " + locationSourceId);
            }

            @Override
            public void onLocationsDeleted(List<MPLocation> locations, int locationSourceId) {
                heard.add("deleted " + ids(locations) + " " + locationSourceId);
            }

            @Override
            public void onStatusChanged(MPLocationSourceStatus status, int locationSourceId) {
            }
        });

        // The builder copies the kiosk, then replaces its name and categories.
        MPLocation tea = new MPLocation.Builder(kiosk).setName("Tea kiosk").setCategories(List.of("meeting")).build();
        source.update(tea);
        // The update takes effect without awaiting: the lookup, the category search and the text
        // search all see it at once.
        assertEquals("Tea kiosk", QuadaRix.getLocationById("kiosk").getName());
        assertTrue(tea.isOfCategory("meeting"));
        assertEquals(List.of("room-a1-1"), search("food"));
        assertEquals(List.of("kiosk"), search("tea"));

        source.delete(tea);
        assertNull(QuadaRix.getLocationById("kiosk"));
        assertEquals(List.of(), search("tea"));
        // Both notifications arrived with the app source's id 7, in the order the changes were
        // made.
        assertEquals(List.of("updated [kiosk] 7", "deleted [kiosk] 7"), heard);
    }
}
