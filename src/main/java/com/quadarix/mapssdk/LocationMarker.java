/*
 * Holds the rendered state of one map marker: the composed bitmap, the plain icon bitmap, the
 * Google Maps descriptor and options, the pixel size, the anchor as fractions of the bitmap, and
 * the layout type. copyTemplate hands out icon-only markers based on a lazily built 8 x 8
 * placeholder that all copies share.
 */
package com.quadarix.mapssdk;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.MarkerOptions;

final class LocationMarker {

    Bitmap bitmap;
    Bitmap iconBitmap;

    BitmapDescriptor descriptor;
    MarkerOptions markerOptions;

    int width, height;
    float anchorU, anchorV; // marker anchor. default is 0.5 / 0.5
    int type; // 0: label and icon, 1: icon only, 2: label only

    LocationMarker( int type )
    {
        this.anchorU = 0.5f;
        this.anchorV = 0.5f;

        this.type = type;
    }

    /**
     * Copies share the source's bitmaps and options by reference but get their own descriptor, and
     * are always icon-only (type 1).
     */
    private LocationMarker( LocationMarker other )
    {
        this.markerOptions = other.markerOptions;

        this.bitmap = other.bitmap;
        this.iconBitmap = other.iconBitmap;

        this.width = other.width;
        this.height = other.height;
        this.anchorU = other.anchorU;
        this.anchorV = other.anchorV;

        this.descriptor = BitmapDescriptorFactory.fromBitmap( other.bitmap );

        this.type = 1;
    }


    static LocationMarker sharedTemplate;
    static Bitmap placeholderBitmap;

    static LocationMarker copyTemplate()
    {
        if ( sharedTemplate == null ) {
            if ( placeholderBitmap == null ) {
                loadPlaceholder();
            }

            sharedTemplate = new LocationMarker( 1 );

            sharedTemplate.bitmap = placeholderBitmap;
            sharedTemplate.width = placeholderBitmap.getWidth();
            sharedTemplate.height = placeholderBitmap.getHeight();
        }

        // A new marker is returned on each call, so callers can change its size, anchors or
        // bitmaps without altering the template.
        return new LocationMarker( sharedTemplate );
    }

    static void loadPlaceholder()
    {
        LocationDisplayRule.getUniformIconSize();
        Bitmap bmp = BitmapFactory.decodeResource( QuadaRix.getContextHolder().resources, R.drawable.misdk_ph_tr );
        LocationMarker.placeholderBitmap = Bitmap.createScaledBitmap( bmp, 8, 8, true );
    }
}
