package com.quadarix.mapssdk;

import android.content.Context;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.Projection;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.TileOverlay;
import com.google.android.gms.maps.model.TileOverlayOptions;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The map view controller. It shows one floor of the venue on a GoogleMap: the floor plan as a
 * tile overlay and the locations in view as markers drawn by their display rules, with
 * overlapping markers grouped into clusters, and the latest position from the app's position
 * provider as one marker while it is on that floor. QuadaRix tells each registered control about
 * state, API key and language changes and the end of a sync, and destroys it on terminate.
 * The map is changed on the main thread only.
 */
public class MapControl {

    private final GoogleMap map;
    private final int tileSize;
    private final MapStyle mapStyle = new MapStyle("default", "Default");
    private final DisplayRuleRegistry displayRules = new DisplayRuleRegistry();
    /**
     * The clusterer looks up rules by type the same way the markers do.
     */
    private final LocationClusterer clusterer = new LocationClusterer(this::getRuleForType);

    private final LocationsUpdatedListener locationsListener = new LocationsUpdatedListener() {
        @Override
        public void onLocationsUpdated(List<MPLocation> locations, int locationSourceId) {
            // Listener calls can come on any thread; the map work is posted to the main thread.
            AsyncExecutor.runOnMainThread(() -> moveMarkers(locations));
        }

        @Override
        public void onLocationsDeleted(List<MPLocation> locations, int locationSourceId) {
            AsyncExecutor.runOnMainThread(() -> removeMarkers(locations));
        }

        @Override
        public void onStatusChanged(MPLocationSourceStatus status, int locationSourceId) {
        }
    };

    private final OnPositionUpdateListener positionListener =
            position -> AsyncExecutor.runOnMainThread(() -> showPosition(position));

    // The locations that have a view from this control, by id
    private HashMap<String, MPLocation> shownLocations = new HashMap<>();
    private List<MPLocationCluster> clusters = Collections.emptyList();
    private TileOverlay tileOverlay;
    private PositionResult position;
    private Marker positionMarker;
    private Venue venue;
    private int floor;
    private boolean cameraPlaced;
    private boolean destroyed;

    /**
     * Creates a control for the map and registers it with QuadaRix. It shows the content once
     * QuadaRix has synchronized it, starting at floor 0.
     *
     * @param context a context of the app; high density screens get 512 pixel floor plan tiles
     * @param map     the map to show the content on
     */
    public MapControl(Context context, GoogleMap map) {
        this.map = map;
        // At density 2 a 512-pixel tile is 256 dp, the size a 256-pixel tile has at density 1.
        this.tileSize = context.getResources().getDisplayMetrics().density >= 2 ? 512 : 256;
        // Each time the camera stops, the locations in view are drawn again; onDestroy removes
        // this listener.
        map.setOnCameraIdleListener(this::refresh);
        QuadaRix quadaRix = QuadaRix.getInstance();
        // The first control creates the list. It is copy-on-write, so a walk over the controls is
        // not disturbed when one adds or removes itself.
        if (quadaRix.mapControls == null) {
            quadaRix.mapControls = new CopyOnWriteArrayList<>();
        }
        quadaRix.mapControls.add(this);
        quadaRix.addPositionListener(positionListener);
        // Content already synced: it is shown now rather than after the next sync.
        if (QuadaRix.isReady()) {
            onSyncFinished();
        }
    }

    /**
     * Shows another floor: its floor plan and its locations.
     *
     * @param floor the floor index
     */
    public void selectFloor(int floor) {
        AsyncExecutor.runOnMainThread(() -> {
            // Same floor: nothing to redo, and the tiles stay.
            if (this.floor != floor) {
                this.floor = floor;
                // The overlay serves one floor, so it goes and refresh adds one for the new floor.
                removeTiles();
                refresh();
                // Checks the last position against the new floor.
                showPosition(position);
            }
        });
    }

    public void onSyncFinished() {
        // Initializing QuadaRix drops its locations and position listeners, so the control adds its own again
        QuadaRix.addLocationsUpdatedListener(locationsListener);
        QuadaRix.getInstance().addPositionListener(positionListener);
        AsyncExecutor.runOnMainThread(this::refresh);
    }

    /**
     * Takes the control's markers, position and floor plan off the map and unregisters it.
     */
    public void onDestroy() {
        // Set first: refresh and showPosition check it, so work already queued adds nothing.
        destroyed = true;
        QuadaRix quadaRix = QuadaRix.getInstanceOrNull();
        if (quadaRix != null && quadaRix.mapControls != null) {
            quadaRix.mapControls.remove(this);
        }
        QuadaRix.removeLocationsUpdatedListener(locationsListener);
        AsyncExecutor.runOnMainThread(() -> {
            map.setOnCameraIdleListener(null);
            clear();
            // With destroyed set, this takes the position marker off.
            showPosition(null);
        });
    }

