/*
 * Slides a map marker from its current position to a target over a given time by moving latitude
 * and longitude in a straight line.
 */
package com.quadarix.mapssdk;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;

import com.google.android.gms.maps.model.LatLng;

final class MarkerAnimator {

    // marker animation
    static ValueAnimator latAnimator    = new ValueAnimator();
    static ValueAnimator lngAnimator    = new ValueAnimator();
    static float shortestDistance       = Float.MAX_VALUE;

    private static void updateAnimatedPosition(com.google.android.gms.maps.model.Marker marker, double latDiff, LatLng fromPos, double lngDiff,
                                               ValueAnimator animation)
    {
        float animatedFraction = animation.getAnimatedFraction();
        // The new position is the start plus the fraction times the difference. For example, at
        // fraction 0.5 a latitude moving from 10 toward 12 is 11.
        LatLng newPosition = new LatLng(animatedFraction * latDiff + fromPos.latitude, animatedFraction * lngDiff + fromPos.longitude);
        marker.setPosition(newPosition);
    }

    /**
     * The start and the differences are captured once, so each frame is worked out from the
     * position at the time of the call.
     */
    static void animateMarker(com.google.android.gms.maps.model.Marker marker, LatLng toPosition, long duration) {
        LatLng fromPosition = marker.getPosition();
        double lngDiff = toPosition.longitude - fromPosition.longitude;
        double latDiff = toPosition.latitude - fromPosition.latitude;

        // Runs a fraction from 0 to 1, and each call starts a new animator.
        ValueAnimator animator = new ObjectAnimator();
        animator.setFloatValues(0.0f, 1.0f);
        animator.addUpdateListener((ValueAnimator animation) -> updateAnimatedPosition(marker, latDiff, fromPosition, lngDiff, animation));
        animator.setDuration(duration);
        animator.start();
    }
}
