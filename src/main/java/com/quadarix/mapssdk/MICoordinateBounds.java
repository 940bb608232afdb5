/*
 * Holds a coordinate box given by its northeast and southwest corners, with getters and a string
 * form; the constructor stores both references as passed, with no check of their order or of null.
 */
package com.quadarix.mapssdk;

import androidx.annotation.Keep;

@Keep
class MICoordinateBounds
{
    MICoordinate northeast;
    MICoordinate southwest;

    public MICoordinateBounds(MICoordinate northeast, MICoordinate southwest)
    {
        this.northeast = northeast;
        this.southwest = southwest;
    }

    public MICoordinate getNortheast()
    {
        return northeast;
    }

    public MICoordinate getSouthwest()
    {
        return southwest;
    }

    @Override
    public String toString()
    {
        return "MICoordinateBounds{" +
                "northeast=" + northeast +
                ",southwest=" + southwest +
                '}';
    }
}
