package com.quadarix.mapssdk;

/**
 * A factory to get a new MILocationService.
 */
@SuppressWarnings("unused")
public final class LocationServiceFactory {
    /**
     * Returns a new native-backed service instance on each call.
     */
    public static MILocationService create() {
        return MILocationService.CppProxy.create();
    }
}
