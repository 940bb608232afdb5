package com.quadarix.mapssdk;

/**
 * What the clustering engine asks its caller while it works.
 */
abstract class MILocationClusteringEngineDelegate
{
    public abstract boolean clusteringIsCancelled();

    /**
     * The cluster's screen size for a count of at least two members.
     */
    public abstract MISize sizeForClusterCount(int count, String clusterId);
}
