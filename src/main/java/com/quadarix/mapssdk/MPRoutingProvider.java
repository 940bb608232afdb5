package com.quadarix.mapssdk;

/**
 * The routing entry: it holds the solution's route graphs that the content sync delivers.
 */
public class MPRoutingProvider {

    private static volatile GraphCollection graph;

    static boolean hasGraph() {
        return graph != null;
    }

    static void setGraph(GraphCollection graphCollection) {
        graph = graphCollection;
    }
}
