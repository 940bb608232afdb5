package com.quadarix.mapssdk;

import java.util.Locale;

/**
 * The travel modes of routing and the vehicle codes that graph entrances are labelled with.
 */
public final class TravelMode {

    public static final String WALKING = "WALKING";
    public static final String BICYCLING = "BICYCLING";
    public static final String DRIVING = "DRIVING";
    public static final String TRANSIT = "TRANSIT";

    private TravelMode() {
    }

    /**
     * The vehicle code of a travel mode (one bit per mode), 0 for an unknown mode.
     */
    static int toVehicle(String travelMode) {
        // Trimmed and upper-cased with Locale.ROOT, so " walking" matches and a Turkish default
        // locale does not change the I.
        switch (travelMode.trim().toUpperCase(Locale.ROOT)) {
            // One bit per mode, so codes can be combined: walking with driving is 1 | 4 = 5.
            case WALKING:   return 1;
            case BICYCLING: return 2;
            case DRIVING:   return 4;
            case TRANSIT:   return 8;
            default:        return 0;
        }
    }
}
