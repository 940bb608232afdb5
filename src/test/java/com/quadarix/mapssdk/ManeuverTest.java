/*
 * Checks how getManeuver maps a turn angle in degrees to a maneuver using sectors 45 degrees wide.
 * 22.5 is still straight ahead and 23 is slightly right. Both −10 and 350 are straight ahead, so
 * angles wrap around. 300 falls between 292.5 and 337.5 and gives slightly left.
 */
package com.quadarix.mapssdk;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ManeuverTest {

    @Test
    public void turnAnglesFallIntoFortyFiveDegreeSectors() {
        assertEquals(Maneuver.STRAIGHT_AHEAD, Maneuver.getManeuver(-10));
        assertEquals(Maneuver.STRAIGHT_AHEAD, Maneuver.getManeuver(22.5f));
        assertEquals(Maneuver.RIGHT_SLIGHT, Maneuver.getManeuver(23));
        assertEquals(Maneuver.RIGHT, Maneuver.getManeuver(90));
        assertEquals(Maneuver.U_TURN, Maneuver.getManeuver(180));
        assertEquals(Maneuver.LEFT, Maneuver.getManeuver(270));
        assertEquals(Maneuver.LEFT_SLIGHT, Maneuver.getManeuver(300));
        assertEquals(Maneuver.STRAIGHT_AHEAD, Maneuver.getManeuver(350));
    }
}
