package com.quadarix.mapssdk;

import java.util.List;

/**
 * Groups locations whose markers overlap on the map into clusters.
 */
public interface MPLocationClusteringEngine {

    /**
     * @param locations the locations shown on the map, each with its marker
     * @param excluded  a location that is never put in a cluster, or null
     * @param adapter   draws the cluster markers, or null for the default images
     * @return the clusters, or null when there are none
     */
    List<MPLocationCluster> computeClusters(List<MPLocation> locations, MPLocation excluded, MPLocationClusterImageAdapter adapter);

    void setCancelClustering(boolean cancelClustering);
}
