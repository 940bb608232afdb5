package com.quadarix.mapssdk;

import androidx.annotation.Keep;

/**
 * A rectangle on the screen, in pixels: its left and top edges and its size.
 */
@Keep
final class MIRect
{
    /**
     * Left edge; the right edge is x + width, e.g. 10 + 30 = 40.
     */
    final float x;
    final float y;
    final float width;
    final float height;

    public MIRect(float x, float y, float width, float height)
    {
        this.x = x;
        this.y = y;
        this.width = width;
        this.height = height;
    }
}
