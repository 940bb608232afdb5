/*
 * Per-node record of a shortest-path search; cost MAX_VALUE and parentIndex -1 mean unreached.
 */
package com.quadarix.mapssdk;

final class PathNode
{
	NodeData      node;
	NodeData      parentNode;
	EdgeData      viaEdge;
	int          parentEdgeId = -1;
	int          parentIndex  = -1;
	int          index        = -1;
	double       cost         = Double.MAX_VALUE;
    boolean      visited      = false;
}
