/*
 * Checks that MercatorProjection maps latitude and longitude onto a unit square. Longitude 180° W
 * gives x 0 and the northern limit near 85.0511° gives y 0, so (0, 0) lands at the centre.
 */
package com.quadarix.mapssdk;

import static org.junit.Assert.assertEquals;

import com.google.android.gms.maps.model.LatLng;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MercatorProjectionTest {

    @Test
    public void projectsToUnitWebMercator() {
        MercatorProjection projection = new MercatorProjection();
        ProjectedPoint centre = projection.project(new LatLng(0, 0));
        assertEquals(0.5, centre.x, 1e-12);
        assertEquals(0.5, centre.y, 1e-12);
        ProjectedPoint northWest = projection.project(new LatLng(85.0511287798, -180));
        assertEquals(0, northWest.x, 1e-9);
        assertEquals(0, northWest.y, 1e-9);
        ProjectedPoint p = projection.project(new LatLng(-45, 90));
        assertEquals(0.75, p.x, 1e-12);
        // For 45° S this is 0.5 + ln(tan(3π/8)) / 2π, which is above 0.5, so southern points get y
        // values past the centre.
        assertEquals(0.5 + Math.log(Math.tan(Math.PI * 3 / 8)) / (2 * Math.PI), p.y, 1e-12);
    }
}
