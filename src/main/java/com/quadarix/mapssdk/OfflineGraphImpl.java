package com.quadarix.mapssdk;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.maps.android.PolyUtil;
import com.quadarix.mapssdk.errors.MIError;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

final class OfflineGraphImpl implements OfflineGraph
{
    GraphCollection graphs;
    FastSphericalUtils geoUtils = new FastSphericalUtils();

    int startNodeId;
    String graphId;
    RouteGraphBuilder builder;

    private static int compareByGeometryArea( MPLocation a, MPLocation b )
    {
        return Float.compare(a.getGeometryArea(), b.getGeometryArea());
    }

    public static void findRoomLocations( final List<NodeData> nodes, final OnLocationsReadyListener listener )
    {
        final List<MPLocation> rooms = new ArrayList<MPLocation>();
        final MPLocation unknownRoom = new MPLocation();

        final List<MPFilter> filters = new ArrayList<MPFilter>();

        for (NodeData nodeData : nodes) {
            LatLng coord = nodeData.coordinate.getLatLng();

            // A box of ±0.00001 degrees (about 1.1 m of latitude) around the node limits the query
            // to locations at that spot.
            double delta = 0.00001;
            LatLng bl = new LatLng( coord.latitude - delta, coord.longitude - delta );
            LatLng tr = new LatLng( coord.latitude + delta, coord.longitude + delta );

            MapExtend extend = new MapExtend( bl, tr );

            // One filter is added per node, in node order, so bulk result i answers the query for
            // node i.
            filters.add( new MPFilter.Builder().setMapExtend(extend).setFloorIndex(nodeData.coordinate.getZIndex()).build() );
        }

        LocationRegistry locationRegistry = LocationRegistry.getInstance();

        final OnBulkLocationsReadyListener bulkListener = ( locations, error ) -> onBulkRoomsLoaded(nodes, rooms, unknownRoom, listener, locations, error);
        // The calling thread is recorded here, before the tasks run, so the bulk callback can be
        // delivered back on the main thread if the call started there.
        final boolean callbackOnMainThread = AsyncExecutor.isMainThread();

        final RegistryLoadTask loadTask = new RegistryLoadTask( locationRegistry );

        final RegistryBulkTask bulkLoadTask = new RegistryBulkTask(locationRegistry, bulkListener, filters, callbackOnMainThread);

        AsyncExecutor.execute(bulkLoadTask, loadTask);
    }

    private static void onBulkRoomsLoaded( List<NodeData> nodes, List<MPLocation> rooms, MPLocation unknownRoom, OnLocationsReadyListener listener, List<List<MPLocation>> bulkLocations, MIError error )
    {
        if ( error == null ) {
            for ( int i = 0; i < bulkLocations.size(); ++i ) {
                List<MPLocation> roomsInFloor = bulkLocations.get(i);
                NodeData nodeData = nodes.get(i);
                List<MPLocation> rooms_list = new ArrayList<MPLocation>();

                // Get all the rooms that the nodes coordinates are within.
                for (MPLocation location : roomsInFloor) {
                    Geometry geometry = location.getGeometry();

                    boolean isInside = geometry.isInside(nodeData.coordinate.getLatLng());

                    // Only room-type locations that contain the node coordinate count; other
                    // location types at the same spot are ignored.
                    if ( location.isLocationOfTypeRoom() && isInside ) {
                        rooms_list.add( location );
                    }
                }

                // If we found rooms that contain the coordinate, we get the
                // smallest geometry area and add that as the room for the node.
                // Otherwise we add "unknownRoom"
                if (rooms_list.size() > 1) {
                    // Sorting by ascending area puts the innermost room first when rooms are
                    // nested.
                    Collections.sort(rooms_list, ( locationA, locationB ) -> compareByGeometryArea( locationA, locationB ));
                }

                if (rooms_list.size() > 0) {
                    rooms.add( rooms_list.get( 0 ) );
                }
                else {
                    // The same unknownRoom instance fills every miss, which keeps rooms aligned
                    // one-to-one with nodes.
                    rooms.add( unknownRoom );
                }
            }
        }

            listener.onLocationsReady(rooms, error);
    }

