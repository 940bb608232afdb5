/*
 * Holds an entrance's node id, name, boundary value and position. The fields are package-visible
 * and set only by the constructor, and only name and position have getters.
 */
package com.quadarix.mapssdk;

/**
 * A labelled entrance of a route graph.
 */
public class EntryPoint {

    final int nodeId;
    final String name;
    final int boundary;
    final Point position;

    EntryPoint(int nodeId, String name, int boundary, Point position) {
        this.nodeId = nodeId;
        this.name = name;
        this.boundary = boundary;
        this.position = position;
    }

    public String getName() {
        return name;
    }

    public Point getPosition() {
        return position;
    }
}
