package com.quadarix.mapssdk;

import com.google.gson.annotations.SerializedName;

import java.util.HashMap;

/**
 * The labels of one node of a route graph.
 */
final class NodeLabel {

    /**
     * The index of the node these labels belong to.
     */
    @SerializedName("index")
    int index;

    @SerializedName("labels")
    HashMap<String, String> labels;
}
