/*
 * Builds the bitmaps and Google Maps descriptors that draw a location marker, and applies matching
 * anchors to markers and marker options. createMarkerInfo decides icon and label visibility from
 * the display rule and the location's own rule. It then picks the icon source (the location's icon
 * info when present and not clustering, otherwise the display rule) and returns a LocationMarker
 * of type 0 (label and icon), 1 (icon) or 2 (label), or null. createLocationBitmap,
 * createIconBitmap and scaleBitmap do the image work, where a zero width and height means a
 * uniform square box that keeps the source's aspect ratio. Tint color, typeface and the enabled
 * flag are process-wide static settings.
 */
package com.quadarix.mapssdk;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;

import androidx.core.content.res.ResourcesCompat;
import androidx.core.graphics.drawable.DrawableCompat;

import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.regex.Matcher;

/**
 * MarkerIconFactory creates the bitmaps, bitmap descriptors and marker options
 * used to render locations on the map.
 */
@SuppressWarnings({"unused", "ResultOfMethodCallIgnored"})
final class MarkerIconFactory {

    static final String TAG = "b";

    /**
     * Global tint color.
     */
    private static int tintColor = 0;

    // Shared typeface read through getTypeface; null until setTypeface is called.
    private static Typeface typeface = null;

    // Process-wide on/off switch read through isEnabled; it starts true.
    private static boolean enabled = true;


    static int getTintColor() {
        return MarkerIconFactory.tintColor;
    }

    static boolean isEnabled() {
        return MarkerIconFactory.enabled;
    }

    static void setEnabled( boolean enabled ) {
        MarkerIconFactory.enabled = enabled;
    }


    /**
     * Create a colorized marker icon with an optional size.
     *
     * @param rule Display rule that specifies the icon, its tint color and size.
     * @param context Context; nothing is created when it is null
     */
    static BitmapDescriptor createMarkerIcon( final LocationDisplayRule rule, final Context context ) {
        // Returns null without a context; the drawable itself is loaded through the application
        // context in createIconBitmap, so the passed context only gates the call.
        if ( context == null )
            return null;

        int width = rule.getIconWidth();
        int height = rule.getIconHeight();
        boolean scaleIcon = false;

        // Zero width and height mean the rule sets no size: the uniform icon size becomes a square
        // box, and createIconBitmap keeps the drawable's aspect ratio inside it.
        if ( width == 0 && height == 0 ) {
            scaleIcon = true;
        }
        if ( scaleIcon ) {
            width = LocationDisplayRule.getUniformIconSize();
            height = width;
        }

        final int resId = rule.getIconResourceId();
        final int tintColor = rule.getIconTintColor();

        Bitmap iconBitmap = createIconBitmap( resId, tintColor, width, height, scaleIcon );
        return BitmapDescriptorFactory.fromBitmap( iconBitmap );
    }


