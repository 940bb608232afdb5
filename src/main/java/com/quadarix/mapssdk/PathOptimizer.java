package com.quadarix.mapssdk;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Turns a found path into the edges a route is built from.
 */
final class PathOptimizer {

    interface OnPathOptimizedListener {
        void onPathOptimized(List<EdgeData> pathEdges);
    }

    private PathOptimizer() {
    }

    /**
     * Hands the path's edges to the listener as a chain in travel order (edge i runs from path
     * node i to path node i + 1), after the path optimisation when optimize is set.
     */
    static void optimize(List<EdgeData> pathEdges, List<NodeData> pathNodes, boolean optimize, OnPathOptimizedListener onDone) {
        // pathNodes must hold one node more than pathEdges, or get(i + 1) throws. With no edges,
        // the loop adds nothing.
        List<EdgeData> edges = new ArrayList<>(pathEdges.size());
        for (int i = 0; i < pathEdges.size(); i++) {
            EdgeData edge = pathEdges.get(i);
            NodeData from = pathNodes.get(i);
            NodeData to = pathNodes.get(i + 1);
            // Graph edges keep the direction they are stored in
            if (edge.getSourceNode() != from || edge.getDestinationNode() != to) {
                edge = new EdgeData(edge);
                edge.nodes[0] = from;
                edge.nodes[1] = to;
            }
            edges.add(edge);
        }

        if (optimize) {
            Map<Integer, NodeData> nodesById = new HashMap<>();
            ArrayList<MIEdge> path = new ArrayList<>(edges.size());
            for (EdgeData edge : edges) {
                // The optimized edges carry only node ids, so this map turns them back into
                // NodeData. An id that is not on the path maps to null.
                nodesById.put(edge.getSourceNode().nodeId, edge.getSourceNode());
                nodesById.put(edge.getDestinationNode().nodeId, edge.getDestinationNode());
                // Highway.toCode must give an index into MIHighwayType.values(), and fromCode must
                // take that ordinal back. Distance is sent as rounded thousandths: 12.3456 becomes
                // 12346 and comes back as 12.346.
                path.add(new MIEdge(toMINode(edge.getSourceNode()), toMINode(edge.getDestinationNode()),
                        MIHighwayType.values()[Highway.toCode(edge.highway)], Math.round(edge.distance * 1000),
                        edge.context, edge.waittime));
            }
            edges = new ArrayList<>(path.size());
            for (MIEdge optimized : PathOptimizationFactory.create().optimize(path)) {
                EdgeData edge = new EdgeData();
                edge.nodes = new NodeData[]{nodesById.get(optimized.getU().id), nodesById.get(optimized.getV().id)};
                edge.distance = optimized.getDistance() * 1e-3f;
                edge.highway = Highway.fromCode(optimized.getHighwayType().ordinal());
                edge.context = optimized.getContext();
                edge.waittime = optimized.getWaittime();
                edges.add(edge);
            }
        }
        // Called on the caller's thread before optimize returns.
        onDone.onPathOptimized(edges);
    }

    private static MINode toMINode(NodeData node) {
        RouteCoordinate c = node.coordinate;
        return new MINode(node.nodeId, new MICoordinate(c.latitude, c.longitude), c.getZIndex(), node.allowPathOptimization);
    }
}
