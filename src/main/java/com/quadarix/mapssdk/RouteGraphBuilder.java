/*
 * Turns each RouteGraph's compact arrays into shared node and edge objects in static caches keyed
 * by graph id (load). registerEdges attaches extra edges with ids past the graph's arrays, and
 * unregisterEdges detaches them again. Each constructor then runs a Dijkstra search from a start
 * node over those caches and leaves the per-node costs and parent links in nodes. load must run
 * before any search, and registerEdges must have run for the graph id, because the constructor
 * reads its sparse cache without a null check. Ids below the dense array lengths come from
 * RouteGraph; higher ids come from the sparse caches.
 */
package com.quadarix.mapssdk;

import android.util.SparseArray;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.PriorityQueue;

final class RouteGraphBuilder
{
    static final String TAG = "bn";

    /**
     * Per graph id, node objects indexed by node id; ids that lie on no edge stay null.
     */
    private static HashMap<String, NodeData[]> nodesCache;
    private static HashMap<String, EdgeData[]> edgesCache;
    /**
     * Per graph id, the nodes that carry labels, each listed once.
     */
    private static HashMap<String, List<NodeData>> nodeListsCache;
    /**
     * Keyed by the ids registerEdges assigns, which start at the dense array lengths. Each call
     * replaces the graph's entry, and load does not clear these maps.
     */
    private static final HashMap<String, SparseArray<EdgeData>> edgeSparseCache = new HashMap< >();
    private static final HashMap<String, SparseArray<NodeData>> nodeSparseCache = new HashMap< >();

    static private boolean loaded = false;
    static private GraphCollection graphData;

    private long serial = 0;

    /**
     * One PathNode per node id, dense ids first and registered ones after; stays null when the
     * constructor finds no data.
     */
    PathNode[] nodes = null;
    int startNode = -1;

    static HashMap<String, NodeData[]> getNodeCache() { return nodesCache; }
    /**
     * HashMap.get gives null for a graph id that load never saw.
     */
    static List<NodeData> getNodeList( String graphId ) { return nodeListsCache.get( graphId ); }