    // Returns the marker for a location under a rule, or null when neither an icon nor a label is
    // shown; when clustering, the location's own rule and icon info are ignored, so cluster
    // markers come from the display rule alone.
    static LocationMarker createMarkerInfo( final LocationDisplayRule rule, final MPLocation location, final String name, final String externalId, final boolean clustering )
    {
        // Does the location's displayRule set the marker & label visibilities?
        // The rule's auto-scale bit is set by build() only for an icon that the rule shows.
        boolean showIcon = rule.hasAutoScale();
        boolean showLabel = rule.isShowLabel();

        final DisplayRule displayRule;

        // Let the location's own display rule override the icon and label visibility
        if ( location != null && !clustering && location.hasLabelFlag() && (displayRule = location.properties.displayRule) != null )
        {
            // are the relevant visibility flags overrides ... ?
            if ( displayRule.visible == null || displayRule.visible ) {
                // Visible or unset: an explicit iconVisible wins, otherwise the icon is switched
                // on even if the rule had it off.
                if ( displayRule.iconVisible != null ) {
                    showIcon = displayRule.iconVisible;
                } else {
                    if ( !showIcon ) {
                        showIcon = true;
                    }
                }
                if ( displayRule.labelVisible != null ) {
                    showLabel = displayRule.labelVisible;
                }
            }
            else {
                // visible == false hides both icon and label whatever the rule says.
                showIcon = false;
                showLabel = false;
            }

            // An empty label on the location turns the label off even when the visibility flags
            // allow it.
            if ( location.hasEmptyLabel() ) {
                showLabel = false;
            }
        }

        // Without icon info on the location, the icon values are taken from the display rule
        Bitmap labelIcon = null;
        Bitmap iconBitmap = null;
        boolean isResId = false;
        int resId = 0;
        int width = 0;
        int height = 0;
        int tintColor = 0;
        float anchorU = 0.5f; // horizontal anchor. default is 0.5
        float anchorV = 0.5f; // vertical anchor. default is 0.5
        boolean isDefaultSize = false;
        MPIconInfo info;

        boolean wantsIconDR = true;
        // Non-empty icon info on the location, when not clustering, replaces every icon setting
        // from the rule; wantsIconDR then becomes false and the rule block below is skipped.
        if ( location != null && !clustering && (info = location.iconInfo) != null && !info.isEmpty() )
        {
            // Either drawable flag marks a resource icon; createLocationBitmap reads the same two
            // flags, so changes must keep both in step.
            isResId = info.hasFlag(MPIconInfo.FLAG_BITMAP_DRAWABLE | MPIconInfo.FLAG_VECTOR_DRAWABLE);
            resId = info.resourceId;

            boolean isVectorDrawable = info.hasFlag(MPIconInfo.FLAG_VECTOR_DRAWABLE);
            if ( !isResId ) {
                labelIcon = info.bitmap;
            }

            width = info.width;
            height = info.height;
            // A zero width and height mean default size, e.g. 0 x 0 becomes a uniform-size square
            // box.
            isDefaultSize = (width == 0 && height == 0);
            if ( isDefaultSize ) {
                width = LocationDisplayRule.getUniformIconSize();
                height = width;
            }

            anchorU = info.anchorU;
            anchorV = info.anchorV;

            // Tint from the icon info applies only to resource icons and only with FLAG_TINT;
            // otherwise tintColor stays 0, which createIconBitmap treats as no tint.
            if ( isResId || isVectorDrawable ) {
                if(info.hasFlag(MPIconInfo.FLAG_TINT)) {
                    tintColor = info.tintColor;
                }
            }

            wantsIconDR = false;
        }

        if ( wantsIconDR ) {

            // Get the drawable type
            isResId = rule.isIconADrawable();

            // Get the Android resource id
            resId = rule.getIconResourceId();

            // Get reference to the iconBitmap
            labelIcon = isResId ? null : rule.getIcon();

            width = rule.getIconWidth();
            height = rule.getIconHeight();
            isDefaultSize = (width == 0 && height == 0);
            if ( isDefaultSize ) {
                width = LocationDisplayRule.getUniformIconSize();
                height = width;
            }

            anchorU = rule.getIconAnchorU();
            anchorV = rule.getIconAnchorV();
            tintColor = rule.getIconTintColor();
        }

        boolean hasLabel;
        // An icon needs both visibility and a source: a bitmap, or a resource id when the icon is
        // a drawable.
        boolean hasIconToShow = showIcon && (labelIcon != null || isResId);

        String label = null;
        // The assignment in the condition starts hasLabel from showLabel; it ends false for a null
        // rule label or for one that is empty after substitution.
        if ( hasLabel = showLabel ) {
            label = rule.getPoiTypeDisplayRuleLabel();
            // Substitute the name and external id tokens in the label
            if ( label != null ) {
                // Name and external id tokens are replaced before truncating, so the length limit
                // applies to the substituted text.
                Matcher m = LabelPatterns.namePattern.matcher(label);
                // A null name or external id removes its token, so a label made only of the name
                // token becomes empty when the name is null, and is then hidden.
                label = m.replaceAll(name != null ? name : "");
                m = LabelPatterns.externalIdPattern.matcher(label);
                label = m.replaceAll(externalId != null ? externalId : "");
                // 0 means the rule sets no limit, so the global marker label length is used
                // instead; a final value of 0 or less leaves the label uncut.
                int n = rule.getLabelMaxCharLength();
                if ( n == 0 ) {
                    n = LocationDisplayRule.getMarkerLabelLength();
                }
                if ( n > 0 ) {
                    // Only a label longer than n characters is cut and gets an ellipsis, e.g. n
                    // = 5 keeps "Lobby" and turns "Lobby 2" into "Lobby…".
                    if ( n < label.length() )
                        label = label.substring(0, n) + "\u2026";
                }

                hasLabel = !label.isEmpty();
            }
            else {
                hasLabel = false;
            }
        }

        if ( hasIconToShow && hasLabel ) {

            // A resource icon is rebuilt by createLocationBitmap, which repeats the same choice of
            // source from the rule and the location.
            if ( labelIcon == null ) {
                iconBitmap = createLocationBitmap( rule, location, clustering );
            }
            else {
                if ( width == 0 && height == 0 ) {
                    isDefaultSize = true;
                }
                if ( isDefaultSize ) {
                    width = LocationDisplayRule.getUniformIconSize();
                    height = width;
                }
                iconBitmap = scaleBitmap( labelIcon, labelIcon.getWidth(), labelIcon.getHeight(), width, height, isDefaultSize );
            }

            Bitmap bitmap = LabelBitmapFactory.drawLabel(label, iconBitmap);

            int w = bitmap.getWidth();
            int h = bitmap.getHeight();

            // anchorU is a fraction of the icon's width; converting through pixels keeps the
            // anchor the same distance from the left edge of the wider label bitmap, e.g. 0.5 of a
            // 40 px icon is 20 px, which is 0.125 of a 160 px bitmap. anchorV is kept as is.
            anchorU *= (iconBitmap.getWidth());
            anchorU /= w;

            LocationMarker marker = new LocationMarker( 0 );

            marker.bitmap = bitmap;
            marker.iconBitmap = iconBitmap;

            marker.descriptor = BitmapDescriptorFactory.fromBitmap( bitmap );
            marker.width = w;
            marker.height = h;
            marker.anchorU = anchorU;
            marker.anchorV = anchorV;

            return marker;
        }

        if ( hasIconToShow ) {

            // A bitmap source is scaled to the box; otherwise the resource is drawn into it with
            // the chosen tint.
            if ( labelIcon != null ) {
                if ( width == 0 && height == 0 ) {
                    isDefaultSize = true;
                }
                if ( isDefaultSize ) {
                    width = LocationDisplayRule.getUniformIconSize();
                    height = width;
                }

                iconBitmap = scaleBitmap( labelIcon, labelIcon.getWidth(), labelIcon.getHeight(), width, height, isDefaultSize );
            }
            else
                iconBitmap = createIconBitmap( resId, tintColor, width, height, isDefaultSize );

            // A null bitmap (no context or no drawable) ends in null below, because hasLabel is
            // always false when this branch is reached.
            if ( iconBitmap != null ) {
                LocationMarker marker = new LocationMarker( 1 );
                marker.iconBitmap = iconBitmap;
                marker.bitmap = iconBitmap;
                marker.descriptor = BitmapDescriptorFactory.fromBitmap( iconBitmap );
                marker.width = iconBitmap.getWidth();
                marker.height = iconBitmap.getHeight();
                marker.anchorU = anchorU;
                marker.anchorV = anchorV;
                return marker;
            }
        }

        // Label only: anchored at the left edge and vertically centred, matching the fixed anchors
        // applyMarkerState uses for type 2.
        if ( hasLabel ) {
            Bitmap bitmap = LabelBitmapFactory.drawLabel(label, null);
            LocationMarker marker = new LocationMarker( 2 );

            marker.bitmap = bitmap;
            marker.iconBitmap = null;
            marker.descriptor = BitmapDescriptorFactory.fromBitmap( bitmap );
            marker.width = bitmap.getWidth();
            marker.height = bitmap.getHeight();
            marker.anchorU = 0.0f;
            marker.anchorV = 0.5f;

            return marker;
        }

        return null;
    }

