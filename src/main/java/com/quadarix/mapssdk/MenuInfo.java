/*
 * Read-only menu entry read by Gson from the keys name, categoryKey, iconUrl and menuImageUrl;
 * with no setters, each field stays null unless the JSON supplies it.
 */
package com.quadarix.mapssdk;

import com.google.gson.annotations.SerializedName;

public class MenuInfo implements MPModelBase {

    @SerializedName("name")
    private String name;
    @SerializedName("categoryKey")
    private String categoryKey;
    @SerializedName("iconUrl")
    private String iconUrl;
    @SerializedName("menuImageUrl")
    private String menuImageUrl;

    public String getCategoryKey() {
        return categoryKey;
    }

    public String getIconUrl() {
        return iconUrl;
    }

    public String getMenuImageUrl() {
        return menuImageUrl;
    }

    public String getName() {
        return name;
    }

    @Override
    public String toString() {
        return super.toString();
    }
}
