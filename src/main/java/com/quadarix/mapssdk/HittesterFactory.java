package com.quadarix.mapssdk;

/**
 * A factory to get a new MIObjectBoundingboxHittester.
 */
@SuppressWarnings("unused")
public final class HittesterFactory
{
    /**
     * Returns a new native-backed hittester on each call.
     */
    public static MIObjectBoundingboxHittester create() {
        return MIObjectBoundingboxHittester.CppProxy.create();
    }
}
