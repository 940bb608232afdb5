/*
 * Checks MapButton's selected look. Selecting it moves the tint colour to the background and
 * applies a colour filter to the icon. Deselecting it restores a white background with no left
 * padding, and resource 0 removes the icon.
 */
package com.valrorio.meridian.maps;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.PorterDuffColorFilter;

import com.valrorio.meridian.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MapButtonTest {

    @Test
    public void selectingSwapsIconAndBackgroundColours() {
        Application app = RuntimeEnvironment.getApplication();
        MapButton button = new MapButton(app, R.drawable.mr_ic_action_levels);
        assertNotNull(button.getDrawable());
        button.setTintColor(Color.RED);

        button.setSelected(true);
        assertTrue(button.isSelected());
        // The red tint set before selecting becomes the background tint list once the button is
        // selected.
        assertEquals(ColorStateList.valueOf(Color.RED), button.getBackgroundTintList());
        assertTrue(button.getDrawable().getColorFilter() instanceof PorterDuffColorFilter);

        button.setSelected(false);
        assertEquals(ColorStateList.valueOf(Color.WHITE), button.getBackgroundTintList());
        // No left padding is expected after deselecting.
        assertEquals(0, button.getPaddingLeft());

        // Resource id 0 leaves the button with no drawable rather than failing.
        button.setIconResource(0);
        assertNull(button.getDrawable());
    }
}
