/*
 * Checks that Highway's names and integer codes convert both ways, that an unknown name or code
 * falls back to unclassified, and that speeds are looked up by name, with null getting the footway
 * speed.
 */
package com.quadarix.mapssdk;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class HighwayTest {

    @Test
    public void namesCodesAndSpeedsAgree() {
        String[] names = {Highway.UNCLASSIFIED, Highway.FOOTWAY, Highway.RESIDENTIAL, Highway.SERVICE, Highway.RAMP,
                Highway.STEPS, Highway.ESCALATOR, Highway.TRAVELATOR, Highway.ELEVATOR, Highway.WHEELCHAIRRAMP,
                Highway.WHEELCHAIRLIFT};
        // The position of each name in the array is its expected code, so this order must match
        // the codes 0 to 10.
        for (int code = 0; code < names.length; code++) {
            assertEquals(code, Highway.toCode(names[code]));
            assertEquals(names[code], Highway.fromCode(code));
        }
        assertEquals(Highway.UNCLASSIFIED_CODE, Highway.toCode("motorway"));
        assertEquals(Highway.UNCLASSIFIED, Highway.fromCode(42));
        assertEquals(Highway.STEPS_SPEED, Highway.toSpeed(Highway.STEPS), 0f);
        assertEquals(Highway.FOOTWAY_SPEED, Highway.toSpeed(null), 0f);
    }
}
