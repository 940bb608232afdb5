package com.quadarix.mapssdk;

public class MathUtil {

    public static final double EARTH_MEAN_RADIUS = 6371009;	//	In meters.
    public static final double EARTH_METERS_PR_LAT_DEGREE = 111195.08372419141;

    /**
     * Clamps to the range 0 to 100.
     */
    static byte clampByte(byte value) {
        return (value < 0) ? 0 : (value > 100) ? 100 : value;
    }

    static double clampUnit(double v) {
        return (v < 0) ? 0 : (v > 1) ? 1 : v;
    }

    /**
     * For inputs in 0 to 1 as haversine values; outside that range the square roots give NaN.
     */
    static double overlapMeasure(double arg0, double arg1) {
        final double prod0 = Math.sqrt(arg0 * (1.0 - arg0));
        final double prod1 = Math.sqrt(arg1 * (1.0 - arg1));
        return 2.0 * (prod0 + prod1 - 2.0 * (prod0 * arg1 + prod1 * arg0));
    }

    //	The "Smallest central angle" version of the "Haversine formula".
    //	in:  radians.
    //	out:	(unit)	=>	reflects angle in radians.
    //			(meter)	=>	distance in meters.
    static double haversine(double latRadianFrom, double latRadianTo, double lngRadianDist) {
        final double t0 = haversin(latRadianFrom - latRadianTo);
        final double t1 = haversin(lngRadianDist) * Math.cos(latRadianFrom) * Math.cos(latRadianTo);
        return (t0 + t1);
    }

    // True when (x, y) lies inside a width x height area, at least margin away from every edge
    static final boolean isWithinBounds(int x, int y, int width, int height, int margin) {
        return x >= margin && x <= width - margin && y >= margin && y <= height - margin;
    }

    //	See also:	Floating-point modulo.
    static double normalizeAngle(double arg) {
        final double PI_2 = 2.0 * Math.PI;
        if (arg < -Math.PI || arg >= Math.PI) {
            arg = arg - (-Math.PI);
            final double mod = arg % PI_2; //	Will return neg.nums when "arg" is neg.num.;
            arg = (mod + PI_2) % PI_2; //	Will in turn always return pos.nums.;
            arg = arg + (-Math.PI);
        }
        return arg;
    }

    //	Ref.:	"Mercator projection"
    //	The function is the "Inverse Gudermannian function".
    //	in, out:	(rad).
    static double mercatorY(double phi) {
        // Diverges at the poles, where phi is plus or minus pi/2.
        return Math.log(Math.tan(0.5 * phi + 0.25 * Math.PI));
    }

    static double inverseMercatorY(double lat) {
        return 2.0 * Math.atan(Math.exp(lat)) - (Math.PI / 2.0);
    }

    static double haversin(double arg) {
        return Math.sin(arg * 0.5) * Math.sin(arg * 0.5);
    }

    static double inverseHaversin(double arg) {
        return 2.0 * Math.asin(Math.sqrt(arg));
    }

    static double haversinComplement(double arg) {
        return 2.0 * Math.sqrt(arg * (1.0 - arg));
    }

    /**
     * Gets the distance from a point to a line
     *
     * @param l1, Start point of the line
     * @param l2, End point of the line
     * @param p, Point of origin, from which to calculate the distance to the line
     *
     * @return The distance between the point and the line in meters
     */
    public static double getDistanceToLine(Point l1, Point l2, Point p) {

        double x = p.getLat();
        double y = p.getLng();
        double x1 = l1.getLat();
        double y1 = l1.getLng();
        double x2 = l2.getLat();
        double y2 = l2.getLng();

        double A = x - x1;
        double B = y - y1;
        double C = x2 - x1;
        double D = y2 - y1;

        double dot = A * C + B * D;
        double len_sq = C * C + D * D;
        double param;

        if (len_sq != 0) {
            param = dot / len_sq; // [in]
        } else {
            // A zero-length line makes the distance that to l1.
            param = 0; // [in]
        }

        double xx, yy;

        if (param <= 0) {
            xx = x1;
            yy = y1;
        }
        else if (param > 1) {
            xx = x2;
            yy = y2;
        } else {
            xx = x1 + param * C;
            yy = y1 + param * D;
        }

        double dx = x - xx;
        double dy = y - yy;
        return Math.sqrt(dx * dx + dy * dy) * EARTH_METERS_PR_LAT_DEGREE; // [ m ]
    }

    static double halfAngleTerm(double sinForArctan) {
        final double sin2 = sinForArctan * sinForArctan;
        return 0.5 * (sin2 / (1.0 + Math.sqrt(1.0 - sin2)));
    }
}
