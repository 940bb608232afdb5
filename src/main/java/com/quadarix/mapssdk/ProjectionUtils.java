package com.quadarix.mapssdk;

import com.google.android.gms.maps.model.LatLng;

/**
 * Projections of points onto graph edges.
 */
final class ProjectionUtils {

    private ProjectionUtils() {
    }

    /**
     * The point of the segment a-b closest to p, on a local plane where a degree of longitude is
     * cos(latitude) of a degree of latitude.
     */
    static LatLng projectOntoEdge(LatLng p, LatLng a, LatLng b) {
        // The scale is taken at p's latitude for the whole edge.
        double scale = Math.cos(Math.toRadians(p.latitude));
        double dx = (b.longitude - a.longitude) * scale;
        double dy = b.latitude - a.latitude;
        double lengthSquared = dx * dx + dy * dy;
        // A zero-length edge projects every point onto a.
        if (lengthSquared == 0) {
            return a;
        }
        double t = ((p.longitude - a.longitude) * scale * dx + (p.latitude - a.latitude) * dy) / lengthSquared;
        // Clamping keeps the result on the segment: t = 1.4 yields b, t = -0.2 yields a.
        t = Math.max(0, Math.min(1, t));
        // Interpolated in plain degrees; the scale only shapes t.
        return new LatLng(a.latitude + t * (b.latitude - a.latitude), a.longitude + t * (b.longitude - a.longitude));
    }
}
