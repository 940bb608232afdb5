package com.quadarix.mapssdk;

import androidx.annotation.Keep;

import java.util.ArrayList;

/**
 * A cluster found by the clustering engine: the indices of its markers in the caller's list,
 * where the cluster marker goes and its screen rectangle.
 */
@Keep
final class MILocationCluster
{
    /**
     * Indices into the caller's item list (MILocationDisplayMetadata.index), not location ids; the
     * engine makes clusters of two or more only.
     */
    final ArrayList<Integer> clusteredObjects;
    final MICoordinate coordinate;
    final MIRect clusterRect;

    public MILocationCluster(ArrayList<Integer> clusteredObjects, MICoordinate coordinate, MIRect clusterRect)
    {
        this.clusteredObjects = clusteredObjects;
        this.coordinate = coordinate;
        this.clusterRect = clusterRect;
    }

    public ArrayList<Integer> getClusteredObjects()
    {
        return clusteredObjects;
    }
}
