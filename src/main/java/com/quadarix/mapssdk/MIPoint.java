package com.quadarix.mapssdk;

import androidx.annotation.Keep;

/**
 * A point on the screen, in pixels.
 */
@Keep
final class MIPoint
{
    final float x;
    final float y;

    /**
     * Stored as given, with no range check; negatives are kept.
     */
    public MIPoint(float x, float y)
    {
        this.x = x;
        this.y = y;
    }
}
