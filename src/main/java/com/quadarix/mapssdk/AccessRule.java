/*
 * Gson-mapped entry that pairs a node or edge index with its restriction names.
 */
package com.quadarix.mapssdk;

import com.google.gson.annotations.SerializedName;

import java.util.List;

final class AccessRule {
    @SerializedName("index")         public int index;
    @SerializedName("restrictions")  public List<String> restrictions;
}
