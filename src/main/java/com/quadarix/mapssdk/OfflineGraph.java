/*
 * Declares the on-device route-graph operations. A GraphCollection is loaded with setGraph, and
 * the other methods search it: they find the nearest nodes, edges and edge projections, compute
 * shortest paths from node ids or from points, and turn a node path into edges. Most calls pick
 * one graph by graphId, and several filter what they find by user roles.
 */
package com.quadarix.mapssdk;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

import java.util.List;

/**
 * The route graphs on the device and the searches on them.
 */
interface OfflineGraph {

    List<EdgeData> convertPathNodesToEdges(List<NodeData> path);

    int findNearestNodeFromPoint(Point goal, String graphId);

    List<NodeData> findNearestNodesFromPoint(Point goalPoint, String graphId, int maxNumResults, List<String> userRoles);

    LatLng findPointEdgeProjection(Point goal, EdgeData edge);

    List<NodeData> findShortestPathNodesFromNodes(int startId, int goalId, String graphId, List<String> routeRestrictions, List<String> userRoles);

    List<NodeData> findShortestPathNodesFromPoints(Point start, Point goal, String graphId, List<String> routeRestrictions, List<String> userRoles);

    boolean isPathOptimizationAllowedForGraphId(String graphId);

    /**
     * Supplies the graphs that every other method here searches.
     */
    void setGraph(GraphCollection graphCollection);

    EdgeData getClosestEdgeToPoint(Point location, String graphId, List<String> userRoles);

    EdgeData getClosestGraphEdgeInRoom(MPLocation loc, String graphId, Point query, int zIndex, List<String> userRoles);

    List<EdgeData> getEdgesWithBoundingBoxOverlapping(LatLngBounds bbox, int zIndex, String graphId);

    List<NodeData> getEntryPoints(String graphId);
}