    /**
     * Converts a path, represented as a list of path nodes, to a list of edges. The list will be empty if
     * the path only holds a single node.
     *
     * @return The path edges, or null if no graph has been built or the path is empty.
     */
    @Override
    public final List<EdgeData> convertPathNodesToEdges(List<NodeData> path) {
        List<EdgeData> edges = null;

        if ( null != this.builder && !path.isEmpty() ) {
            int i;
            // Capacity is one less than the node count, because each edge joins two consecutive
            // path nodes.
            edges = new ArrayList<EdgeData>(path.size() != 0 ? path.size() - 1 : 0);

            PathNode[] pathNodes = builder.nodes;

            i = path.size() - 1;

            // Walks from the goal back to the start; each node's viaEdge is the edge used to reach
            // it. Inserting at index 0 keeps the edges in start-to-goal order, so n nodes give n-1
            // edges and the start node's viaEdge is never read.
            while (i != 0) {
                EdgeData edge = pathNodes[path.get(i).nodeId].viaEdge;

                edges.add(0, edge);

                i--;
            }
        }

        return edges;
    }

    /**
     * Finds the nearest node in the graph from the supplied coordinate. This is done by iterating over all the nodes and
     * calculate the squared distance from the goal coordinate. For performance reasons the square distance is used.
     *
     * @param goal The goal coordinate, from where the distance are to be calculated.
     * @return The node Id, or -1 if the graph was not found or no node is on the goal's floor.
     */
    @Override
    public final int findNearestNodeFromPoint(final Point goal, String graphId )
    {
        int zIndex = goal.getZIndex();
        RouteGraph graph = graphs.findGraph( graphId );

        if (graph == null) {
            // -1 is the "no node" marker that findShortestPathNodesFromPoints checks for.
            return -1;
        }

        int nodeId = -1;

        LatLng latLng = goal.getLatLng();
        double goalLatitude = latLng.latitude;
        double goalLongitude = latLng.longitude;

        // sqrDistance uses this reference latitude, so it must be set to the goal's latitude
        // before any distance is computed in the loop below.
        geoUtils.updateReferenceLatitude(goalLatitude);

        double minDistance = Double.MAX_VALUE;
        double distSq = 0;

        int nnodes = graph.nodeData.length;

        for (int i = 0; i < nnodes; ++i) {

            final int[][] nodeData = graph.nodeData;
            final int nodeFloorZIndex = nodeData[i][2];

            // Only calculate the distance if the node is on the same floor as the goal.
            if ( nodeFloorZIndex == zIndex ) {
                // Node coordinates are stored as integers in units of 1e-7 degrees, so 556761234
                // becomes 55.6761234; column 2 of each row holds the floor index that is compared
                // with the goal's.
                distSq = geoUtils.sqrDistance(goalLatitude, goalLongitude, nodeData[i][0] * 1e-7, nodeData[i][1] * 1e-7);

                // Check if the squared distance is shorter than the last minimum distance.
                if (distSq < minDistance) {
                    minDistance = distSq;
                    nodeId = i;
                }
            }
        }

        return nodeId;
    }

