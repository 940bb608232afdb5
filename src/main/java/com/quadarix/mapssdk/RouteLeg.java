package com.quadarix.mapssdk;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

/**
 * One leg of a route: the steps between two changes of context or floor.
 */
public class RouteLeg implements MPModelBase {

    @SerializedName("distance")
    RouteProperty distance;

    @SerializedName("duration")
    RouteProperty duration;

    @SerializedName("start_location")
    RouteCoordinate startLocation;

    @SerializedName("end_location")
    RouteCoordinate endLocation;

    /**
     * A leg parsed without "steps" keeps this empty list.
     */
    @SerializedName("steps")
    List<RouteStep> steps = new ArrayList<>();

    RouteLeg() {
    }

    RouteLeg(float distance, float duration, Point start, Point end, List<RouteStep> steps) {
        // Built legs have no text or time zone.
        this.distance = new RouteProperty(distance, null, null);
        this.duration = new RouteProperty(duration, null, null);
        this.startLocation = new RouteCoordinate(start);
        this.endLocation = new RouteCoordinate(end);
        // The caller's list is kept, not copied.
        this.steps = steps;
    }

    /**
     * The steps of the leg (the live list).
     */
    public List<RouteStep> getSteps() {
        return steps;
    }

    /**
     * The distance in metres.
     */
    public float getDistance() {
        // A missing distance reads as 0, as does a missing duration below.
        return distance != null ? distance.value : 0;
    }

    /**
     * The duration in seconds.
     */
    public float getDuration() {
        return duration != null ? duration.value : 0;
    }

    void setDistance(RouteProperty distance) {
        this.distance = distance;
    }

    void setDuration(RouteProperty duration) {
        this.duration = duration;
    }
}
