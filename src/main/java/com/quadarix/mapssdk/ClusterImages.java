package com.quadarix.mapssdk;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

/**
 * Draws cluster markers: the icon of the clustered locations with a badge that shows their count.
 */
final class ClusterImages {

    private ClusterImages() {
    }

    /**
     * Returns a copy of the icon with a red round badge in its top right quarter and the count
     * in white on it.
     */
    static Bitmap createClusterImage(Bitmap icon, int count) {
        // Drawn on a mutable ARGB copy, so the icon passed in stays unchanged.
        Bitmap image = icon.copy(Bitmap.Config.ARGB_8888, true);
        Canvas canvas = new Canvas(image);
        // The badge diameter is half the shorter side: a 64x48 icon gets radius 12, centred at
        // (52, 12).
        float radius = Math.min(image.getWidth(), image.getHeight()) / 4f;
        float cx = image.getWidth() - radius;

        Paint badge = new Paint(Paint.ANTI_ALIAS_FLAG);
        badge.setColor(Color.RED);
        canvas.drawCircle(cx, radius, radius, badge);

        Paint text = new Paint(Paint.ANTI_ALIAS_FLAG);
        text.setColor(Color.WHITE);
        text.setFakeBoldText(true);
        text.setTextAlign(Paint.Align.CENTER);
        text.setTextSize(radius * 1.4f);
        // Ascent is negative, so subtracting half of ascent plus descent puts the middle of the
        // glyphs on the circle's centre.
        canvas.drawText(Integer.toString(count), cx, radius - (text.ascent() + text.descent()) / 2, text);
        return image;
    }

    static ImageSize createImageSize(int width, int height) {
        return new ImageSize(width, height);
    }
}
