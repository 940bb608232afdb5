/*
 * Immutable anchor and bounds of a location: the engine's query keeps locations whose bounds
 * overlap the extent and sorts them by distance to the anchor.
 */
package com.quadarix.mapssdk;

import androidx.annotation.Keep;

@Keep
final class MIGeometry
{
    final MICoordinate anchor;
    final MICoordinateBounds bounds;

    public MIGeometry(MICoordinate anchor, MICoordinateBounds bounds)
    {
        this.anchor = anchor;
        this.bounds = bounds;
    }

    @Override
    public String toString()
    {
        return "MIGeometry{" +
                "anchor=" + anchor +
                ",bounds=" + bounds +
                '}';
    }
}