    /**
     * Finds the maxNumResults nearest nodes in the graph from the supplied coordinate.
     *
     * @param goalPoint The goal position, from where the distance are to be calculated.
     * @return The nodes, in order from closest to farthest from goal point, or empty list if none were found.
     *         Null if the graph or its nodes are not loaded.
     */
    @Override
    public final List<NodeData> findNearestNodesFromPoint(final Point goalPoint, String graphId, final int maxNumResults, final List<String> userRoles ) {

        int floorZIndex = goalPoint.getZIndex();
        RouteGraph graph = graphs.findGraph( graphId );

        if ( graph == null ) {
            return null;
        }

        List<NodeData> closestNodes = new ArrayList<>();
        List<Double> closestDistances = new ArrayList<>();

        LatLng latLng = goalPoint.getLatLng();
        double goalLatitude = latLng.latitude;
        double goalLongitude = latLng.longitude;

        geoUtils.updateReferenceLatitude(goalLatitude);


        NodeData[] nodes = RouteGraphBuilder.getNodeCache().get(graphId);
        if (nodes == null) {
            return null;
        }

        final int nNodes = nodes.length;
        for (int i = 0; i < nNodes; ++i) {
            final NodeData node = nodes[i];
            // The node cache can hold null slots, which are skipped.
            if (node == null) {
                continue;
            }
            final RouteCoordinate nodeCoords = node.coordinate;
            final int nodeZIndex = nodeCoords.getZIndex();

            // Only calculate the distance if the node is on the same floor as the goal.
            if ( nodeZIndex == floorZIndex ) {

                // Insert while the result list is not full, or when closer than a node already found.
                boolean checkDistances = closestDistances.size() < maxNumResults;

                double distSq = geoUtils.sqrDistance(goalLatitude, goalLongitude, nodeCoords.latitude, nodeCoords.longitude);

                // insertIdx ends at the first stored distance greater than distSq, so both lists
                // stay sorted from nearest to farthest and stay index-aligned.
                int insertIdx = 0;

                int nClosest = closestDistances.size();
                for (int j = 0; j < nClosest; j++) {
                    if (distSq < closestDistances.get(j) || closestNodes.isEmpty()) {
                        checkDistances = true;
                        break;
                    }
                    insertIdx++;
                }

                // Example with maxNumResults 3 and distances [1, 4, 9]: a new distance of 5 is
                // inserted at index 2, giving [1, 4, 5, 9], and then 9 is dropped. A new distance
                // of 10 finds no smaller entry and the list is full, so it is skipped.
                if (checkDistances) {
                    closestDistances.add(insertIdx, distSq);
                    closestNodes.add(insertIdx, node);
                    if (closestNodes.size() > maxNumResults) {
                        closestDistances.remove(closestDistances.size() - 1);
                        closestNodes.remove(closestNodes.size() - 1);
                    }
                }
            }
        }

        return closestNodes;
    }

    @Override
    public final LatLng findPointEdgeProjection(Point goal, EdgeData edge)
    {
        NodeData nodeA = edge.getSourceNode();
        NodeData nodeB = edge.getDestinationNode();

        LatLng a = nodeA.coordinate.getLatLng();
        LatLng b = nodeB.coordinate.getLatLng();
        LatLng p = goal.getLatLng();

        // The goal point is projected onto the segment from a to b, not onto the infinite line
        // through them.
        return ProjectionUtils.projectOntoEdge(p, a, b);
    }

    /**
     * Gets the shortest path from the start node to the goal node by tracing the parent nodes back from the goal node.
     *
     * @param startId
     * @param goalId
     * @return The path nodes from the start node to the goal node, or null if no path back to the start node is defined.
     */
    @Override
    public final List<NodeData> findShortestPathNodesFromNodes(final int startId, final int goalId, String graphId, final List<String> routeRestrictions, final List<String> userRoles) {
        // The cached builder is reused only while both the start id and the same graphId object
        // match; otherwise it is rebuilt for the new start node.
        if (builder == null || startNodeId != startId || this.graphId != graphId ) {
            builder = new RouteGraphBuilder(startId, graphId, routeRestrictions, userRoles);
        }

        List<NodeData> path = new ArrayList<NodeData>();
        PathNode[] pathNodes = builder.nodes;
        if (pathNodes == null) {
            return null;
        }

        // Start from the back, and trace back the path.
        NodeData current = pathNodes[goalId].node;

        path.add(0, current);

        // The walk stops at the start node, at a negative id, or at a null parent; a null parent
        // means the goal cannot be reached from the start.
        while (current != null && current.nodeId != builder.startNode && current.nodeId >= 0) {
            PathNode nodeObj = pathNodes[current.nodeId];

            int nElements = path.size();
            int prevNodeId = nElements != 0 ? path.get(nElements-1).nodeId : 0;

            // On the first pass current is the goal, which was already added above, so this check
            // keeps it from being added twice.
            if ( prevNodeId !=  current.nodeId && current.nodeId >= 0 ) {
                path.add(0, current);
            }

            current = nodeObj.parentNode;
        }

        // A non-null current means the walk reached the start node, which the loop never adds, so
        // it is put at the front here, unless the goal is the start node and already holds it.
        if ( current != null ) {
            if ( path.get(0).nodeId != builder.startNode ) {
                path.add(0, pathNodes[this.builder.startNode].node);
            }
        } else {
            // Path to start-node not defined.
            path = null;
        }

        return path;
    }