    /**
     * Replaces every cache built by an earlier load. A null graphs array leaves the caches empty
     * but still marks the data loaded.
     */
    @SuppressWarnings("Convert2streamapi")
    static public void load(GraphCollection graphData )
    {
        int k = 0;
        int i = 0;
        int edgeIndex = 0;


        RouteGraphBuilder.graphData = graphData;
        RouteGraph[] graphs = graphData.graphs;

        int numGraphs  = graphs != null ? graphs.length : 0;
        nodesCache     = new HashMap<String, NodeData[]>(numGraphs);
        edgesCache     = new HashMap<String, EdgeData[]>(numGraphs);
        nodeListsCache = new HashMap<String, List<NodeData>>();

        if( graphs != null )
        {
            for (RouteGraph graph : graphs)
            {
                // Node ids index this array directly, so every id on an edge must be below
                // nodeData.length.
                NodeData[] nodeCache = new NodeData[graph.nodeData.length];
                EdgeData[] edgeCache = new EdgeData[graph.edgeData.length];

                List<NodeData> nodesWithLabels = new ArrayList<NodeData>();


                for ( edgeIndex = 0; edgeIndex < graph.edgeData.length; edgeIndex++)
                {
                    // Index [0] lists the edge's node ids in order; index [1] holds its attribute
                    // value indices.
                    int[] edgeNodes = graph.edgeData[edgeIndex][0];
                    edgeCache[edgeIndex] = new EdgeData();
                    edgeCache[edgeIndex].nodes = new NodeData[edgeNodes.length];
                    edgeCache[edgeIndex].edgeId = edgeIndex;
                    edgeCache[edgeIndex].context = graph.edgeMapping.values[graph.getContextIndex()][graph.edgeData[edgeIndex][1][graph.getContextIndex()]];
                    edgeCache[edgeIndex].restrictions = graph.getEdgeRestrictions(edgeIndex);
                    edgeCache[edgeIndex].distance = graph.getEdgeDistance(edgeIndex);
                    edgeCache[edgeIndex].highway = graph.getEdgeHighway(edgeIndex);
                    edgeCache[edgeIndex].waittime = graph.getEdgeWaitTime(edgeIndex);

                    // Walks consecutive pairs. Example: edge 4 with nodes [7,8,9] links 7-8 and
                    // 8-9, so node 8 gets toNodes [7,9] via [4,4] and nodes becomes {7,8,9}.
                    for (i = 0, k = edgeNodes.length - 1; i < k; )
                    {
                        final int fromNodeId = edgeNodes[i];
                        final int toNodeId   = edgeNodes[i + 1];

                        NodeData node = nodeCache[fromNodeId];
                        if( node == null )
                        {
                            node = new NodeData();
                            nodeCache[fromNodeId] = node;
                        }
                        // A node's attributes are re-read each time it appears on an edge; the
                        // values come from the same graph lookups.
                        node.nodeId        = fromNodeId;
                        node.boundaryValue = graph.getNodeFloorName(fromNodeId);
                        node.boundary      = graph.getNodeBoundary(fromNodeId);
                        node.restrictions  = graph.getNodeRestrictions(fromNodeId);
                        node.waitTime      = graph.getNodeWaitTime(fromNodeId);
                        node.coordinate    = graph.getCoordinate(fromNodeId);
                        node.allowPathOptimization = graph.isMutable(fromNodeId);
                        // Links are added in both directions, so the graph is undirected.
                        node.toNodesIds.add(toNodeId);
                        node.viaEdgesIds.add(edgeIndex);

                        node.labels = graph.getNodeLabels(fromNodeId);
                        if( node.hasLabels() )
                        {
                            // contains scans the list, which keeps each labelled node listed once.
                            if(!nodesWithLabels.contains(node))
                            {
                                nodesWithLabels.add(node);
                            }
                        }

                        edgeCache[edgeIndex].nodes[i++] = node;

                        node = nodeCache[toNodeId];
                        if( node == null )
                        {
                            node = new NodeData();
                            nodeCache[toNodeId] = node;
                        }
                        node.nodeId        = toNodeId;
                        node.boundaryValue = graph.getNodeFloorName(toNodeId);
                        node.boundary      = graph.getNodeBoundary(toNodeId);
                        node.restrictions  = graph.getNodeRestrictions(toNodeId);
                        node.waitTime      = graph.getNodeWaitTime(toNodeId);
                        node.coordinate    = graph.getCoordinate(toNodeId);
                        node.allowPathOptimization = graph.isMutable(toNodeId);
                        node.toNodesIds.add(fromNodeId);
                        node.viaEdgesIds.add(edgeIndex);

                        node.labels = graph.getNodeLabels(toNodeId);
                        if( node.hasLabels() )
                        {
                            if(!nodesWithLabels.contains(node))
                            {
                                nodesWithLabels.add(node);
                            }
                        }

                        edgeCache[edgeIndex].nodes[i] = node;

                        // A node gets the edge once for every segment of that edge that touches
                        // it.
                        nodeCache[fromNodeId].edgesList.add(edgeCache[edgeIndex]);
                        nodeCache[toNodeId].edgesList.add(edgeCache[edgeIndex]);
                    }
                }
                nodeListsCache.put(graph.graphId, nodesWithLabels);
                nodesCache.put(graph.graphId, nodeCache);

                edgesCache.put(graph.graphId, edgeCache);
            }
        }
        loaded = true;
    }

