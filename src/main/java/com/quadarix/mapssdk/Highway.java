/*
 * Describes each path type three ways: a lowercase name, an int code from 0 to 10 and a travel
 * speed. toCode and fromCode convert between names and codes, and toSpeed picks a speed from the
 * name. Null or unknown input falls back to the unclassified code or the footway speed. The two
 * annotations are source-only lint checks for parameters that take a name or a code.
 */
package com.quadarix.mapssdk;

import androidx.annotation.IntDef;
import androidx.annotation.StringDef;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/*
 Highway values that can be used to enhance/specify the path finding process.
 */
public class Highway implements MPModelBase {

    public static final String UNCLASSIFIED = "unclassified";
    public static final String FOOTWAY = "footway";
    public static final String RESIDENTIAL = "residential";
    public static final String SERVICE = "service";
    public static final String RAMP = "ramp";
    public static final String STEPS = "steps";
    public static final String ESCALATOR = "escalator";
    public static final String TRAVELATOR = "travelator";
    public static final String ELEVATOR = "elevator";
    public static final String WHEELCHAIRRAMP = "wheelchairramp";
    public static final String WHEELCHAIRLIFT = "wheelchairlift";
    // Integer codes
    public static final int UNCLASSIFIED_CODE = 0;
    /**
     * Codes follow the order of the names above, so fromCode(toCode(name)) returns any listed name
     * unchanged.
     */
    public static final int FOOTWAY_CODE = 1;
    public static final int RESIDENTIAL_CODE = 2;
    public static final int SERVICE_CODE = 3;
    public static final int RAMP_CODE = 4;
    public static final int STEPS_CODE = 5;
    public static final int ESCALATOR_CODE = 6;
    public static final int TRAVELATOR_CODE = 7;
    public static final int ELEVATOR_CODE = 8;
    public static final int WHEELCHAIRRAMP_CODE = 9;
    public static final int WHEELCHAIRLIFT_CODE = 10;
    // Travel speeds
    public final static float FOOTWAY_SPEED = 1.3F;
    /**
     * Speeds are looked up by name, not by code; a caller holding a code converts it with fromCode
     * before calling toSpeed.
     */
    public final static float RESIDENTIAL_SPEED = 1.3F;
    public final static float SERVICE_SPEED = 1.3F;
    public final static float RAMP_SPEED = 1.0F;
    public final static float STEPS_SPEED = 0.7F;
    public final static float ESCALATOR_SPEED = 1.5F;
    public final static float TRAVELATOR_SPEED = 2.0F;
    public final static float UNCLASSIFIED_SPEED = 1.3F;
    public final static float ELEVATOR_SPEED = 1.3F;
    public final static float WHEELCHAIRRAMP_SPEED = 0.5F;
    public final static float WHEELCHAIRLIFT_SPEED = 0.5F;

    /**
     * Matching is exact and case-sensitive: "steps" gives 5, but "Steps", "" and null all give 0.
     */
    public static int toCode(String name) {
        if (name == null) {
            return UNCLASSIFIED_CODE;
        }
        switch (name) {
            case FOOTWAY:           return FOOTWAY_CODE;
            case RESIDENTIAL:       return RESIDENTIAL_CODE;
            case SERVICE:           return SERVICE_CODE;
            case RAMP:              return RAMP_CODE;
            case STEPS:             return STEPS_CODE;
            case ESCALATOR:         return ESCALATOR_CODE;
            case TRAVELATOR:        return TRAVELATOR_CODE;
            case ELEVATOR:          return ELEVATOR_CODE;
            case WHEELCHAIRRAMP:    return WHEELCHAIRRAMP_CODE;
            case WHEELCHAIRLIFT:    return WHEELCHAIRLIFT_CODE;
            case UNCLASSIFIED:      // fallthrough
            default:
                return UNCLASSIFIED_CODE;
        }
    }

    /**
     * Any code outside 1 to 10, such as -1 or 11, maps to "unclassified".
     */
    public static String fromCode(int code) {
        switch (code) {
            case FOOTWAY_CODE:          return FOOTWAY;
            case RESIDENTIAL_CODE:      return RESIDENTIAL;
            case SERVICE_CODE:          return SERVICE;
            case RAMP_CODE:             return RAMP;
            case STEPS_CODE:            return STEPS;
            case ESCALATOR_CODE:        return ESCALATOR;
            case TRAVELATOR_CODE:       return TRAVELATOR;
            case ELEVATOR_CODE:         return ELEVATOR;
            case WHEELCHAIRRAMP_CODE:   return WHEELCHAIRRAMP;
            case WHEELCHAIRLIFT_CODE:   return WHEELCHAIRLIFT;
            case UNCLASSIFIED_CODE:     // fallthrough
            default:
                return UNCLASSIFIED;
        }
    }

    /**
     * Only nine names have their own case. "unclassified", "footway", null and unknown names such
     * as "stairs" all return FOOTWAY_SPEED 1.3, which equals UNCLASSIFIED_SPEED; "escalator" gives
     * 1.5 and "steps" 0.7.
     */
    public static float toSpeed(String name) {
        if (name == null) {
            return FOOTWAY_SPEED;
        }
        switch (name) {
            case RESIDENTIAL:       return RESIDENTIAL_SPEED;
            case SERVICE:           return SERVICE_SPEED;
            case RAMP:              return RAMP_SPEED;
            case STEPS:             return STEPS_SPEED;
            case ESCALATOR:         return ESCALATOR_SPEED;
            case TRAVELATOR:        return TRAVELATOR_SPEED;
            case ELEVATOR:          return ELEVATOR_SPEED;
            case WHEELCHAIRRAMP:    return WHEELCHAIRRAMP_SPEED;
            case WHEELCHAIRLIFT:    return WHEELCHAIRLIFT_SPEED;
            case UNCLASSIFIED:      // fallthrough
            case FOOTWAY:           // fallthrough
            default:
                return FOOTWAY_SPEED;
        }
    }

    /**
     * Source retention: lint checks arguments against these constants, and nothing is kept at run
     * time.
     */
    @StringDef(value = {UNCLASSIFIED, FOOTWAY, RESIDENTIAL, SERVICE, RAMP, STEPS, ESCALATOR, TRAVELATOR, ELEVATOR, WHEELCHAIRRAMP, WHEELCHAIRLIFT})
    @Retention(RetentionPolicy.SOURCE)
    public @interface Name {}

    /**
     * The same check for int codes; since flag is false, combining codes with bit operators is not
     * accepted.
     */
    @IntDef(value = {UNCLASSIFIED_CODE, FOOTWAY_CODE, RESIDENTIAL_CODE, SERVICE_CODE, RAMP_CODE, STEPS_CODE, ESCALATOR_CODE, TRAVELATOR_CODE, ELEVATOR_CODE, WHEELCHAIRRAMP_CODE, WHEELCHAIRLIFT_CODE})
    @Retention(RetentionPolicy.SOURCE)
    public @interface Code {}
}
