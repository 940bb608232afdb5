package com.quadarix.mapssdk;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * A route between two points: its legs in travel order.
 */
public class Route implements MPModelBase {

    @SerializedName("legs")
    List<RouteLeg> legs;

    /**
     * The given list itself is kept, and getLegs returns that same list.
     */
    Route(List<RouteLeg> legs) {
        this.legs = legs;
    }

    public List<RouteLeg> getLegs() {
        return legs;
    }
}
