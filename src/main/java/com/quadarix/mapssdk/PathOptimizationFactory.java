package com.quadarix.mapssdk;

/**
 * A factory to create an instance of an MIPathOptimization.
 */
@SuppressWarnings("unused")
public final class PathOptimizationFactory
{
    /**
     * Returns a new native-backed instance on each call.
     */
    public static MIPathOptimization create() {
        return MIPathOptimization.CppProxy.create();
    }
}
