package com.quadarix.mapssdk;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Distances and durations between points: one row per origin, one element per destination.
 */
public class DirectionMatrix implements MPModelBase {

    /**
     * rows[i].elements[j] is the way from origin i to destination j. Null when absent from the
     * JSON.
     */
    @SerializedName("rows")
    List<Row> rows;

    public List<Row> getRows() {
        return rows;
    }

    public static class Row implements MPModelBase {

        @SerializedName("elements")
        List<Element> elements;

        public List<Element> getElements() {
            return elements;
        }
    }

    /**
     * The way from one origin to one destination; the status is "OK", or "ZERO_RESULTS" with no
     * distance and duration when there is no way.
     */
    public static class Element implements MPModelBase {

        @SerializedName("status")
        String status;

        @SerializedName("distance")
        RouteProperty distance;

        @SerializedName("duration")
        RouteProperty duration;

        public String getStatus() {
            return status;
        }

        /**
         * May be null, so read the status first.
         */
        public RouteProperty getDistance() {
            return distance;
        }

        public RouteProperty getDuration() {
            return duration;
        }
    }
}
