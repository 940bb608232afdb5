/*
 * Holds two final floats, width and height, set once by the constructor.
 */
package com.quadarix.mapssdk;

import androidx.annotation.Keep;

/**
 * A size in screen pixels.
 */
@Keep
final class MISize
{
    final float width;
    final float height;

    public MISize(float width, float height)
    {
        this.width = width;
        this.height = height;
    }
}
