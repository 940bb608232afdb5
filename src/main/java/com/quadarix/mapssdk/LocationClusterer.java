/*
 * Turns a list of map locations into cluster markers using a clustering engine. computeClusters
 * converts each drawable location into screen-space metadata keyed by its position in the list. It
 * then runs the engine, which blocks and queries the delegate for cancellation and for the pixel
 * size of a cluster with a given count. toLocationCluster maps each engine cluster's member
 * indices back into the same list and builds a new location with its own display rule, view and
 * image. The current image adapter, the stored location list and the cancel flag are instance
 * state that both steps and the delegate read.
 */
package com.quadarix.mapssdk;

import android.graphics.Bitmap;

import com.google.android.gms.maps.model.LatLng;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

class LocationClusterer implements MPLocationClusteringEngine {

    static final String TAG = "bc";

    static {
        // Loaded in the static initializer, so the library is present before any constructor
        // creates the engine.
        NativeLibraryLoader.loadLibrary("micommon");
    }

    /**
     * Clustering engine implementation
     */
    private MILocationClusteringEngine engine;

    /**
     * Default cluster icon box: 32 dp square, converted to pixels once when the class loads; the
     * default adapter scales the first location's icon to it.
     */
    static ImageSize defaultClusterSize = new ImageSize(DensityHelper.dpToPx(32), DensityHelper.dpToPx(32));

    /**
     * ClusteringEngine delegate to fetch synchronous information.
     */
    MILocationClusteringEngineDelegate delegate;

    /**
     * Image adapter to retrieve image + size for any given cluster.
     * This will be per API request
     */
    MPLocationClusterImageAdapter imageAdapter;

    /**
     * Fallback adapter built in the constructor; computeClusters switches back to it whenever it
     * is called with a null adapter.
     */
    MPLocationClusterImageAdapter defaultImageAdapter;

    /**
     * List of items that will be clustered
     */
    private List<MPLocation> locations;

    /**
     * Flag to know if the worker is clustering.
     */
    boolean clustering;

    /**
     * Flag to know if this request has been cancelled
     */
    volatile boolean cancelled = false;

    /**
     * Supplies the display rule for a location type to the default image adapter.
     */
    MarkerRuleSource ruleSource;

    /**
     * Shared by every instance: no core threads, an unbounded queue, and idle workers end 10 ms
     * after the queue drains.
     */
    private static final ThreadPoolExecutor executor = new ThreadPoolExecutor(0, ThreadPoolConfig.getMaxPoolSize(),
            10L, TimeUnit.MILLISECONDS,
            new LinkedBlockingQueue<Runnable>() ) ;


    /**
     * Builds the default adapter, the engine delegate and the engine; the delegate reads this
     * instance's cancelled flag and current imageAdapter at call time, so later changes to either
     * take effect on the engine's next query.
     */
    LocationClusterer( MarkerRuleSource ruleSource ) {
        if( defaultImageAdapter == null ) {
            defaultImageAdapter = new MPLocationClusterImageAdapter() {
                @Override
                public Bitmap getImage(String clusterId, List<MPLocation> locations, ImageSize clusterSize) {

                    // Only the first location's type picks the icon; a null first entry, a missing
                    // rule or a failed icon each return null.
                    MPLocation loc = locations.get(0);
                    if ( loc == null )
                        return null;

                    String type = loc.getType();
                    LocationDisplayRule rule = LocationClusterer.this.ruleSource.getRuleForType(type);

                    if ( rule == null )
                        return null;

                    Bitmap iconBitmap = MarkerIconFactory.createLocationBitmap( rule, null, false);
                    if ( iconBitmap == null )
                        return null;

                    int w = iconBitmap.getWidth();
                    int h = iconBitmap.getHeight();

                    ImageSize defaultSize = defaultClusterSize;
                    // Scales to the fixed default box whatever clusterSize was passed, then hands
                    // the icon and the location count to ClusterImages.
                    iconBitmap = MarkerIconFactory.scaleBitmap( iconBitmap, w, h, defaultSize.width, defaultSize.height, false);

                    return ClusterImages.createClusterImage( iconBitmap, locations.size() );
                }

                @Override
                public ImageSize getImageSize(String clusterId, int count) {
                    // Every cluster is a 20 dp square whatever the count, e.g. density 2.0 gives
                    // 40 x 40 px and density 1.5 gives 30 x 30 px.
                    float density = DensityHelper.getDensity();
                    int d = (int)(density * 20);
                    return ClusterImages.createImageSize(d, d);
                }
            };
        }

        imageAdapter = defaultImageAdapter;

        this.ruleSource = ruleSource;

        delegate = new MILocationClusteringEngineDelegate() {

            @Override
            public boolean clusteringIsCancelled() {
                // Polled by the engine while computeClusters runs; the field is volatile so a
                // write from setCancelClustering on another thread is seen here.
                return cancelled;
            }

            @Override
            public MISize sizeForClusterCount(int count, String clusterId) {
                ImageSize size = imageAdapter.getImageSize(clusterId, count);
                // Only when both dimensions are negative is the size replaced by 0 x 0; a single
                // negative dimension goes to the engine as is.
                if ( size.width < 0 && size.height < 0 )
                    size = new ImageSize( 0, 0 );

                return new MISize( size.width, size.height );
            }
        };

        engine = ClusterEngineFactory.createEngine();
    }


