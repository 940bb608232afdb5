package com.quadarix.mapssdk;

/**
 * A position that a PositionProvider reports: a point with, when known, its accuracy in metres,
 * bearing in degrees and floor.
 */
public interface PositionResult {
    /**
     * Accuracy, bearing and floor carry meaning only when hasAccuracy, hasBearing or hasFloor
     * return true.
     */
    float getAccuracy();

    android.location.Location getAndroidLocation();

    float getBearing();

    int getFloor();

    Point getPoint();

    PositionProvider getProvider();

    boolean hasAccuracy();

    boolean hasBearing();

    boolean hasFloor();

    void setAccuracy(float accuracy);

    void setAndroidLocation(android.location.Location androidLocation);

    void setBearing(float bearing);

    void setFloor(int floor);

    void setProvider(PositionProvider positionProvider);
}