    // Returns just the icon bitmap, choosing its source as createMarkerInfo does: the location's
    // non-empty icon info unless clustering, otherwise the rule. A bitmap source is scaled and a
    // resource is drawn; the result is null when no context or drawable is found.
    static Bitmap createLocationBitmap( final LocationDisplayRule rule, final MPLocation location, final boolean clustering )
    {
        Bitmap bitmap = null;
        boolean hit = false;

        int resId = 0;
        int width = 0, height = 0;
        int tintColor = 0;
        boolean isDefaultSize = false;

        MPIconInfo info;
        if ( location != null && !clustering && (info = location.iconInfo) != null && !info.isEmpty() )
        {
            boolean isResId = info.hasFlag(MPIconInfo.FLAG_BITMAP_DRAWABLE | MPIconInfo.FLAG_VECTOR_DRAWABLE);
            resId = info.resourceId;

            boolean isVectorDrawable = info.hasFlag(MPIconInfo.FLAG_VECTOR_DRAWABLE);
            if( !isResId ) {
                bitmap = info.bitmap;
            }

            width = info.width;
            height = info.height;
            isDefaultSize = (width == 0 && height == 0);
            if ( isDefaultSize ) {
                width = LocationDisplayRule.getUniformIconSize();
                height = width;
            }
            if( isResId || isVectorDrawable ) {
                if(info.hasFlag(MPIconInfo.FLAG_TINT)) {
                    tintColor = info.tintColor;
                }
            }
            hit = true;
        }

        if ( !hit ) {
            boolean isDrawable = rule.isIconADrawable();

            resId = rule.getIconResourceId();

            // Get reference to the iconBitmap
            bitmap = isDrawable ? null : rule.getIcon();

            width = rule.getIconWidth();
            height = rule.getIconHeight();

            isDefaultSize = (width == 0 && height == 0);
            if ( isDefaultSize ) {
                width = LocationDisplayRule.getUniformIconSize();
                height = width;
            }
            tintColor = rule.getIconTintColor();
        }

        if ( bitmap != null ) {

            bitmap = scaleBitmap( bitmap, bitmap.getWidth(), bitmap.getHeight(), width, height, isDefaultSize );

        } else {
            // Create a new Bitmap
            bitmap =  createIconBitmap(resId, tintColor, width, height, isDefaultSize);
        }

        return bitmap;
    }


