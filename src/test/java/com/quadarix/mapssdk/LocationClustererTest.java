/*
 * Tests clustering at two levels. One is the engine from ClusterEngineFactory, fed display
 * metadata with screen rects. The other is LocationClusterer, which works on MPLocations whose
 * views carry marker sizes and screen points. The helpers build items with fixed rect sizes, plus
 * a delegate that gives every cluster the same size and reports whether clustering is cancelled.
 */
package com.quadarix.mapssdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class LocationClustererTest {

    /**
     * Every item gets the same 50 by 20 rect at y 10 and differs only in x. Its coordinate's
     * longitude is offset by its index, so a cluster's coordinate shows which item led it.
     */
    private static MILocationDisplayMetadata item(int index, float x, String clusterId, int rank) {
        return new MILocationDisplayMetadata(index, new MIPoint(x, 10), clusterId, rank,
                new MIRect(x, 10, 50, 20), 1f, new MICoordinate(55.7, 12.5 + index));
    }

    /**
     * The cancelled flag is fixed when the delegate is made. Every cluster count gets a 30 by 30
     * size.
     */
    private static MILocationClusteringEngineDelegate sized(boolean cancelled) {
        return new MILocationClusteringEngineDelegate() {
            @Override
            public boolean clusteringIsCancelled() {
                return cancelled;
            }

            @Override
            public MISize sizeForClusterCount(int count, String clusterId) {
                return new MISize(30, 30);
            }
        };
    }

    @Test
    public void overlappingMarkersOfOneClusterIdGatherAroundTheHighestRank() {
        ArrayList<MILocationDisplayMetadata> items = new ArrayList<>(List.of(
                item(0, 0, "1", 0),
                item(3, 30, "1", 5),
                item(4, 70, "1", 0),
                item(5, 10, "2", 0),
                item(6, 300, "1", 0)));

        // The result is copied into an ArrayList so that it can be read by index.
        List<MILocationCluster> clusters = new ArrayList<>(ClusterEngineFactory.createEngine().computeClusters(items, sized(false)));

        // Index 3 outranks the others: it takes 0 and 4, which overlap it; 5 has another cluster id
        // and 6 is far away
        assertEquals(1, clusters.size());
        MILocationCluster cluster = clusters.get(0);
        // The leader, index 3, comes first, followed by the items it absorbed in input order.
        assertEquals(List.of(3, 0, 4), cluster.getClusteredObjects());
        // The cluster takes its coordinate from the leader: 12.5 + 3.
        assertEquals(12.5 + 3, cluster.coordinate.lng, 0);
        // This fits a rect of the delegate's width 30 centred on the leader's x of 30: 30 − 30 / 2
        // = 15.
        assertEquals(15, cluster.clusterRect.x, 0);
        assertEquals(30, cluster.clusterRect.width, 0);

        // With the same items, a delegate that reports cancellation yields an empty result.
        assertTrue(ClusterEngineFactory.createEngine().computeClusters(items, sized(true)).isEmpty());
    }

    /**
     * Builds a location whose view already has a default display rule, a 40 by 40 marker and a
     * screen point at (x, 100). The test then attaches the view to the location.
     */
    private static MPLocation shownAt(String id, int x) {
        MPLocation location = new MPLocation.Builder(id).setPosition(55.7, 12.5).build();
        LocationView view = new LocationView(location);
        view.displayRule = new LocationDisplayRule.Builder("rule").build();
        view.markerInfo = new LocationMarker(1);
        view.markerInfo.width = 40;
        view.markerInfo.height = 40;
        view.screenPoint = new android.graphics.Point(x, 100);
        location.attachView(view);
        return location;
    }

    @Test
    public void aClusterWithoutAnImageLeavesItsLocationsApart() {
        MPLocationClusterImageAdapter noImage = new MPLocationClusterImageAdapter() {
            @Override
            public Bitmap getImage(String clusterId, List<MPLocation> locations, ImageSize size) {
                return null;
            }

            @Override
            public ImageSize getImageSize(String clusterId, int count) {
                return new ImageSize(40, 40);
            }
        };

        // The clusterer is given a lambda that returns null for every type.
        LocationClusterer clusterer = new LocationClusterer(type -> null);

        // The two markers, 10 px apart, overlap, but the adapter gives no image. computeClusters
        // then returns null rather than a cluster.
        assertNull(clusterer.computeClusters(List.of(shownAt("a", 0), shownAt("b", 10)), null, noImage));
    }

    @Test
    public void aNullEntryIsSkippedWhenALocationIsKeptOut() {
        MPLocation kept = shownAt("c", 200);
        LocationClusterer clusterer = new LocationClusterer(type -> null);

        // A null entry between the locations is tolerated. The location passed as the second
        // argument is the one kept out, and with no image adapter the result is null.
        assertNull(clusterer.computeClusters(Arrays.asList(shownAt("a", 0), null, kept), kept, null));
    }
}
