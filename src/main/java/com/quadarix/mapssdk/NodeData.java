package com.quadarix.mapssdk;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * One node of a route graph with its links: toNodesIds and viaEdgesIds are parallel lists.
 * An entrance is labelled "entry": the travel modes it serves first (e.g. "walking,bicycling"),
 * or any other value for an entrance every mode may use when none serves it first.
 */
final class NodeData {

    RouteCoordinate coordinate;
    /**
     * -1 marks a node that has not been given an id.
     */
    int nodeId = -1;
    boolean allowPathOptimization;
    int boundary;
    String boundaryValue;
    List<String> restrictions;
    int waitTime;
    /**
     * Add to toNodesIds and viaEdgesIds together, so that index i names the same link in both.
     */
    final List<Integer> toNodesIds = new ArrayList<>();
    final List<Integer> viaEdgesIds = new ArrayList<>();
    final List<EdgeData> edgesList = new ArrayList<>();
    HashMap<String, String> labels;

    boolean hasLabels() {
        return labels != null;
    }

    boolean isHighPriorityEntryFor(int vehicle) {
        // This is a bitwise test: it is true when any bit of vehicle is among the entry's modes.
        return (entryVehicles() & vehicle) != 0;
    }

    boolean isLowPriorityEntryFor(int vehicle) {
        // True for any node whose "entry" label names no mode that TravelMode maps to a bit,
        // whatever vehicle is passed.
        return hasLabels() && labels.containsKey("entry") && entryVehicles() == 0;
    }

    /**
     * The "name:{language}" label, or else the "name" label.
     */
    String getName(String language) {
        if (!hasLabels()) {
            return null;
        }
        String name = labels.get("name:" + language);
        return name != null ? name : labels.get("name");
    }

    private int entryVehicles() {
        String entry = hasLabels() ? labels.get("entry") : null;
        int vehicles = 0;
        if (entry != null) {
            // The pieces are not trimmed: each comma-separated piece goes to TravelMode exactly as
            // it stands.
            for (String mode : entry.split(",")) {
                vehicles |= TravelMode.toVehicle(mode);
            }
        }
        return vehicles;
    }
}
