/*
 * Holds one position fix: a point plus an optional accuracy, bearing and floor, with the provider
 * and platform location it came from. Each optional value has a flag, and the constructors and
 * setters always set a value together with its flag. The has-methods read those flags, so callers
 * can tell a value that was given from a zero default. Setting a floor also writes it into the
 * point's Z when a point is present.
 */
package com.quadarix.mapssdk;

import java.util.Locale;

public class MPPositionResult implements PositionResult
{
    /**
     * No constructor sets the provider, so it stays null until setProvider is called.
     */
    private PositionProvider provider;

    //region Members
    private final Point point;
    /**
     * Each flag records whether its value was given; a value of 0 with its flag false means
     * unknown, not zero.
     */
    private boolean bearingSet;
    private boolean accuracySet;
    private boolean floorSet;
    private float bearing;
    private float accuracy;
    private int floor;
    private android.location.Location androidLocation;
    //endregion

    //region Constructors
    public MPPositionResult()
    {
        // Without a point, getPoint returns null and setFloor leaves Z alone.
        point = null;
        bearingSet = false;
        accuracySet = false;
        floorSet = false;
        bearing = 0.0f;
        accuracy = 0.0f;

        floor = 0;
        androidLocation = null;
    }

    public MPPositionResult(Point point)
    {
        this.point = point;

        bearingSet = false;
        accuracySet = false;
        floorSet = false;
        bearing = 0.0f;
        accuracy = 0.0f;

        floor = 0;
        androidLocation = null;
    }

    public MPPositionResult(Point point, float accuracy)
    {
        // Chains to the point constructor for all defaults, then marks only accuracy as set.
        this(point);
        this.accuracy = accuracy;
        this.accuracySet = true;
    }

    public MPPositionResult(Point point, float accuracy, float bearing)
    {
        this(point);
        this.accuracy = accuracy;

        this.bearing = bearing;
        this.bearingSet = true;
        this.accuracySet = true;
    }

    public MPPositionResult(Point point, float accuracy, float bearing, int floor)
    {
        this(point);
        // Needs a non-null point, because the floor is written into its Z before any other field
        // is set.
        this.point.setZ(floor);

        this.floor = floor;

        this.accuracy = accuracy;
        this.bearing = bearing;

        this.floorSet = true;
        this.bearingSet = true;
        this.accuracySet = true;
    }
    //endregion

    //region Interface Methods
    @Override
    public float getAccuracy()
    {
        return accuracy;
    }

    @Override
    public android.location.Location getAndroidLocation() { return androidLocation; }

    @Override
    public float getBearing()
    {
        return bearing;
    }

    @Override
    public int getFloor()
    {
        return floor;
    }

    @Override
    public Point getPoint()
    {
        return point;
    }

    @Override
    public PositionProvider getProvider() {
        return provider;
    }

    @Override
    public boolean hasAccuracy()
    {
        return accuracySet;
    }

    @Override
    public boolean hasBearing()
    {
        return bearingSet;
    }

    @Override
    public boolean hasFloor()
    {
        return floorSet;
    }

    @Override
    public void setAccuracy(float accuracy)
    {
        this.accuracy = accuracy;
        this.accuracySet = true;
    }

    @Override
    public void setAndroidLocation(android.location.Location androidLocation) { this.androidLocation = androidLocation; }

    @Override
    public void setBearing(float bearing)
    {
        this.bearing = bearing;
        this.bearingSet = true;
    }

    @Override
    public void setFloor(int floor)
    {
        // The point can be null after the no-argument constructor, so Z is only updated when a
        // point exists.
        if (this.point != null)
        {
            this.point.setZ(floor);
        }
        this.floor = floor;
        this.floorSet = true;
    }

    @Override
    public void setProvider(PositionProvider positionProvider) {
        this.provider = positionProvider;
    }

    @Override
    public String toString()
    {
        // Outside developer mode, the default Object string is returned and no position details
        // are printed.
        if (!dbglog.isDeveloperMode())
        {
            return super.toString();
        }

        StringBuilder sb = new StringBuilder(128);
        sb.append(getPoint());
        // Locale.ROOT keeps '.' as the decimal mark on every device, so an accuracy of 2.0 always
        // prints as "2.0".
        sb.append(String.format(Locale.ROOT, ", prob/accuracy: %.1f / %s / %s", getAccuracy(), getAndroidLocation(), getProvider()));
        return sb.toString();
    }
}
