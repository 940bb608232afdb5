/*
 * Checks the geometry helpers that the map code relies on. MapExtend is tested for its area, for
 * whether a LatLng, Point or MPLocation lies inside it, and for its conversion back to
 * LatLngBounds and to a URL string. MathUtil is tested for the distance from a point to a segment,
 * and a small square polygon at high latitude must get its point at its centre. Each test builds
 * its inputs directly, and Robolectric runs them so that the Android and map model classes load.
 */
package com.quadarix.mapssdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class GeoTest {

    @Test
    public void aMapExtendHoldsWhatLiesOnOrWithinItsEdges() {
        // The corners differ by 0.001 degrees of latitude and 0.002 of longitude at 55.7 N, and
        // the area is allowed 10 square metres of slack.
        MapExtend extend = new MapExtend(new LatLngBounds(new LatLng(55.7, 12.5), new LatLng(55.701, 12.502)));
        // 111.2 m north to south by 125.3 m east to west
        assertEquals(13935, extend.area(), 10);
        // An extent whose corners coincide reports an area of 0.001, not zero.
        assertEquals(0.001, new MapExtend(55.7, 12.5, 55.7, 12.5).area(), 1e-6);

        // Edges count as inside: latitude 55.701 is exactly the north edge, while 55.7011 is
        // beyond it.
        assertTrue(extend.isInside(new LatLng(55.701, 12.5)));
        assertFalse(extend.isInside(new LatLng(55.7011, 12.501)));
        // The same holds on the east edge at longitude 12.502, and 12.5021 is just past it.
        assertTrue(extend.isInside(new Point(55.7005, 12.502)));
        assertFalse(extend.isInside(new Point(55.7005, 12.5021)));
        // An MPLocation is judged by its position. The second one, at 55.6999, lies just south of
        // the south edge.
        assertTrue(extend.isInside(new MPLocation.Builder("in").setPosition(55.7005, 12.501).build()));
        assertFalse(extend.isInside(new MPLocation.Builder("out").setPosition(55.6999, 12.501).build()));

        LatLngBounds bounds = extend.toLatLngBounds();
        assertEquals(55.7, bounds.southwest.latitude, 0);
        assertEquals(12.502, bounds.northeast.longitude, 0);
        // The order is south, west, north, east, each with ten decimals.
        assertEquals("55.7000000000,12.5000000000,55.7010000000,12.5020000000", extend.toUrlValue());
    }

    @Test
    public void theDistanceToALineIsToItsNearestPoint() {
        Point start = new Point(0, 10);
        Point end = new Point(0.002, 10);
        assertEquals(0, MathUtil.getDistanceToLine(start, end, new Point(0.001, 10)), 1e-6);
        // At latitude 0 one thousandth of a degree of longitude is about 111.195 m. The point sits
        // that far east of the segment's midpoint, so this is the perpendicular distance.
        assertEquals(111.195, MathUtil.getDistanceToLine(start, end, new Point(0.001, 10.001)), 0.001);
        // Past an end the distance is to that end
        assertEquals(111.195 * Math.sqrt(2), MathUtil.getDistanceToLine(start, end, new Point(0.003, 10.001)), 0.001);
    }

    @Test
    public void aSmallRoomFarFromTheEquatorHasItsPointAtItsCentre() {
        // 2 m by 2 m at 60.39 N, 5.32 E
        double north = 2 / MathUtil.EARTH_METERS_PR_LAT_DEGREE;
        // Dividing by the cosine of the latitude makes the square 2 m wide east to west as well.
        // At 60.39 N that cosine is about 0.49, so the longitude span is about twice the latitude
        // span.
        double east = north / Math.cos(Math.toRadians(60.39));
        PolygonGeometry room = new PolygonGeometry();
        // The coordinates follow GeoJSON order, longitude then latitude, and the ring is closed by
        // repeating its first vertex. Point, below, takes latitude first.
        room.coordinates = new double[][][]{{{5.32, 60.39}, {5.32 + east, 60.39}, {5.32 + east, 60.39 + north},
                {5.32, 60.39 + north}, {5.32, 60.39}}};
        Point point = new MPLocation.Builder("small").setGeometry(room).build().getPoint();
        // Half a metre is the tolerance on a 2 m room, so the point must fall near the true
        // centre.
        assertEquals(0, point.distanceTo(new Point(60.39 + north / 2, 5.32 + east / 2)), 0.5);
    }
}
