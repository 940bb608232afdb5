/*
 * Names the string codes for turn instructions and converts a turn angle in degrees into one of
 * them.
 */
package com.quadarix.mapssdk;

public class Maneuver implements MPModelBase {

    public final static String STRAIGHT_AHEAD = "straight";
    public final static String STRAIGHT_AHEAD_VIA_STAIRS = "straight-v-stairs";
    public final static String STRAIGHT_AHEAD_VIA_ELEVATOR = "straight-v-elevator";
    public final static String LEFT = "turn-left";
    public final static String RIGHT = "turn-right";
    public final static String LEFT_SHARP = "turn-sharp-left";
    public final static String RIGHT_SHARP = "turn-sharp-right";
    public final static String LEFT_SLIGHT = "turn-slight-left";
    public final static String RIGHT_SLIGHT = "turn-slight-right";
    public final static String ROUNDABOUT_RIGHT ="roundabout-right";
    public final static String ROUNDABOUT_LEFT = "roundabout-left";
    public final static String FORK_RIGHT = "fork-right";
    public final static String FORK_LEFT = "fork-left";
    /**
     * Same string as U_TURN_LEFT, so a U_TURN result also equals U_TURN_LEFT.
     */
    public final static String U_TURN = "uturn-left";
    public final static String U_TURN_LEFT = "uturn-left";
    public final static String U_TURN_RIGHT = "uturn-right";
    public final static String MERGE = "merge";
    public final static String KEEP_LEFT = "keep-left";
    public final static String KEEP_RIGHT = "keep-right";
    public final static String RAMP_LEFT = "ramp-left";
    public final static String RAMP_RIGHT = "ramp-right";
    public final static String FERRY = "ferry";
    public final static String FERRYTRAIN = "ferry-train";

    /**
     * Maps a turn angle in degrees to a maneuver, with 45-degree sectors centred on multiples of
     * 45 offset by 22.5. Example: 270 gives LEFT (between 247.5 and 292.5 is LEFT; above 292.5 is
     * LEFT_SLIGHT), 90 gives RIGHT. Angles above 337.5 or at most 22.5, including negatives, count
     * as straight ahead.
     */
    public static String getManeuver(float angle) {

        String maneuver;

        // Half of a 45-degree sector. The chain tests thresholds 337.5, 292.5, 247.5, 202.5,
        // 157.5, 112.5, 67.5 and 22.5 in that order, each with a strict greater-than.
        double deviation = 22.5;

        // There is no wrapping, so 360 or more also lands here; for example 450 gives straight
        // ahead, not right.
        if (angle > (360 - deviation)) {
            maneuver = Maneuver.STRAIGHT_AHEAD;
        }else if (angle > ((360 - deviation) - 45)) {
            maneuver = Maneuver.LEFT_SLIGHT;
        }else if (angle > ((360 - deviation) - 45 - 45 ) ) {
            maneuver = Maneuver.LEFT;
        } else if (angle > ((360 - deviation) - 45 - 45 - 45)) {
            maneuver = Maneuver.LEFT_SHARP;
        } else if (angle > ((360 - deviation) - 45 - 45 -45 -45)) {
            // Example: 180 is above 157.5 and at most 202.5, so it yields U_TURN, whose value is
            // uturn-left.
            maneuver = Maneuver.U_TURN;
        } else if (angle > ((360 - deviation) - 45 - 45 -45-45-45)) {
            maneuver = Maneuver.RIGHT_SHARP;
        } else if (angle > ((360 - deviation) - 45 - 45 -45-45-45 -45)) {
            maneuver = Maneuver.RIGHT;
        } else if (angle > ((360 - deviation) - 45 - 45 -45-45-45 -45 -45)) {
            maneuver = Maneuver.RIGHT_SLIGHT;
        } else {
            maneuver = Maneuver.STRAIGHT_AHEAD;
        }

        return maneuver;

    }
}
