package com.quadarix.mapssdk;

import com.google.gson.annotations.SerializedName;

import java.util.BitSet;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.StringTokenizer;

/**
 * Container of all the parsed GSON properties of a route graph.
 * For network transfer purposes, field names are mandated.
 */
final class RouteGraph {

    static final String TAG = "p";
    static int counter = 0;

    @SerializedName("graphId")           String                   graphId;         // graph id
    @SerializedName("graphArea")         private PolygonGeometry  graphArea;       // Polygon of area covered by graph nodes
    @SerializedName("nodeMapping")       PropertyTable            nodeMapping;     // Node attribute names and values
    @SerializedName("edgeMapping")       PropertyTable            edgeMapping;     // Link attribute names and values
    @SerializedName("nodeAccess")        AccessRule[]             nodeAccess;      // restrictions for nodes
    @SerializedName("edgeAccess")        AccessRule[]             edgeAccess;      // restrictions for edges
    @SerializedName("nodeLabels")        private NodeLabel[]      nodeLabels;      // list of sparse node labels (ID->labelObject)

    @SerializedName("nodeData")          int[][]             nodeData;        // first the node location (3 values), then attributes
    @SerializedName("edgeData")          int[][][]           edgeData;        // edge data, attributes in the second set
    @SerializedName("immutableNodes")    String              immutableNodes;  // string describing node ranges

    Map<Integer, List<String>>                  nodeAccessMap;   // RunTime Optimization
    Map<Integer, List<String>>                  edgeAccessMap;   // RunTime Optimization

    private BitSet                              immutableSet;
    private boolean                             immutableParsed;
    private int                                 flagsIndex = -1;
    private int                                 nodeWaitTimeIndex = -1;
    private int                                 edgeWaitTimeIndex = -1;
    private int                                 distanceIndex = -1;
    private int                                 contextIndex = -1;
    private int                                 highwayIndex = -1;
    private int                                 floorNameIndex = -1;
    private int                                 boundaryIndex = -1;
    private int                                 barrierIndex = -1;

    /**
     * Returns a set for "" or a well-formed list, and null for any malformed input. For "1-3,5"
     * bits 1, 2, 3 and 5 are set.
     */
    private static BitSet parseRange(String rangeString) {

        BitSet bits = new BitSet();
        int index = -1;

        try{
            StringTokenizer st = new StringTokenizer(rangeString, ",");
            int end = 0;
            // end becomes -1 on a bad token, which stops the loop and makes the final result null.
            while(st.hasMoreTokens() && end >= 0) {
                String token = st.nextToken();
                String[] bounds = token.split("-");
                switch(bounds.length) {
                    case 1:
                        int value = Integer.parseInt(bounds[0]);
                        index = value;
                        end = value;
                        break;
                    case 2:
                        index = Integer.parseInt(bounds[0]);
                        end = Integer.parseInt(bounds[1]);
                        break;
                    default:
                        index = end = -1;
                        break;
                }
                // Rejects negative starts, reversed ranges such as "5-3" and tokens ending in a
                // dash like "4-".
                if(index < 0 || index > end || token.endsWith("-") ) {
                    end = -1;
                    break;
                }
                while(index <= end) {
                    bits.set(index);
                    ++index;
                }
                // Incrementing end keeps it positive after a valid range ending at 0, so "0"
                // still counts as success.
                ++end;
            }
            index = end;
        }
        catch(Exception x) {
            dbglog.LogE(TAG, "Really, REALLY disappointed in your rangeString: " + rangeString);
            index = -1;
        }

        // An empty string yields an empty set; a non-empty string succeeds only if end ended
        // above 0.
        if( ((index == 0) && rangeString.isEmpty()) || (index > 0 && !rangeString.isEmpty()) ) {
            return bits;
        } else {
            return null;
        }
    }

    private static Map<Integer, List<String>> toAccessMap(AccessRule[] access) {
        if( access == null ) {
            return null;
        }

        // A duplicate index keeps the restrictions of the last matching rule.
        Map<Integer, List<String>> accessMap = new HashMap<>(access.length);
        for (AccessRule entry : access)
            accessMap.put(entry.index, entry.restrictions);
        return accessMap;
    }

    /**
     * A node or edge is restricted only when it has a rule entry and none of its restrictions
     * appear in filter; with no entry it is open.
     */
    private static boolean isRestricted(AccessRule[] access, Map<Integer, List<String>> accessMap, int nodeOrEdgeIndex, List<String> filter) {

        if( access == null ) {
            return false;
        }

        if( accessMap == null ) {
            // The map built here is only local to this call and is not stored back in the field,
            // so it is rebuilt on every call.
            accessMap = toAccessMap( access );
        }

        if( accessMap == null ) {
            return false;
        }

        List<String> restrictions = accessMap.get(nodeOrEdgeIndex);
        if( restrictions != null ) {
            if( filter != null ) {
                for (String f : filter) {
                    if (restrictions.contains(f)) {
                        return false;
                    }
                }
            }
            return true;
        }

        return false;
    }

    RouteCoordinate getCoordinate(int nodeIndex) {
        int[] pos = nodeData[nodeIndex];
        // Coordinates are stored as integers scaled by 1e7: 556761234 becomes 55.6761234; the
        // third value is passed unchanged.
        return new RouteCoordinate(pos[0]*1e-7, pos[1]*1e-7, pos[2]);
    }

    RouteGraph() {
        floorNameIndex = -1;
        boundaryIndex = -1;
        barrierIndex = -1;
    }