    // Draws the drawable resource, stretched to fill, into a new ARGB_8888 bitmap of width x
    // height; returns null without an application context or when no drawable is found.
    static Bitmap createIconBitmap( final int resId, final int tintColor, int width, int height, boolean isDefaultSize )
    {
        final Context context = QuadaRix.getApplicationContextOrNull();
        if ( context == null )
            return null;

        final Resources res = context.getResources();

        final Drawable drawable = ResourcesCompat.getDrawable(res, resId, context.getTheme());
        Bitmap bitmap = null;
        if ( drawable != null ) {
            // 0 means no tint, so the color value 0 can never be applied as a tint.
            if ( tintColor != 0 ) {
                DrawableCompat.setTint(drawable, tintColor);
            }

            if ( isDefaultSize ) {
                int w = drawable.getIntrinsicWidth();
                int h = drawable.getIntrinsicHeight();

                int dw = width - w; // diff in width between canvas and drawable
                int dh = height - h; // diff in height between canvas and drawable

                // Default size keeps the drawable's aspect ratio: the side that would grow less
                // keeps the box size and the other side is derived from it, e.g. a 48 x 48 box and
                // a 24 x 12 drawable give half-differences 12 and 18, so height becomes 48 * 12 /
                // 24 = 24 and the bitmap is 48 x 24.
                if ( (dw >> 1) < (dh >> 1) ) {
                    float fh = h / (1.0f * w);
                    height = (int) (width * fh);
                } else {
                    float fw = w / (1.0f * h);
                    width = (int) (height * fw);
                }
            }

            bitmap = Bitmap.createBitmap( width, height, Bitmap.Config.ARGB_8888 );
            Canvas canvas = new Canvas( bitmap );
            drawable.setBounds( 0, 0, canvas.getWidth(), canvas.getHeight() );
            drawable.draw( canvas );
        }

        return bitmap;
    }


