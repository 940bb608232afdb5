/*
 * Gson-mapped list of route graphs, with lookup by graph id that ignores case.
 */
package com.quadarix.mapssdk;

import com.google.gson.annotations.SerializedName;

final class GraphCollection {

    @SerializedName("graphs")    RouteGraph[]            graphs;

    GraphCollection(RouteGraph[] graphInstances) {
        graphs = graphInstances;
    }

    final RouteGraph findGraph(String graphId) {
        // Checks each graph in turn: the first match wins, and null means none matched.
        for( RouteGraph g : graphs ) {
            if( g.graphId.equalsIgnoreCase( graphId ) ) {
                return g;
            }
        }

        return null;
    }
}