    /**
     * Records the column of each known edge attribute; names not listed are skipped but still
     * advance the column count.
     */
    private void indexEdgeProperties() {
        int index = 0;
        for( String p : edgeMapping.properties ) {
            switch(p) {
                case "flags":
                    flagsIndex = index;
                    break;
                case "distance":
                    distanceIndex = index;
                    break;
                case "waittime":
                    edgeWaitTimeIndex = index;
                    break;
                case "context":
                    contextIndex = index;
                    break;
                case "highway":
                    highwayIndex = index;
                    break;
            }
            ++index;
        }
    }

    /** top getters, with lazy indexing so that properties not encoded don't crash */
    private int getHighwayIndex() {
        if( highwayIndex < 0 ) {
            indexEdgeProperties();
        }
        return highwayIndex;
    }
    private int getBoundaryIndex() {
        if( boundaryIndex < 0 ) {
            indexNodeProperties();
        }
        return boundaryIndex;
    }

    final int getContextIndex( ) {
        if( contextIndex < 0 ) {
            indexEdgeProperties();
        }
        return contextIndex;
    }

    final HashMap<String, String> getNodeLabels(int nodeIndex) {
        if( nodeLabels == null ) {
            return null;
        }
        for( NodeLabel nl : nodeLabels ) {
            if( nl.index == nodeIndex ) {
                return nl.labels;
            }
        }
        return null;
    }

    /**
     * Parse a set of combining ranges of values in string form.
     * Supported syntax is a string of combinable ranges, separated by commas (,)
     * Each range is either a single integer, or two, separated by a dash (-)
     * White-space is not supported in the string.
     * Negative values are not supported.
     * For example,"1-2,3-5,9" for [1, 2, 3, 4, 5, 9] is valid.
     * 5 is the same as 5-5 and results in [5].
     * For example, empty string "" for an empty list is valid
     * But, "1-2-5,-3,4-,0--1,- 10" is not valid.
     * @param nodeIndex index of the node to check
     */
    final boolean isMutable(int nodeIndex) {

        // The parsed flag keeps a malformed string from being parsed again after parseRange()
        // returned null.
        if( immutableSet == null && immutableNodes != null && !immutableParsed) {
            immutableSet = parseRange(immutableNodes);
            immutableParsed = true;
        }

        // Returns true only for indices absent from the parsed set, and false when the string is
        // missing or malformed.
        return (immutableSet != null) && !immutableSet.get(nodeIndex);
    }

    final boolean containsPoint(Point position) {
        return ((graphArea != null) && (graphArea.coordinates.length > 0)) && graphArea.isInside(position);
    }

    final boolean isNodeRestricted(int nodeIndex, List<String> filter) {
        return isRestricted(nodeAccess, nodeAccessMap, nodeIndex, filter);
    }

    final boolean isEdgeRestricted(int edgeIndex, List<String> filter) {
        return isRestricted(edgeAccess, edgeAccessMap, edgeIndex, filter);
    }

    final List<String> getNodeRestrictions(int nodeIndex) {

        if( nodeAccess == null )
            return null;
        if( nodeAccessMap == null )
            nodeAccessMap = toAccessMap( nodeAccess );
        if( nodeAccessMap == null )
            return null;

        return nodeAccessMap.get(nodeIndex);
    }

    final List<String> getEdgeRestrictions(int edgeIndex) {

        if( edgeAccess == null )
            return null;

        if( edgeAccessMap == null )
            edgeAccessMap = toAccessMap( edgeAccess );
        if( edgeAccessMap == null )
            return null;

        return edgeAccessMap.get(edgeIndex);
    }

    private void indexNodeProperties() {
        int index = 0;
        for( String p : nodeMapping.properties ) {
            switch(p) {
                case "boundary":
                    boundaryIndex = index;
                    break;
                case "floorname":
                    floorNameIndex = index;
                    break;
                case "barrier":
                    barrierIndex = index;
                    break;
                case "waittime":
                    nodeWaitTimeIndex = index;
                    break;
            }
            ++index;
        }
    }

    final int getNodeWaitTime(int nodeIndex) {
        int[] data = nodeData[nodeIndex];
        if( nodeWaitTimeIndex < 0 ) {
            indexNodeProperties();
        }
        // Attributes follow the three location values, hence the offset of 3.
        return data[(nodeWaitTimeIndex + 3)];
    }

    final int getBarrierIndex() {
        if( barrierIndex < 0 ) {
            indexNodeProperties();
        }
        return barrierIndex;
    }

    final int getEdgeWaitTime(int edgeIndex) {
        int[] attribData = edgeData[edgeIndex][1];
        if( edgeWaitTimeIndex < 0 ) {
            indexEdgeProperties();
        }
        return attribData[edgeWaitTimeIndex];
    }

    final float getEdgeDistance(int edgeIndex) {

        int[] attribData = edgeData[edgeIndex][1];
        if( distanceIndex < 0 ) {
            indexEdgeProperties();
        }
        // Stored in thousandths: 2500 becomes 2.5.
        return (attribData[distanceIndex] * 1e-3f);
    }

    final int getNodeBoundary(int nodeIndex) {
        return nodeData[nodeIndex][getBoundaryIndex()+3];
    }

    final String getEdgeHighway(int edgeIndex) {
        // The edge attribute value is an index into that property's string table.
        return edgeMapping.values[getHighwayIndex()][edgeData[edgeIndex][1][getHighwayIndex()]];
    }

    final String getNodeFloorName(int nodeIndex) {
        String result = "";
        // Looks up the boundary column, not floorNameIndex; an empty value table yields "".
        if( nodeMapping.values[getBoundaryIndex()].length > 0 ) {
            result = nodeMapping.values[getBoundaryIndex()][nodeData[nodeIndex][getBoundaryIndex() + 3]];
        }
        return result;
    }

    @Override
    protected final void finalize() throws Throwable {
        super.finalize();
    }
}
