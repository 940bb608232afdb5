package com.quadarix.mapssdk;

import java.util.List;

/**
 * One edge of a route graph, from its source node (first) to its destination node (last).
 */
final class EdgeData {

    NodeData[] nodes;
    float distance;
    /**
     * Stays -1 when no id is set.
     */
    int edgeId = -1;
    String context;
    List<String> restrictions;
    String highway;
    int waittime;

    EdgeData() {
    }

    /**
     * A copy with the same attributes and its own two-node array.
     */
    EdgeData(EdgeData src) {
        // Only the end nodes are kept, so a path of several nodes becomes two.
        nodes = new NodeData[]{src.getSourceNode(), src.getDestinationNode()};
        distance = src.distance;
        context = src.context;
        // The restrictions list is shared with the source edge.
        restrictions = src.restrictions;
        highway = src.highway;
        waittime = src.waittime;
    }

    NodeData getSourceNode() {
        return nodes[0];
    }

    NodeData getDestinationNode() {
        // Takes the last node, so this holds for arrays longer than two as well.
        return nodes[nodes.length - 1];
    }
}