    @Override
    public final List<NodeData> findShortestPathNodesFromPoints( final Point start, final Point goal, String graphId, final List<String> routeRestrictions, final List<String> userRoles )
    {
        int startId = findNearestNodeFromPoint(start, graphId);
        int goalId = findNearestNodeFromPoint(goal, graphId);

        // Both the start and the goal must snap to a node on their own floor; otherwise no path is
        // searched.
        if ( startId != -1 && goalId != -1 ) {
            return findShortestPathNodesFromNodes(startId, goalId, graphId, routeRestrictions, userRoles);
        }

        return null;
    }

    @Override
    public final boolean isPathOptimizationAllowedForGraphId( String graphId )
    {
        boolean allow = false;

        RouteGraph graph = graphs.findGraph(graphId);

        if ( graph != null ) {
            // Optimization is allowed only when the graph defines immutable nodes.
            if ( graph.immutableNodes != null ) {
                allow = true;
            }
        }

        return allow;
    }

    @Override
    public final void setGraph(GraphCollection graphCollection )
    {
        // The collection is stored before the builder loads it, so findGraph lookups and the
        // builder caches refer to the same graphs.
        this.graphs = graphCollection;

        RouteGraphBuilder.load( graphCollection );
    }

    /**
     * Find the Edge that is closest to coordinates within the specified graph, checking the edges
     * of the nodes nearest to the location.
     * @param location A point that is within graphId.
     * @param graphId The Id of the graph to search.
     * @return The closest Edge in the graph to the supplied coordinates. Null if none are found.
     */
    @Override
    public final EdgeData getClosestEdgeToPoint(final Point location, final String graphId, final List<String> userRoles )
    {
        EdgeData closestEdge = null;

        // Only edges attached to the 10 nearest nodes on the same floor are considered, so an edge
        // whose nodes are all farther away cannot be returned.
        List<NodeData> nodes = findNearestNodesFromPoint( location, graphId, 10, userRoles );

        if ( nodes == null ) {
            // A null result means the graph or its node cache is not loaded; an empty list just
            // gives a null edge.
            return null;
        }

        final LatLng latLng = location.getLatLng();

        double closestDist = Double.MAX_VALUE;

        for ( NodeData node : nodes ) {
            List<EdgeData> edges = node.edgesList;

            for ( EdgeData edge : edges ) {

                NodeData a = edge.getSourceNode();
                NodeData b = edge.getDestinationNode();

                LatLng aLatLng = a.coordinate.getLatLng();
                LatLng bLatLng = b.coordinate.getLatLng();

                double dist = PolyUtil.distanceToLine(latLng, aLatLng, bLatLng);

                if (closestDist > dist) {
                    closestDist = dist;
                    closestEdge = edge;
                }
            }
        }

        return closestEdge;
    }

    /**
     * Find the Edge that is closest to coordinates within the specified graph and room.
     * @param loc The room location.
     * @param graphId The Id of the graph to search.
     * @param query The point to measure the distance from.
     * @return The closest Edge in the graph to the supplied coordinates. Null if none are found.
     */
    @Override
    public final EdgeData getClosestGraphEdgeInRoom( final MPLocation loc, final String graphId, final Point query, int zIndex, final List<String> userRoles)
    {
        final RouteGraph graph = graphs.findGraph(graphId);
        if ( graph == null ) {
            return null;
        }

        final Geometry geom = loc.getGeometry();
        LatLngBounds bbox  = null;
        // Only polygon (4) and multipolygon (5) geometries have bounds
        switch ( geom.getIType() ) {
            case Geometry.TYPE_POLYGON:
                bbox = ((PolygonGeometry)geom).getLatLngBounds();
                break;
            case Geometry.TYPE_MULTIPOLYGON:
                bbox = ((MultiPolygonGeometry)geom).getLatLngBounds();
                break;
        }

        if ( bbox == null ) {
            return null;
        }

        List<EdgeData> edgeCandidates = getEdgesWithBoundingBoxOverlapping( bbox, zIndex, graphId );

        if ( edgeCandidates == null ) {
            return null;
        }

        List<EdgeData> edgesInRoom = new ArrayList<>();

        for ( EdgeData edge : edgeCandidates ) {

            if ( graph.isEdgeRestricted(edge.edgeId, userRoles) ) {
                continue;
            }

            NodeData a = edge.getSourceNode();
            NodeData b = edge.getDestinationNode();

            if ( a != null && b != null ) {
                if ( geom.isInside(a.coordinate.getLatLng()) || geom.isInside(b.coordinate.getLatLng()) ) {
                    edgesInRoom.add(edge);
                }
            }
        }

        EdgeData closestEdge = null;

        LatLng latLng = query.getLatLng();
        double lat = query.getLat();
        double lon = query.getLng();

        double closestDist = Double.MAX_VALUE;

        for ( EdgeData edge : edgesInRoom ) {

            NodeData a = edge.getSourceNode();
            NodeData b = edge.getDestinationNode();

            LatLng aLatLng = a.coordinate.getLatLng();
            LatLng bLatLng = b.coordinate.getLatLng();

            double dist = PolyUtil.distanceToLine(latLng, aLatLng, bLatLng);

            if (closestDist > dist) {
                closestDist = dist;
                closestEdge = edge;
            }
        }

        return closestEdge;
    }

