package com.quadarix.mapssdk;

/**
 * A point in unit Web Mercator space (see {@link MercatorProjection}).
 */
final class ProjectedPoint
{
    /**
     * Both fields are final, so a point never changes once made.
     */
    final double x;
    final double y;

    ProjectedPoint( double x, double y )
    {
        this.x = x;
        this.y = y;
    }
}
