/*
 * Settings for a custom icon, kept as a bitmask plus fields. Each setter picks one image source,
 * either a bitmap resource, a vector resource or a Bitmap, and setIcon clears any earlier source
 * together with its size. The two-argument setters then add a size. Tint and anchor survive a
 * change of source.
 */
package com.quadarix.mapssdk;

import android.graphics.Bitmap;

/**
 * A custom icon: a drawable resource (bitmap or vector) or a bitmap, with an optional size,
 * anchor and tint. The flags say which parts are set.
 */
class MPIconInfo {

    /**
     * Each flag is its own bit, so several can be set in flags at once.
     */
    static final int FLAG_BITMAP_DRAWABLE = 8;
    static final int FLAG_VECTOR_DRAWABLE = 16;
    static final int FLAG_SIZE = 32;
    static final int FLAG_BITMAP = 64;
    static final int FLAG_TINT = 128;

    /**
     * At most one of the three source bits is set at a time, because setIcon clears them all
     * before setting one.
     */
    int flags;
    Bitmap bitmap;
    int resourceId;
    int width;
    int height;
    int tintColor;
    float anchorU = 0.5f;
    float anchorV = 0.5f;

    MPIconInfo() {
    }

    MPIconInfo(MPIconInfo other) {
        // The copy shares the same Bitmap object; only the reference is assigned.
        flags = other.flags;
        bitmap = other.bitmap;
        resourceId = other.resourceId;
        width = other.width;
        height = other.height;
        tintColor = other.tintColor;
        anchorU = other.anchorU;
        anchorV = other.anchorV;
    }

    boolean isEmpty() {
        // The mask is 8|16|64 = 88. For example, flags = FLAG_TINT gives 128 & 88 = 0, so tint or
        // size alone still counts as empty.
        return (flags & (FLAG_BITMAP_DRAWABLE | FLAG_VECTOR_DRAWABLE | FLAG_BITMAP)) == 0;
    }

    /**
     * True when any bit of the mask is set.
     */
    boolean hasFlag(int mask) {
        // For example, hasFlag(FLAG_BITMAP_DRAWABLE | FLAG_VECTOR_DRAWABLE) is true for either
        // kind of drawable.
        return (flags & mask) != 0;
    }

    private void setIcon(int kind, int resourceId, Bitmap bitmap) {
        // FLAG_SIZE goes too, so a new source never keeps the old size; FLAG_TINT and the anchor
        // stay.
        flags &= ~(FLAG_BITMAP_DRAWABLE | FLAG_VECTOR_DRAWABLE | FLAG_BITMAP | FLAG_SIZE);
        flags |= kind;
        this.resourceId = resourceId;
        this.bitmap = bitmap;
        // Zeroed along with FLAG_SIZE, so the one-argument setters drop any earlier size.
        this.width = 0;
        this.height = 0;
    }

    private void setSize(int width, int height) {
        this.width = width;
        this.height = height;
        flags |= FLAG_SIZE;
    }

    void setBitmapDrawable(int resId) {
        setIcon(FLAG_BITMAP_DRAWABLE, resId, null);
    }

    void setBitmapDrawable(int resId, int width, int height) {
        // The source must be set before the size, since setIcon clears FLAG_SIZE; the reverse
        // order would lose the size.
        setBitmapDrawable(resId);
        setSize(width, height);
    }

    void setVectorDrawable(int resId) {
        setIcon(FLAG_VECTOR_DRAWABLE, resId, null);
    }

    void setVectorDrawable(int resId, int width, int height) {
        setVectorDrawable(resId);
        setSize(width, height);
    }

    void setBitmap(Bitmap bitmap) {
        // A Bitmap source has no resource, so the resource id is 0.
        setIcon(FLAG_BITMAP, 0, bitmap);
    }

    void setBitmap(Bitmap bitmap, int width, int height) {
        setBitmap(bitmap);
        setSize(width, height);
    }

    void setAnchor(float anchorU, float anchorV) {
        // The anchor sets no flag; it always holds a value, 0.5 on both axes unless changed.
        this.anchorU = anchorU;
        this.anchorV = anchorV;
    }

    void setTintColor(int tintColor) {
        this.tintColor = tintColor;
        // No setter clears FLAG_TINT once it is set.
        flags |= FLAG_TINT;
    }
}
