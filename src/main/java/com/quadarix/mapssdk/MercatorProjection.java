/*
 * Projects latitude/longitude to normalized Web Mercator coordinates, x and y in 0..1, with y
 * growing southward, then multiplies by scale factors fixed at 1.
 */
package com.quadarix.mapssdk;

import com.google.android.gms.maps.model.LatLng;

final class MercatorProjection
{
    final double scaleX;
    final double scaleY;

    MercatorProjection()
    {
        scaleX = 1.0;
        scaleY = 1.0;
    }

    final ProjectedPoint project(LatLng latLng)
    {
        double x = 0.5 + latLng.longitude / 360;
        // Example: latitude 0 gives log(1) = 0, so y = 0.5; longitude 180 gives x = 1.
        double y = 0.5 + 0.5 * Math.log((1. + Math.sin(Math.toRadians(latLng.latitude))) / (1. - Math.sin(Math.toRadians(latLng.latitude)))) / -(2. * Math.PI);

        return new ProjectedPoint(x * scaleX, y * scaleX);
    }
}
