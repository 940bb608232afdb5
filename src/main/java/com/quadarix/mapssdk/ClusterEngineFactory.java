package com.quadarix.mapssdk;

/**
 * A factory to get a new MILocationClusteringEngine.
 */
final class ClusterEngineFactory {

    private ClusterEngineFactory() {
    }

    /**
     * Nothing is cached here; each call asks for a new engine.
     */
    static MILocationClusteringEngine createEngine() {
        return MILocationClusteringEngine.CppProxy.create();
    }
}
