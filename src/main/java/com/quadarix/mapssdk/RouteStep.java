/*
 * Gson model of one step of a route leg, which package code can also build through its setters.
 * Distance and duration arrive wrapped in RouteProperty and read as plain numbers, 0 when absent,
 * and the start and end fall back to the ends of the geometry list when not given.
 */
package com.quadarix.mapssdk;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

/**
 * One step of a route leg: a stretch of one kind of way that ends with a maneuver.
 */
public class RouteStep implements MPModelBase {

    @SerializedName("distance")
    RouteProperty distance;

    @SerializedName("duration")
    RouteProperty duration;

    @SerializedName("start_location")
    RouteCoordinate startLocation;

    @SerializedName("end_location")
    RouteCoordinate endLocation;

    /**
     * Starts as an empty list so addGeometry works on a step built in code; Gson replaces it when
     * the JSON has the key.
     */
    @SerializedName("geometry")
    List<RouteCoordinate> geometry = new ArrayList<>();

    @SerializedName("travel_mode")
    String travelMode;

    @SerializedName("maneuver")
    String maneuver;

    @SerializedName("highway")
    String highway;

    @SerializedName("abutters")
    String abutters;

    public RouteStep() {
    }

    /**
     * The distance in metres.
     */
    public float getDistance() {
        return distance != null ? distance.value : 0;
    }

    /**
     * The duration in seconds.
     */
    public float getDuration() {
        return duration != null ? duration.value : 0;
    }

    /**
     * The start location, or else the first point of the geometry.
     */
    public RouteCoordinate getStartPoint() {
        // Needs a start location or at least one geometry point; otherwise get(0) throws
        // IndexOutOfBoundsException.
        return startLocation != null ? startLocation : geometry.get(0);
    }

    /**
     * The end location, or else the last point of the geometry.
     */
    public RouteCoordinate getEndPoint() {
        // With a one-point geometry and no locations, start and end are the same point.
        return endLocation != null ? endLocation : geometry.get(geometry.size() - 1);
    }

    public List<RouteCoordinate> getGeometry() {
        return geometry;
    }

    public String getManeuver() {
        return maneuver;
    }

    public String getHighway() {
        return highway;
    }

    public String getAbutters() {
        return abutters;
    }

    void setDistanceProperty(RouteProperty distance) {
        this.distance = distance;
    }

    void setDurationProperty(RouteProperty duration) {
        this.duration = duration;
    }

    /**
     * Appends to whatever list geometry holds now, which after setGeometry is the caller's list.
     */
    void addGeometry(RouteCoordinate coordinate) {
        geometry.add(coordinate);
    }

    void setGeometry(List<RouteCoordinate> geometry) {
        this.geometry = geometry;
    }

    void setStartLocation(RouteCoordinate startLocation) {
        this.startLocation = startLocation;
    }

    void setEndLocation(RouteCoordinate endLocation) {
        this.endLocation = endLocation;
    }

    void setTravelMode(String travelMode) {
        this.travelMode = travelMode;
    }

    void setManeuver(String maneuver) {
        this.maneuver = maneuver;
    }

    void setHighway(String highway) {
        this.highway = highway;
    }

    void setAbutters(String abutters) {
        this.abutters = abutters;
    }
}