    /**
     * Checks whether any edge on the given floor has a bounding box that partially overlaps
     * the bounding box bbox.
     * @param bbox The bounding box calculated from the geometry of a room.
     * @return The edges on the floor whose bounding box overlaps bbox, or null if there are none.
     */
    @Override
    public final List<EdgeData> getEdgesWithBoundingBoxOverlapping(final LatLngBounds bbox, int zIndex, String graphId)
    {
        MIObjectBoundingboxHittester graphEdgesHittester = HittesterFactory.create();
        if (graphEdgesHittester != null) {
            EdgeData[] edges = RouteGraphBuilder.getEdges(graphId);
            if ( edges != null ) {
                for ( EdgeData edge : edges ) {
                    NodeData a = edge.getSourceNode();
                    NodeData b = edge.getDestinationNode();

                    final RouteCoordinate ca = a.coordinate;
                    final RouteCoordinate cb = b.coordinate;

                    int zIndexA = ca.getZIndex();
                    int zIndexB = cb.getZIndex();

                    double lat1 = ca.latitude;
                    double blat = cb.latitude;
                    double lon1 = ca.longitude;
                    double blon = cb.longitude;

                    // The edge's bounding box is built from its two end points, so its corners are
                    // in normalized order for the hit tester.
                    double maxLat = Math.max( lat1, blat );
                    double minLat = Math.min( lat1, blat );
                    double maxLon = Math.max( lon1, blon );
                    double minLon = Math.min( lon1, blon );

                    // Only end a's floor decides whether an edge is registered for this floor.
                    if ( zIndexA == zIndex ) {
                        graphEdgesHittester.addObjectWithBoundingBox(
                                                                        maxLat,
                                                                        maxLon,
                                                                        minLat,
                                                                        minLon,
                                                                        edge.edgeId);
                    }
                }
            }
            else {
                graphEdgesHittester = null;
            }
        }

        // A null factory result or missing edges both end the search with null.
        if ( graphEdgesHittester == null ) {
            return null;
        }

        List<String> overlappingEdgeIds = null;
        LatLng corner1 = bbox.southwest;
        LatLng corner2  = bbox.northeast;

        double lat1 = corner1.latitude;
        double blat = corner2.latitude;
        double lon1 = corner1.longitude;
        double blon = corner2.longitude;

        // The min and max are taken so that the corner order passed to the hit tester does not
        // depend on which corner is which.
        double maxLat = Math.max( lat1, blat );
        double minLat = Math.min( lat1, blat );
        double maxLon = Math.max( lon1, blon );
        double minLon = Math.min( lon1, blon );

        overlappingEdgeIds = graphEdgesHittester.objectsOverlappingRect(maxLat, maxLon, minLat, minLon);
        if ( overlappingEdgeIds.isEmpty() ) {
            return null;
        }

        EdgeData[] edgeCandidates = RouteGraphBuilder.getEdges(graphId);
        if ( edgeCandidates == null ) {
            return null;
        }

        List<EdgeData> adjEdges = new ArrayList<>(overlappingEdgeIds.size());
        for ( String edgeId : overlappingEdgeIds ) {
            adjEdges.add( edgeCandidates[ Integer.parseInt( edgeId ) ] );
        }

        return adjEdges;
    }

    @Override
    public final List<NodeData> getEntryPoints( String graphId )
    {
        return RouteGraphBuilder.getNodeList( graphId );
    }
}