    /**
     * New nodes are recognized by a negative nodeId and numbered after the dense nodes. Nodes that
     * already have an id keep it and only gain links. Only nodes[0] and nodes[1] of each edge are
     * used.
     */
    @SuppressWarnings("Convert2streamapi")
    static void registerEdges( String graphId , List<EdgeData> edges )
    {
        int nid = 0;
        int edgeId = 0;

        SparseArray<EdgeData> reverseEdges = new SparseArray<EdgeData>(edges.size());
        SparseArray<NodeData> reverseNodes = new SparseArray<NodeData>(edges.size());

        // Numbering restarts at the dense lengths on every call, which matches the size the
        // constructor computes.
        nid = nodesCache.get(graphId).length;
        edgeId = edgesCache.get(graphId).length;
        for (EdgeData edge : edges )
        {
            edge.edgeId = edgeId++;
            NodeData[] edgeNodes = edge.nodes;
            NodeData from = edgeNodes[0];
            NodeData to = edgeNodes[1];
            if (from.nodeId < 0)
            {
                from.nodeId = nid++;
                reverseNodes.put(from.nodeId, from);
            }
            if (to.nodeId < 0)
            {
                to.nodeId = nid++;
                reverseNodes.put(to.nodeId, to);
            }
            // Example: with 100 dense nodes and 150 dense edges, a new node linked to node 42
            // becomes node 100 on edge 150, and node 42 gains neighbour 100 via edge 150.
            from.toNodesIds.add(to.nodeId);
            from.viaEdgesIds.add(edge.edgeId);
            from.edgesList.add(edge);
            to.toNodesIds.add(from.nodeId);
            to.viaEdgesIds.add(edge.edgeId);
            to.edgesList.add(edge);
            reverseEdges.put(edge.edgeId, edge);

        }
        nodeSparseCache.put( graphId , reverseNodes );
        edgeSparseCache.put( graphId , reverseEdges );

    }

    /**
     * Takes the links that registerEdges gave the nodes of these edges off again, so that the
     * next search does not follow them.
     */
    static void unregisterEdges( List<EdgeData> edges )
    {
        for (EdgeData edge : edges )
        {
            for (NodeData node : new NodeData[]{ edge.nodes[0], edge.nodes[1] } )
            {
                // The last occurrence is the link registerEdges appended. Removing the same
                // position from both lists keeps toNodesIds and viaEdgesIds aligned.
                int i = node.viaEdgesIds.lastIndexOf( edge.edgeId );
                node.toNodesIds.remove( i );
                node.viaEdgesIds.remove( i );
                node.edgesList.remove( edge );
            }
        }
    }

    /**
     * Ascending cost, so the queue polls the cheapest node first.
     */
    static private int compareByCost( PathNode a , PathNode b )
    {
        return Double.compare( a.cost, b.cost );
    }

    /**
     * Ids at or above the dense length are looked up in the sparse array, which gives null for an
     * absent id.
     */
    static private NodeData nodeAt( NodeData[] denseNodes , SparseArray<NodeData> sparseNodes , int reverseInsertIndex , final int nodeId ) {
        return nodeId >= reverseInsertIndex
                ?  sparseNodes.get( nodeId )
                :  denseNodes[nodeId];
    }

    static private String highwayAt( final int edgeId , RouteGraph routeGraph, int reverseInsertIndex , SparseArray<EdgeData> edgeSparse) {
        return edgeId >= reverseInsertIndex
                ? edgeSparse.get( edgeId ).highway
                : routeGraph.getEdgeHighway( edgeId );
    }


    static EdgeData[] getEdges( String graphId )
    {
        return edgesCache.get( graphId );
    }

