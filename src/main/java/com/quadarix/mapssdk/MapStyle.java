/*
 * Describes a map style by folder and display name, filled by Gson from JSON or by the
 * constructor, and compared without regard to case.
 */
package com.quadarix.mapssdk;

import com.google.gson.annotations.SerializedName;

public class MapStyle implements MPModelBase {

    @SerializedName("displayName")
    private String displayName;
    @SerializedName("folder")
    private String folder;

    public MapStyle(String folder, String displayName) {
        this.folder = folder;
        this. displayName = displayName;
    }

    @Override
    public boolean equals(Object obj) {
        if( obj instanceof MapStyle  ) {
            MapStyle oMapStyle = (MapStyle)obj;
            // Both fields are compared ignoring case. A null field on this object throws
            // NullPointerException, while a null field on the other object makes the result false.
            return ( this.folder.equalsIgnoreCase( oMapStyle.folder ) &&
                    this.displayName.equalsIgnoreCase( oMapStyle.displayName ) );
        }
        return false;
    }

    public String getDisplayName() {
        return displayName;
    }

    public String getFolder() {
        return folder;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    public void setFolder(String folder) {
        this.folder = folder;
    }

    @Override
    public String toString() {
        // Field values are printed only in developer mode; otherwise the default Object form is
        // returned.
        if(dbglog.isDeveloperMode()) {
            return "displayName: " + this.displayName + ", folder: " + this.folder;
        }
        return super.toString();
    }
}
