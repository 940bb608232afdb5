/*
 * Renders a map label bitmap: an optional icon at the left, then bold text, or a small bar when
 * there is no icon. Pixel sizes come from DensityHelper.dpToPx on the first call and are cached in
 * static fields. The density in effect at that first call therefore fixes the sizes for all later
 * labels. Shadow, typeface and tint come from MarkerIconFactory on every call.
 */
package com.quadarix.mapssdk;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

final class LabelBitmapFactory
{
    /**
     * Zero means the sizes are not computed yet; the first drawLabel fills all four.
     */
    private static int textSize   = 0; // calculate in dpToPx
    private static int padding    = 0; // calculate in dpToPx
    private static int gap        = 0; // calculate in dpToPx
    private static int lineHeight = 0;

    private static String fontName;


    static Bitmap drawLabel(String labelText, Bitmap iconImage)
    {
        if( textSize == 0 )
        {
            // Example at density 2: textSize 26, padding 10, gap 6, lineHeight 12 pixels.
            textSize   = DensityHelper.dpToPx(12 + 1);
            padding    = DensityHelper.dpToPx(5);
            gap        = DensityHelper.dpToPx(3);
            lineHeight = DensityHelper.dpToPx(6);
        }


        Paint txtPaint = new Paint();

        txtPaint.setAlpha( 255 );

        String textColor = "#000000";

        txtPaint.setTextSize(textSize);

        txtPaint.setColor(Color.parseColor(textColor));
        txtPaint.setFakeBoldText(true);
        txtPaint.setAntiAlias(true);
        if (MarkerIconFactory.isEnabled())
        {
            // A white shadow with no offset gives the text a halo.
            txtPaint.setShadowLayer(5f, 0,0, Color.WHITE );
        }

        if(MarkerIconFactory.getTypeface() != null)
        {
            txtPaint.setTypeface(MarkerIconFactory.getTypeface());
        }

        // Paint tint
        if (MarkerIconFactory.getTintColor() != 0)
        {
            // A nonzero tint replaces the default black.
            txtPaint.setColor(MarkerIconFactory.getTintColor());
        }


        // Example: text measuring 40 px with padding 10 gives width 50; a 32x32 icon makes it 82
        // wide and 32 high.
        int labelWidth  = (int) txtPaint.measureText(labelText) + padding;
        int labelHeight = textSize ;
        if (iconImage != null)
        {
            labelWidth  += iconImage.getWidth();
            labelHeight  = Math.max(iconImage.getHeight(), labelHeight);
        }

        Bitmap result = Bitmap.createBitmap(labelWidth, labelHeight, Bitmap.Config.ARGB_8888);


        Canvas canvas = new Canvas(result);

        if (iconImage != null)
        {
            canvas.drawBitmap(iconImage, 0, 0, txtPaint);
        }
        else
        {
            // Without an icon a small bar from (0, gap) to (gap, lineHeight) is drawn, e.g. 0,6 to
            // 6,12 at density 2.
            canvas.drawRect(0, gap, gap, lineHeight, txtPaint);
        }
        // Example: height 26 and text size 26 give baseline (26+26)*0.45 = 23.4.
        final float baseline = (labelHeight + txtPaint.getTextSize()) * 0.45F;

        // Text starts at padding with no icon, or at icon width plus half the padding, e.g. 32 + 5
        // = 37.
        canvas.drawText(labelText, iconImage == null ? padding : (iconImage.getWidth() ) + (padding >> 1), baseline, txtPaint);

        return result;
    }
}