    /**
     * The control keeps no counted references, so terminating QuadaRix destroys it.
     */
    public int getReferenceCount() {
        return 0;
    }

    /**
     * The content follows the end of each sync, so a state change alone changes nothing here.
     */
    public void onStateChanged(int state, int previousState) {
    }

    /**
     * Another solution: its content is shown from the next sync, and the camera goes to its venue.
     */
    public void onApiKeyChanged(String apiKey, String previousApiKey) {
        // Clearing forgets the venue and the camera placement, so the next refresh picks the new
        // venue and moves there.
        AsyncExecutor.runOnMainThread(this::clear);
    }

    /**
     * The labels are drawn again in the new language after the next sync.
     */
    public void onLanguageChanged(String language, String previousLanguage) {
        // Only the markers go; the floor plan, venue and camera stay.
        AsyncExecutor.runOnMainThread(this::removeMarkers);
    }

    private LocationDisplayRule getRuleForType(String type) {
        LocationDisplayRule rule = displayRules.getRuleByName(type);
        // Types without a rule of their own use the default rule.
        return rule != null ? rule : displayRules.defaultRule;
    }

    /**
     * Shows the floor plan and the locations in view. The first time, the camera goes to the
     * venue at the zoom level where the default markers appear; the map calls this again when
     * the move has ended.
     */
    private void refresh() {
        QuadaRix quadaRix = QuadaRix.getInstanceOrNull();
        // Nothing is shown before QuadaRix is ready; the end of a sync calls refresh again.
        if (destroyed || quadaRix == null || !QuadaRix.isReady()) {
            return;
        }
        if (venue == null) {
            VenueCollection venues = QuadaRix.getVenues();
            if (venues == null || venues.getVenues().isEmpty()) {
                return;
            }
            // Only the first venue is shown.
            venue = venues.getVenues().get(0);
        }
        if (!cameraPlaced) {
            cameraPlaced = true;
            CameraMover.moveCamera(map, map.getCameraPosition(), venue.geometry.getPosition(), true,
                    displayRules.defaultRule.getZoomLevelOn(), 0, null);
            // Nothing is drawn yet, since the visible region is still the old one; the camera-idle
            // callback draws it.
            return;
        }
        // One overlay at a time; a venue without a tiles URL gets none.
        if (tileOverlay == null && venue.getTilesUrl() != null) {
            tileOverlay = map.addTileOverlay(new TileOverlayOptions()
                    .tileProvider(new FloorTileProvider(venue, mapStyle, floor, tileSize)));
        }
        // Only the locations in the visible region on this floor.
        showLocations(quadaRix.getLocationsInRect(new MapExtend(map.getProjection().getVisibleRegion().latLngBounds), floor));
    }

    private void showLocations(List<MPLocation> locations) {
        Projection projection = map.getProjection();
        float zoom = map.getCameraPosition().zoom;
        HashMap<String, MPLocation> nowShown = new HashMap<>();
        List<MPLocation> visible = new ArrayList<>();
        for (MPLocation location : locations) {
            LocationDisplayRule rule = getRuleForType(location.getType());
            // A location hidden at this zoom is left out of nowShown, so if it was shown, its view
            // is detached below.
            if (!rule.isVisibleAtZoom(zoom)) {
                continue;
            }
            LocationView view = location.view;
            // A view is made once and stays with the location across refreshes.
            if (view == null) {
                view = new LocationView(location);
                location.attachView(view);
                view.updateRule(rule, location, false);
            }
            nowShown.put(location.getId(), location);
            // A location whose display rule hides both its icon and its label has no marker
            if (view.markerInfo != null) {
                // The screen position is what the clusterer groups by.
                view.screenPoint = projection.toScreenLocation(location.getLatLng());
                visible.add(location);
            }
        }
        // Detaches only what left the view or has a different view; the rest keep their markers.
        for (MPLocation old : shownLocations.values()) {
            MPLocation now = nowShown.get(old.getId());
            // An edited location shares its view with the one it was made from
            if (now == null || now.view != old.view) {
                old.detachView();
            }
        }
        shownLocations = nowShown;

        // Clusters are rebuilt on every refresh, so the old ones are detached first.
        for (MPLocationCluster cluster : clusters) {
            cluster.detachView();
        }
        // No location is excluded, and the default cluster images are used.
        List<MPLocationCluster> found = clusterer.computeClusters(visible, null, null);
        // The engine returns null when there are no clusters.
        clusters = found != null ? found : Collections.emptyList();
        Set<MPLocation> clustered = new HashSet<>();
        for (MPLocationCluster cluster : clusters) {
            clustered.addAll(cluster.getLocations());
            LocationView view = cluster.view;
            view.marker = map.addMarker(view.markerInfo.markerOptions);
            view.applyVisibility(true);
        }
        for (MPLocation location : visible) {
            if (clustered.contains(location)) {
                // A clustered location keeps its view but is hidden behind the cluster marker.
                location.view.applyVisibility(false);
            } else {
                showMarker(location);
            }
        }
    }

