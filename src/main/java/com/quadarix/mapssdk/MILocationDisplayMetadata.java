package com.quadarix.mapssdk;

import androidx.annotation.Keep;

/**
 * What the clustering engine knows of one marker: its index in the caller's list, where it is
 * on the screen, the cluster id of its display rule, its rank, its screen rectangle, its alpha
 * and its coordinate.
 */
@Keep
final class MILocationDisplayMetadata
{
    /**
     * index is what MILocationCluster.clusteredObjects reports back.
     */
    final int index;
    final MIPoint screenPosition;
    final String clusterId;
    /**
     * A higher rank leads a cluster; ties keep list order.
     */
    final int displayRank;
    final MIRect rect;
    final float alpha;
    final MICoordinate coordinate;

    public MILocationDisplayMetadata(int index, MIPoint screenPosition, String clusterId, int displayRank, MIRect rect, float alpha, MICoordinate coordinate)
    {
        this.index = index;
        this.screenPosition = screenPosition;
        this.clusterId = clusterId;
        this.displayRank = displayRank;
        this.rect = rect;
        this.alpha = alpha;
        this.coordinate = coordinate;
    }
}
