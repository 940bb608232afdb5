/*
 * An immutable latitude and longitude pair in degrees, kept by @Keep; toString prints both values.
 */
package com.quadarix.mapssdk;

import androidx.annotation.Keep;

@Keep
final class MICoordinate
{
    final double lat;
    final double lng;

    public MICoordinate(double lat, double lng)
    {
        this.lat = lat;
        this.lng = lng;
    }

    @Override
    public String toString()
    {
        return "MICoordinate{" +
                "lat=" + lat +
                ",lng=" + lng +
                '}';
    }
}