    // Returns the same bitmap when the target is within 2 px of bw x bh in each dimension,
    // otherwise a new filtered scaled copy; bw and bh are the source size the caller passes, which
    // is the bitmap's own size at every call shown.
    static Bitmap scaleBitmap( Bitmap bitmap, int bw, int bh, int width, int height, boolean isDefaultSize )
    {
        // Get the size diff: If insignificant, leave as it is
        int dw = width - bw;
        int dh = height - bh;

        if( !(dw <= 2 && dw >= -2 && dh <= 2 && dh >= -2) ) {

            if ( !(width == bw && height == bh) ) {

                // Default size keeps the aspect ratio as createIconBitmap does, e.g. 100 x 50 into
                // 48 x 48 gives half-differences -26 and -1, so height becomes 48 * 50 / 100 = 24
                // and the result is 48 x 24; equal half-differences scale to the box directly.
                // Without default size the bitmap is stretched to exactly width x height.
                if ( isDefaultSize ) {
                    int _dw = dw >> 1;
                    int _dh = dh >> 1;

                    if (_dw != _dh) {
                        if (_dw < _dh) {
                            float fh = bh / (1.0f * bw);
                            height = (int) (width * fh);
                        } else {
                            float fw = bw / (1.0f * bh);
                            width = (int) (height * fw);
                        }
                    }
                }

                bitmap = Bitmap.createScaledBitmap(bitmap, width, height, true);
            }
        }

        return bitmap;
    }


    static void setTintColor( int tint )
    {
        tintColor = tint;
    }


    static void setTypeface( Typeface typeface )
    {
        MarkerIconFactory.typeface = typeface;
    }

    static Typeface getTypeface()
    {
        return MarkerIconFactory.typeface;
    }


    // Sets the icon and anchors on a live map marker: types 0 and 1 use the stored anchor and put
    // the info window at the top edge above that horizontal point; type 2 uses left-middle and
    // top-left; any other type only gets the icon.
    static void applyMarkerState( Marker googleMarker, LocationMarker marker ) {
        googleMarker.setIcon(marker.descriptor);
        switch ( marker.type ) {
            case 0: // label and icon
            case 1: // icon
                googleMarker.setAnchor(marker.anchorU, marker.anchorV);
                googleMarker.setInfoWindowAnchor(marker.anchorU, 0.0f);
                break;
            case 2: // label
                googleMarker.setAnchor(0f, 0.5f);
                googleMarker.setInfoWindowAnchor(0f, 0f);
                break;
            default:
        }
    }


    // Builds hidden marker options for the info window: the icon and the title come from the
    // location's own view marker, while the anchors follow the given marker's type; a missing view
    // or marker gives plain default options.
    static MarkerOptions createInfoWindowOptions(LocationMarker marker, MPLocation location ) {

        LocationView layerView = location.view;
        if ( layerView == null )
            return new MarkerOptions();

        LocationMarker markerInfo = layerView.markerInfo;
        if ( markerInfo == null )
            return new MarkerOptions();

        MarkerOptions options = new MarkerOptions()
                .icon( markerInfo.descriptor )
                .position( location.getLatLng() )
                .title( location.getName() )
                .visible(false);

        switch ( marker.type ) {
            case 0: // label and icon
            case 1: // icon
                options.anchor(marker.anchorU, marker.anchorV);
                options.infoWindowAnchor(marker.anchorU, 0.0f);
                break;
            case 2: // label
                options.anchor(0f, 0.5f);
                options.infoWindowAnchor(0f, 0f);
                break;
            default:
        }

        return options;
    }
}
