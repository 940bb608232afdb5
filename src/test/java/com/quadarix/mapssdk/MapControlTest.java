/*
 * Drives a MapControl on a GoogleMap object after a sync and reads back the map's markers and tile
 * overlay. The first test covers camera placement, floor tiles, clustering that changes with zoom,
 * display rules, alpha and info-window state, animated moves, floor changes and clean-up on
 * termination. The others cover deletions and edits from an app source, the copy of the rule list
 * that DisplayRuleRegistry hands out, deriving one rule from another, and queued visibility on a
 * LocationView. Posted work runs only when the main looper is idled.
 */
package com.quadarix.mapssdk;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Looper;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.TileProvider;
import com.quadarix.server.ContentServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowChoreographer;

import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;

/**
 * The map (Q7): a MapControl on the stand-in map after a sync.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MapControlTest {

    @Before
    public void setUp() throws IOException {
        ContentServer.start();
    }

    @After
    public void tearDown() {
        QuadaRix.onApplicationTerminate();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Moves the camera the way a user does; the map tells the control when the move has ended. */
    private static void look(GoogleMap map, double lat, double lng, float zoom) {
        map.moveCamera(CameraUpdateFactory.newCameraPosition(new CameraPosition(new LatLng(lat, lng), zoom, 0, 0)));
    }

    /**
     * A hidden marker counts as absent, so every lookup below sees only visible markers.
     */
    private static List<Marker> shown(GoogleMap map) {
        List<Marker> shown = new ArrayList<>();
        for (Marker marker : map.getMarkers()) {
            if (marker.isVisible()) {
                shown.add(marker);
            }
        }
        return shown;
    }

    private static Marker shown(GoogleMap map, String title) {
        for (Marker marker : shown(map)) {
            if (title.equals(marker.getTitle())) {
                return marker;
            }
        }
        return null;
    }

    private static Marker shownAt(GoogleMap map, LatLng position) {
        for (Marker marker : shown(map)) {
            if (position.equals(marker.getPosition())) {
                return marker;
            }
        }
        return null;
    }

    /** The floor plan tiles: the map has one tile overlay. */
    private static TileProvider tiles(GoogleMap map) {
        assertEquals(1, map.getTileOverlays().size());
        return map.getTileOverlays().get(0).getTileProvider();
    }

    @Test
    public void showsTheFloorsLocationsClustersAndTilesAndFollowsTheirChanges() throws Exception {
        GoogleMap map = new GoogleMap();
        // The control is made before initialize and sync, yet still moves the camera once the sync
        // lands, as asserted below.
        MapControl control = new MapControl(RuntimeEnvironment.getApplication(), map);
        QuadaRixTest.initialize("demokey");
        assertNull(QuadaRixTest.synchronize());
        idle();

        // The camera went to the venue, at the zoom where the default markers show
        CameraPosition camera = map.getCameraPosition();
        assertEquals(55.701, camera.target.latitude, 1e-4);
        assertEquals(12.502, camera.target.longitude, 1e-4);
        assertEquals(18f, camera.zoom, 0);
        // The floor 0 tile at zoom 17, x 70088, y 41009 must match the stored file byte for byte.
        assertArrayEquals(FloorTileOfflineManagerTest.stored("l0_z17_x70088_y41009.png"), tiles(map).getTile(70088, 41009, 17).data);

        // Over building A the markers of the two rooms of floor 0 overlap: they make one cluster
        // marker with a red count badge, at the place of the first
        look(map, 55.7009, 12.501, 18);
        MPLocation location = QuadaRix.getLocationById("room-a0-1");
        assertNull(shown(map, "Reception"));
        assertNull(shown(map, "Meeting room 1"));
        // The cluster marker is found by the first room's position because it has no room title.
        Marker cluster = shownAt(map, location.getLatLng());
        // The icon is 32 px wide, and the pixel at (18, 8) on the badge is red.
        assertEquals(32, cluster.getIcon().getBitmap().getWidth());
        assertEquals(Color.RED, cluster.getIcon().getBitmap().getPixel(18, 8));

        // Closer they stand apart: the default rule gives icon and label, the location's own
        // display rule hides the meeting room's icon
        look(map, 55.7009, 12.501, 19);
        // The expected bitmaps are built from a new registry's default rule and compared pixel by
        // pixel with sameAs.
        Bitmap icon = MarkerIconFactory.createLocationBitmap(new DisplayRuleRegistry().defaultRule, null, false);
        Marker reception = shown(map, "Reception");
        assertTrue(reception.getIcon().getBitmap().sameAs(LabelBitmapFactory.drawLabel("Reception", icon)));
        // This rule hides the meeting room's icon, so its bitmap is the label drawn with a null
        // icon.
        assertTrue(shown(map, "Meeting room 1").getIcon().getBitmap().sameAs(LabelBitmapFactory.drawLabel("Meeting room 1", null)));

        // Alpha set on the location reaches the marker of the same name.
        location.setAlpha(0.5f);
        assertEquals(0.5f, reception.getAlpha(), 0);
        location.showInfoWindow();
        assertTrue(reception.isInfoWindowShown());
        location.hideInfoWindow();
        assertFalse(reception.isInfoWindowShown());

        // A moved location's marker goes to its new place over the move's duration (frames come
        // as the clock advances)
        ShadowChoreographer.setPaused(true);
        double from = reception.getPosition().longitude;
        // The third argument, 400, is the move's duration in milliseconds: 20 ms starts it, 200 ms
        // later it is partway, and 300 ms after that it has passed 400 and sits exactly on the
        // target.
        MPLocation moved = new MPLocation.Builder(location).setPosition(55.7007, 12.5011, 400).build();
        ((MPQuadaRixLocationSource) QuadaRix.getQuadaRixLocationSource()).updateLocations(List.of(moved));
        idle();
        // The first frame starts the animation, the next one is halfway
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        assertTrue(reception.getPosition().longitude > from && reception.getPosition().longitude < 12.5011);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        assertEquals(new LatLng(55.7007, 12.5011), reception.getPosition());

        // Floor 1: the canteen's rule hides its label and the restroom's rule hides it
        control.selectFloor(1);
        idle();
        assertNull(shown(map, "Reception"));
        assertNull(shown(map, "Restroom"));
        assertTrue(shown(map, "Canteen").getIcon().getBitmap().sameAs(icon));
        assertArrayEquals(FloorTileOfflineManagerTest.stored("l1_z17_x70087_y41009.png"), tiles(map).getTile(70087, 41009, 17).data);
        // Floor 1 has no tile at x 70088, so the provider returns NO_TILE.
        assertSame(TileProvider.NO_TILE, tiles(map).getTile(70088, 41009, 17));

        // Termination clears both the markers and the tile overlay from the map.
        QuadaRix.onApplicationTerminate();
        idle();
        assertTrue(map.getMarkers().isEmpty());
        assertTrue(map.getTileOverlays().isEmpty());
    }

    @Test
    public void aLocationItsSourceDeletesLeavesTheMapAtOnceAndAnEditKeepsWhatWasAskedOfIt() throws Exception {
        GoogleMap map = new GoogleMap();
        // Here initialize comes before the control is made, the reverse of the first test.
        QuadaRixTest.initialize("demokey");
        MapControl control = new MapControl(RuntimeEnvironment.getApplication(), map);
        LocationsTest.AppSource source = new LocationsTest.AppSource();
        MPLocation kiosk = new MPLocation.Builder("kiosk").setName("Coffee kiosk").setPosition(55.7011, 12.5008)
                .setBuilding("A").setFloor(0).build();
        MPLocation desk = new MPLocation.Builder("desk").setName("Coffee desk").setPosition(55.7011, 12.5008)
                .setBuilding("A").setFloor(1).build();
        source.locations.add(kiosk);
        source.locations.add(desk);
        CountDownLatch set = new CountDownLatch(1);
        // The sources' callback fires only after the sync, so the latch is awaited once
        // synchronize has returned.
        QuadaRix.setLocationSources(new MPLocationSource[]{QuadaRix.getQuadaRixLocationSource(), source}, error -> set.countDown());
        assertNull(QuadaRixTest.synchronize());
        LocationsTest.await(set);
        look(map, 55.7009, 12.501, 19);
        assertEquals(kiosk.getLatLng(), shown(map, "Coffee kiosk").getPosition());

        // The deletion removes the kiosk's marker at the next idle, while other markers stay.
        source.delete(kiosk);
        idle();
        assertNull(shown(map, "Coffee kiosk"));
        assertNotNull(shown(map, "Reception"));

        // The desk, on floor 1, has no marker: what is asked of it is held, and outlasts an edit
        desk.setAlpha(0.5f);
        desk.showInfoWindow();
        source.update(new MPLocation.Builder(desk).setName("Tea desk").build());
        control.selectFloor(1);
        idle();
        Marker tea = shown(map, "Tea desk");
        assertEquals(0.5f, tea.getAlpha(), 0);
        assertTrue(tea.isInfoWindowShown());
    }

    @Test
    public void rulesAddedOneByOneApplyAndTheRuleListHandedOutStaysAsItWas() {
        DisplayRuleRegistry registry = new DisplayRuleRegistry();
        LocationDisplayRule kiosk = new LocationDisplayRule.Builder("Kiosk").setLabel("Kiosk").build();
        assertTrue(registry.addRule(kiosk));
        // Rule lookup ignores case, so "kiosk" finds the rule named "Kiosk".
        assertSame(kiosk, registry.getRuleByName("kiosk"));

        // Adding a rule while going through the list that getRules gave
        List<LocationDisplayRule> rules = registry.getRules();
        for (LocationDisplayRule rule : rules) {
            registry.addRule(new LocationDisplayRule.Builder("Copy of " + rule.getName(), rule).build());
        }
        assertEquals(List.of(kiosk), rules);
        assertEquals(2, registry.getRules().size());
    }

    @Test
    public void aRuleBuiltFromAnotherLeavesItAsItWasAndKeepsItsClearedLabel() {
        Bitmap bitmap = Bitmap.createBitmap(20, 20, Bitmap.Config.ARGB_8888);
        // The base has a vector icon and an empty label. The derived rule overrides the icon, the
        // tint and the anchor.
        LocationDisplayRule base = new LocationDisplayRule.Builder("base")
                .setVectorDrawableIcon(R.drawable.misdk_default_marker, 20, 20).setLabel("").build();
        LocationDisplayRule derived = new LocationDisplayRule.Builder("derived", base)
                .setBitmapIcon(bitmap).setTint(Color.BLUE).setIconAnchor(0.5f, 1f).build();
        // The base keeps its resource icon, a tint of 0 and a vertical anchor of 0.5, so deriving
        // did not change it.
        assertEquals(R.drawable.misdk_default_marker, base.getIconResourceId());
        assertEquals(0, base.getIconTintColor());
        assertEquals(0.5f, base.getIconAnchorV(), 0);
        assertSame(bitmap, derived.getIcon());
        // The empty label inherited from the base leaves the derived rule with no label and label
        // display switched off.
        assertNull(derived.getPoiTypeDisplayRuleLabel());
        assertFalse(derived.isShowLabel());

        // An icon the rule hides is not drawn: the marker has the label alone
        LocationDisplayRule hidden = new LocationDisplayRule.Builder("hidden").setBitmapIcon(bitmap)
                .setShowIcon(false).setLabel("Kiosk").build();
        // setShowIcon(false) wins over the bitmap given just before it.
        assertEquals(2, MarkerIconFactory.createMarkerInfo(hidden, null, null, null, false).type);
    }

    @Test
    public void aHideAfterAShowQueuedBeforeTheMarkerReplacesIt() {
        LocationView view = new LocationView(new MPLocation.Builder("kiosk").setPosition(55.7011, 12.5008).build());
        // Both calls are made before the view has a marker. The lowest bit of stateFlags ends
        // clear, so the later hide has replaced the queued show.
        view.applyVisibility(true);
        view.applyVisibility(false);
        assertEquals(0, view.stateFlags & 1);
    }
}