    /**
     * Adds the location's marker if it has none and applies what was asked of it while it had
     * none: a move, its alpha and its info window.
     */
    private void showMarker(MPLocation location) {
        LocationView view = location.view;
        if (view.marker == null) {
            view.marker = map.addMarker(MarkerIconFactory.createInfoWindowOptions(view.markerInfo, location));
            // A marker made now starts at the location's position, so the pending move (0x40) is
            // already done.
            location.pendingViewFlags &= ~0x40;
        } else {
            moveMarker(location);
        }
        // Flag 2: an alpha asked for while there was no marker.
        if (view.hasPendingFlag(2)) {
            view.applyAlpha(view.pendingAlpha);
        }
        view.applyVisibility(true);
        // 256 wins over 128 when both are set; both are cleared after.
        if (view.hasPendingFlag(256)) {
            view.refreshVisibility();
        } else if (view.hasPendingFlag(128)) {
            view.resetVisibility();
        }
        view.removePendingFlags(256 | 128);
    }

    private void moveMarkers(List<MPLocation> locations) {
        for (MPLocation location : locations) {
            MPLocation shown = shownLocations.get(location.getId());
            // Moves only markers this control shows through the same view; the others follow at
            // the next refresh.
            if (shown != null && location.view != null && location.view == shown.view && location.view.marker != null) {
                // The newer object replaces the old one under the same id; they share the view.
                shownLocations.put(location.getId(), location);
                moveMarker(location);
            }
        }
    }

    /**
     * Moves the marker of a location that moved (MPLocation's held geometry change, 0x40), over
     * the duration the move was given.
     */
    private static void moveMarker(MPLocation location) {
        if ((location.pendingViewFlags & 0x40) != 0) {
            // Cleared before the move, so a later call doesn't move it again.
            location.pendingViewFlags &= ~0x40;
            Marker marker = location.view.marker;
            LatLng position = location.getLatLng();
            // A duration of 0 or less jumps without animation.
            if (location.animationDuration > 0) {
                MarkerAnimator.animateMarker(marker, position, location.animationDuration);
            } else {
                marker.setPosition(position);
            }
        }
    }

    /**
     * Shows the position as a marker with the default marker icon while it is on the floor shown
     * or has no floor; null, or a position on another floor, takes the marker off.
     */
    private void showPosition(PositionResult position) {
        // Kept even when not drawn, so selectFloor can show it on the right floor.
        this.position = position;
        // A position without a floor is shown on every floor.
        if (destroyed || position == null || (position.hasFloor() && position.getFloor() != floor)) {
            if (positionMarker != null) {
                positionMarker.remove();
                positionMarker = null;
            }
        } else if (positionMarker == null) {
            // The icon is made from the default rule once, when the marker is created; later
            // updates only move it.
            positionMarker = map.addMarker(new MarkerOptions().position(position.getPoint().getLatLng()).icon(
                    BitmapDescriptorFactory.fromBitmap(MarkerIconFactory.createLocationBitmap(displayRules.defaultRule, null, false))));
        } else {
            positionMarker.setPosition(position.getPoint().getLatLng());
        }
    }

    /**
     * Takes the markers of deleted locations off the map.
     */
    private void removeMarkers(List<MPLocation> locations) {
        for (MPLocation location : locations) {
            // Locations this control doesn't show are ignored.
            MPLocation shown = shownLocations.remove(location.getId());
            if (shown != null) {
                shown.detachView();
            }
        }
    }

    private void removeMarkers() {
        for (MPLocation location : shownLocations.values()) {
            location.detachView();
        }
        shownLocations = new HashMap<>();
        for (MPLocationCluster cluster : clusters) {
            cluster.detachView();
        }
        clusters = Collections.emptyList();
    }

    private void removeTiles() {
        if (tileOverlay != null) {
            tileOverlay.remove();
            tileOverlay = null;
        }
    }

    private void clear() {
        removeMarkers();
        removeTiles();
        // Forgetting the venue and the camera placement makes the next refresh pick the venue
        // again and move the camera to it.
        venue = null;
        cameraPlaced = false;
    }
}
