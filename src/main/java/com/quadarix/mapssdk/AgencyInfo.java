/*
 * Holds a name, phone and URL that Gson fills from the JSON keys of the same names, exposed only
 * through read-only getters.
 */
package com.quadarix.mapssdk;

import com.google.gson.annotations.SerializedName;

public class AgencyInfo implements MPModelBase {
    @SerializedName("name")
    private String name;
    @SerializedName("phone")
    private String phone;
    @SerializedName("url")
    private String url;

    public String getName() {
        return name;
    }

    public String getPhone() {
        return phone;
    }

    public String getUrl () {
        return url;
    }
}