    /**
     * Extract clustered items from the engine's input
     *
     * @param cluster the MICluster to convert to an Android LocationCluster
     */
    private MPLocationCluster toLocationCluster(final MILocationCluster cluster) {
        // Engine indices are positions in the list given to computeClusters, null or skipped
        // entries included, because ix advances for every entry there.
        if(cluster == null) {
            return null;
        }

        List<MPLocation> clusteredLocations = new ArrayList<>();
        for(int i : cluster.getClusteredObjects()) {
            clusteredLocations.add(locations.get(i));
        }

        // A cluster with no members returns null and is dropped from the result.
        if(clusteredLocations.size() == 0){
            return null;
        }

        // All locations in the cluster is given the same displayrule (from the first location in the list)
        // so just grab the first one
        MPLocation locInCluster = clusteredLocations.get(0);

        LocationView layerView = locInCluster.view;
        LocationDisplayRule rule = layerView.getEffectiveRule();

        // Each cluster gets a fresh random name, so its id and its hashCode-derived index differ
        // on every clustering pass, even for the same members.
        String name = UUID.randomUUID().toString();
        int locationIx = name.hashCode();

        MPLocation.Builder builder = new MPLocation.Builder(name);
        builder.setPosition(new LatLng(cluster.coordinate.lat, cluster.coordinate.lng))
                .setType(locInCluster.getType())
                .setFloor(locInCluster.getFloor())
                .setFloorName(locInCluster.getFloorName())
                .setVenue(locInCluster.getVenue())
                .setBuilding(locInCluster.getBuilding());

        // The first location's rule supplies the cluster id, which the image adapter receives as a
        // string, e.g. 7 becomes "7".
        int clusterId = rule.clusterId;

        MPLocationCluster out = new MPLocationCluster(builder, locationIx, cluster, clusteredLocations);

        // Taken from the engine's cluster rectangle and truncated to whole pixels; the default
        // adapter ignores it and uses defaultClusterSize.
        ImageSize clusterSize = new ImageSize((int) cluster.clusterRect.width, (int) cluster.clusterRect.height);
        Bitmap image = imageAdapter.getImage(String.valueOf(clusterId), clusteredLocations, clusterSize);
        // Without an image there is no cluster marker to draw: the locations stay apart
        if (image == null) {
            return null;
        }

        // The cluster's own rule copies the cluster id, display rank and zoom range from the first
        // location's rule, shows only the generated image at its pixel size and hides the label.
        LocationDisplayRule.Builder ruleBuilder = new LocationDisplayRule.Builder("clusterDR");
        ruleBuilder.setLocationClusterId(rule.clusterId)
                .setDisplayRank(rule.displayRank)
                .setZoomLevelOn(rule.zoomLevelOn)
                .setZoomLevelOff(rule.zoomLevelOff)
                .setBitmapIcon(image, image.getWidth(), image.getHeight())
                .setShowLabel(false)
                .setShowIcon(true);

        LocationDisplayRule clusterRule = ruleBuilder.build();
        clusterRule.iconIndex = RuleSet.nextRuleId();

        clustering = false;

        LocationView view = new LocationView(out);
        view.updateRuleForName(clusterRule, name);
        out.attachView(view);
        // Alpha uses a 0 to 100 scale, which computeClusters reads as 100 * 0.01 = 1.0, fully
        // opaque.
        view.setAlpha((byte)100);
        view.setStateFlag(true);

        // Hidden info-window options are built here, and the cluster bitmap is stored on the same
        // markerInfo.
        view.markerInfo.markerOptions = MarkerIconFactory.createInfoWindowOptions( view.markerInfo, out );
        view.markerInfo.bitmap = image;
        view.addPendingFlags( 16 );

        return out;
    }


