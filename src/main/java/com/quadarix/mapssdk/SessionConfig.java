package com.quadarix.mapssdk;

import com.google.gson.annotations.SerializedName;

/**
 * Gson-mapped session response; field names must match the JSON keys.
 */
final class SessionConfig {

    @SerializedName("sessionToken")
    public String sessionToken;

    // An ordered list of backend server URLs.
    @SerializedName("backendUrls")
    public String[] backendUrls;
}
