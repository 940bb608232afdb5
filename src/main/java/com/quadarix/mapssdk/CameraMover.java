/*
 * Moves or animates a map camera onto a point, keeping the current tilt and bearing and using the
 * given zoom or the current one.
 */
package com.quadarix.mapssdk;

import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.CameraPosition;

final class CameraMover {

    static void moveCamera(GoogleMap map, CameraPosition cp, Point pos,
                           boolean animate, float zoom, int duration,
                           GoogleMap.CancelableCallback onFinishListener)
    {
        // If the map, the camera position or the point is null, nothing happens and the callback
        // is not run.
        if(map == null || cp == null || pos == null) {
            return;
        }

        CameraUpdate moveTo = CameraUpdateFactory.newCameraPosition(new CameraPosition.Builder()
                .target(pos.getLatLng())
                .zoom(zoom > 0 ? zoom : cp.zoom)  // If 'zoom' is not positive, fallback to same as present
                .tilt(cp.tilt)
                .bearing(cp.bearing)
                .build());

        if (animate) {
            // A duration of 0 uses the map's default animation time.
            if (duration == 0) {
                map.animateCamera(moveTo, onFinishListener);
            } else {
                map.animateCamera(moveTo, duration, onFinishListener);
            }
        }
        else {
            map.moveCamera(moveTo);
            // Without animation the callback runs at once, so onFinishListener must not be null
            // here.
            onFinishListener.onFinish();
        }
    }
}