    /**
     * Apply the locations to the clustering engine to begin clustering algorithm.
     * Will block until clustering is done.
     *
     * @param locations The list of locations to cluster
     * @param imageAdapter The image adapter to convert a cluster into an image
     * @return a list of MPLocationCluster items from the algorithm, or null when there are none.
     */
    @Override
    public List<MPLocationCluster> computeClusters(List<MPLocation> locations, MPLocation excluded, MPLocationClusterImageAdapter imageAdapter ) {
        // Null or empty input returns null, not an empty list, and leaves the stored list and
        // adapter untouched.
        if (locations == null || locations.isEmpty()) {
            return null;
        }

        this.locations = locations;

        // A non-null adapter replaces the current one and stays until a call passes null, which
        // restores defaultImageAdapter.
        if ( imageAdapter != null && this.imageAdapter != imageAdapter )
            this.imageAdapter = imageAdapter;
        else if ( imageAdapter == null && this.imageAdapter != defaultImageAdapter )
            this.imageAdapter = defaultImageAdapter;

        ArrayList<MILocationDisplayMetadata> microLocations = new ArrayList<>();

        // ix counts every entry, including those without metadata, so it always equals the entry's
        // position in locations; toLocationCluster relies on this when it calls locations.get(i).
        int ix = 0;
        for (final MPLocation loc : this.locations ) {
            // Only the excluded location, matched by locationIndex, is made unclusterable; a null
            // excluded argument leaves every location clusterable.
            boolean clusterable = excluded == null || loc == null || loc.locationIndex != excluded.locationIndex;

            final MILocationDisplayMetadata metadata;

            LocationView view;
            LocationMarker markerInfo;
            LocationDisplayRule rule;
            // An entry is skipped when the location, its view, the view's marker or its effective
            // rule is missing; the assignments inside the condition capture each of them for use
            // below.
            if (loc == null ||
                ( view = loc.view ) == null ||
                ( markerInfo = view.markerInfo ) == null ||
                ( rule = view.getEffectiveRule() ) == null )
            {
                metadata = null;
            }
            else {

                // The engine works in screen space: a point at the view's screen position and a
                // rectangle starting there with the marker's pixel width and height.
                final MIPoint coord = new MIPoint( view.screenPoint.x, view.screenPoint.y );
                final float w = markerInfo.width, h = markerInfo.height;
                // The view's alpha is on a 0 to 100 scale, e.g. 50 becomes 0.5.
                final float alpha = view.alpha * 0.01f;

                final LatLng p = loc.getPoint().getLatLng();

                String clusterId;
                int displayRank;
                if ( clusterable ) {
                    clusterId = "" + rule.clusterId;
                    displayRank = rule.displayRank;
                }
                else {
                    // A random id that matches no other location's cluster id, while clusterable
                    // locations use their rule's id; the rank is set to Integer.MAX_VALUE.
                    clusterId = UUID.randomUUID().toString();
                    displayRank = Integer.MAX_VALUE;
                }

                metadata = new MILocationDisplayMetadata( ix, coord, clusterId, displayRank, new MIRect(coord.x, coord.y, w, h), alpha, new MICoordinate(p.latitude, p.longitude) );
            }

            if (metadata != null) {
                microLocations.add(metadata);
            }

            ix++;
        }

        // assign the clusters
        final Collection<MILocationCluster> externalClusters = engine.computeClusters(
                microLocations, this.delegate);

        // iterate over the clusters and translate them to micro locations
        List<MPLocationCluster> clusters = null;

        // The engine call above blocks until clustering finishes or the delegate reports
        // cancellation; each returned cluster is converted, and clusters that come back null
        // (empty or without an image) are dropped.
        for (MILocationCluster candidate : externalClusters) {
            MPLocationCluster cluster = toLocationCluster(candidate);

            if (cluster != null) {
                if ( clusters == null )
                    clusters = new ArrayList<>();

                clusters.add( cluster);
            }
        }

        // Null when no cluster survived conversion, never an empty list.
        return clusters;
    }

    @Override
    public void setCancelClustering(boolean cancelClustering) {
        // Stays in effect for later calls until reset with false, because computeClusters never
        // clears it.
        this.cancelled = cancelClustering;
    }
}