    /**
     * Ends with nodes and startNode set; each reached node holds its cost and its parent.
     * Unreached nodes keep cost MAX_VALUE and parentIndex -1.
     */
    @SuppressWarnings("Convert2streamapi")
    RouteGraphBuilder(int startNodeIndex, String graphId, List<String> routeRestrictions, List<String> userRoles)
    {
        final GraphCollection collection = graphData;
        // With no loaded data for graphId nothing is computed, and nodes stays null.
        if( !loaded || !nodesCache.containsKey( graphId ) || collection == null )
        {

        }
        else
        {

            final EdgeData[] edgeCache                = edgesCache.get(graphId);
            final NodeData[] nodeCache                = nodesCache.get( graphId );
            final SparseArray<EdgeData> reverseEdges  = edgeSparseCache.get( graphId );
            final SparseArray<NodeData> reverseNodes  = nodeSparseCache.get( graphId );
            final int denseSize                       = nodeCache.length;
            // Registered node ids run contiguously from denseSize, so they fit in this combined
            // size; startNodeIndex must lie below it.
            final int size                            = nodeCache.length + reverseNodes.size();
            final RouteGraph graph                    = collection.findGraph(graphId);
            final PriorityQueue<PathNode> pathQueue   = new PriorityQueue< PathNode >( 128 , (a, b )-> compareByCost( a , b ));
            PathNode pathNode             = null;
            int      edgeIndex            = 0;
            int      nodeIndex            = 0;

            serial = 0;

            final boolean avoidSteps = routeRestrictions.indexOf("steps") >= 0;

            PathNode[] pathNodes = new PathNode[size];


            nodes = pathNodes;
            startNode = startNodeIndex;
            for (nodeIndex = 0; nodeIndex < size; nodeIndex++) {
                pathNodes[nodeIndex]       = new PathNode();
                pathNodes[nodeIndex].index = nodeIndex;
                pathNodes[nodeIndex].node  = nodeAt( nodeCache , reverseNodes , denseSize , nodeIndex );
            }

            pathNode = pathNodes[startNodeIndex];
            pathNode.cost        = 0;
            // The start is its own parent, which marks the root when a path is followed back
            // through parentIndex.
            pathNode.parentIndex = startNodeIndex;

            pathQueue.add( pathNode );

            // At most size polls, one per node settled.
            for ( nodeIndex = 0; nodeIndex < size && pathQueue.size() != 0; ++nodeIndex) {

                pathNode = pathQueue.poll();

                final int pathIndex = pathNode != null ? pathNode.index : -1;

                if( pathIndex < 0 || pathNodes[ pathIndex ].cost == Double.MAX_VALUE )
                {
                    break;
                }

                pathNode = pathNodes[pathIndex];

                pathNode.visited = true;

                NodeData node = nodeAt( nodeCache , reverseNodes , denseSize , pathIndex );

                if( node == null )
                {
                    continue;
                }

                final int neighborCount = node.toNodesIds.size();
                for ( edgeIndex = 0; edgeIndex < neighborCount; edgeIndex++)
                {
                    int toNodeId  = node.toNodesIds.get(edgeIndex);
                    int edgeId    = node.viaEdgesIds.get(edgeIndex);

                    PathNode tmpPathNode = pathNodes[toNodeId];

                    boolean isNodeRestricted = false;

                    // Only dense nodes are checked against the user roles; registered nodes are
                    // never restricted.
                    if( tmpPathNode.index < denseSize )
                    {
                        isNodeRestricted = graph.isNodeRestricted(tmpPathNode.index, userRoles); // get access rights for points
                    }
                    // A restricted neighbour is marked visited, and the relaxation below skips
                    // visited nodes.
                    if (isNodeRestricted)
                    {
                        tmpPathNode.visited = true;
                    }

                    // Registered edges always count as accessible; for dense edges the graph's
                    // isEdgeRestricted result is inverted before use.
                    boolean isEdgeAccessible = edgeId >= edgeCache.length ? true : !graph.isEdgeRestricted( edgeId , userRoles ); // get access rights for lines

                    if(!isEdgeAccessible)
                    {
                        continue;
                    }

                    // Distance and highway come from the sparse edge for registered ids and from
                    // the graph otherwise.
                    double distance = edgeId >= edgeCache.length ? reverseEdges.get( edgeId ).distance : graph.getEdgeDistance(edgeId);

                    String highway = highwayAt( edgeId , graph , edgeCache.length , reverseEdges );

                    double speed = Highway.toSpeed(highwayAt( edgeId , graph , edgeCache.length , reverseEdges ) ) * 1.0; // The smaller the edge weight, the faster.
                    // Example: distance 30 at speed 1.5 gives 20; a gate on the target adds 2, and
                    // a wait time of 5 makes 27.
                    double edgeWeight = distance / speed; // Get the cost factor

                    /*---------------------------------------------------------------------------------------*/
                    // Add special, mode specific weight factors.
                    /*--------------------------------------------------------------------------------------*/
                    int waitTime = (toNodeId >= denseSize ? reverseNodes.get( toNodeId ).waitTime : graph.getNodeWaitTime( toNodeId) )                  ;
                    // The wait time adds the target node's and the edge's waits.
                    waitTime     += (edgeId   >= edgeCache.length ? reverseEdges.get( edgeId ).waittime : graph.getEdgeWaitTime(edgeId ) );

                    String nodeBarrier = "";
                    // Registered nodes have no barrier value, so they never get gate costs.
                    if( toNodeId < denseSize )
                    {
                        String[] barrierValues = graph.nodeMapping.values[ graph.getBarrierIndex() ];
                        if( barrierValues.length > 0 )
                        {
                            nodeBarrier = barrierValues[graph.nodeData[toNodeId][ graph.getBarrierIndex() +3]];
                        }
                    }

                    // A gate adds 2 and a gateElevator adds 20.
                    if(nodeBarrier.equals("gate"))
                    {
                        final int HIGHWAY_GATE_COST = 2 * 1;
                        edgeWeight += HIGHWAY_GATE_COST ;
                    }
                    else if(nodeBarrier.equals("gateElevator"))
                    {
                        final int HIGHWAY_GATE_ELEVATOR = 2 * 10;
                        edgeWeight += HIGHWAY_GATE_ELEVATOR;
                    }

                    // Steps get a penalty of 300 when "steps" is in routeRestrictions; without it
                    // wheelchair lifts and ramps get the same penalty.
                    if (avoidSteps  && highway.equals("steps"))
                    {
                        final double HIGHWAY_STAIRS_COST_AVOID_STEPS = 300 * 1;
                        edgeWeight += HIGHWAY_STAIRS_COST_AVOID_STEPS;
                    }
                    if (!avoidSteps && (highway.equals("wheelchairlift") || highway.equals("wheelchairramp")) )
                    {
                        final double HIGHWAY_WHEELCHAIR_COST_NOT_AVOID_STEPS = 300 * 1;
                        edgeWeight += HIGHWAY_WHEELCHAIR_COST_NOT_AVOID_STEPS;

                    }
                    // Add the node and edge wait times
                    if (waitTime > 0)
                    {
                        edgeWeight += waitTime;
                    }

                    // Relaxes only unsettled neighbours whose cost drops; the queue is ordered by
                    // cost, so a node already queued is taken out and queued again at its new
                    // cost.
                    if (!tmpPathNode.visited && tmpPathNode.cost > pathNode.cost + edgeWeight) {
                        tmpPathNode.cost = pathNode.cost + edgeWeight;
                        tmpPathNode.parentIndex = pathIndex;
                        // The parent, the edge and its edge object are stored so a route can be
                        // rebuilt from the target back to the start.
                        tmpPathNode.parentNode  = nodeAt( nodeCache , reverseNodes , denseSize , pathIndex );
                        tmpPathNode.parentEdgeId = edgeId;
                        tmpPathNode.viaEdge      = edgeId >= edgeCache.length ? reverseEdges.get( edgeId ) : edgeCache[edgeId];
                        pathQueue.remove(tmpPathNode);
                        pathQueue.add(tmpPathNode);

                    }
                }
            }
        }
    }


}
