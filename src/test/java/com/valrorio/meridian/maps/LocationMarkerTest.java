/*
 * Renders each LocationMarker state with native graphics and checks the pixels: a white ring whose
 * centre is filled with the state's colour. It also checks that a custom colour for a state
 * replaces the default until it is cleared.
 */
package com.valrorio.meridian.maps;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.Color;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LocationMarkerTest {

    @Test
    public void bitmapIsAWhiteRingFilledWithTheStateColour() {
        Application app = RuntimeEnvironment.getApplication();
        // Indexed by ordinal, so these default colours must follow the declaration order of
        // LocationMarker.State.
        int[] defaults = {Color.parseColor("#FF157dfb"), Color.GREEN, Color.MAGENTA, Color.rgb(175, 175, 175)};
        for (LocationMarker.State state : LocationMarker.State.values()) {
            LocationMarker marker = new LocationMarker(app, state);
            Bitmap bitmap = marker.getBitmap();
            // The width from getSize is compared with both bitmap sides, so the marker is expected
            // to be square.
            int size = marker.getSize()[0];
            assertEquals(size, bitmap.getWidth());
            assertEquals(size, bitmap.getHeight());
            assertEquals(state.name(), defaults[state.ordinal()], centre(bitmap));
            // The ring, just below the top edge on the vertical centre line.
            assertEquals(Color.WHITE, bitmap.getPixel(size / 2 - 1, 2));
            // Drawing again neither shrinks nor grows the marker.
            assertEquals(size, marker.getBitmap().getWidth());
        }

        LocationMarker marker = new LocationMarker(app, LocationMarker.State.BLUETOOTH);
        marker.setCustomColor(LocationMarker.State.WIFI, Color.YELLOW);
        marker.setState(LocationMarker.State.WIFI);
        // setState is called again after each colour change before the bitmap is read, so the
        // redraw picks up the new colour.
        assertEquals(Color.YELLOW, centre(marker.getBitmap()));
        marker.clearCustomColor(LocationMarker.State.WIFI);
        marker.setState(LocationMarker.State.WIFI);
        assertEquals(Color.GREEN, centre(marker.getBitmap()));
    }

    private static int centre(Bitmap bitmap) {
        // Samples just left of and above the exact middle, inside the filled centre.
        return bitmap.getPixel(bitmap.getWidth() / 2 - 1, bitmap.getHeight() / 2 - 1);
    }
}
