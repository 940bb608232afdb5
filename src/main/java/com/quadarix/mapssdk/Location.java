/*
 * Gson model of a location: an id, a Geometry and property data. removeEmptyFields turns empty
 * aliases, categories, description, image url, contact and fields into null, so callers only test
 * for null. toString gives a readable summary only in developer mode.
 */
package com.quadarix.mapssdk;

import androidx.annotation.Keep;
import androidx.annotation.NonNull;

import com.google.gson.annotations.SerializedName;

final class Location implements MPModelBase {

    static final String TAG = Location.class.getSimpleName();

    @SerializedName("id")
    String id;

    @SerializedName("geometry")
    Geometry geometry;

    @SerializedName("properties")
    PropertyData properties;

    @Keep
    Location() {

    }

    /*
    Removes fields that contain empty data or nothing. This avoids iterating over such fields
    in clients.
     */
    final void removeEmptyFields() {
        // Expects properties to be set, since each check reads it without testing it for null.
        if (properties.aliases != null && properties.aliases.length == 0) {
            properties.aliases = null;
        }
        if (properties.categories != null && properties.categories.isEmpty()) {
            properties.categories = null;
        }
        if (properties.description != null && properties.description.isEmpty()) {
            properties.description = null;
        }
        if (properties.imageurl != null && properties.imageurl.isEmpty()) {
            properties.imageurl = null;
        }
        if (properties.contact != null && properties.contact.isEmpty()) {
            properties.contact = null;
        }
        if (properties.fields != null && properties.fields.isEmpty()) {
            properties.fields = null;
        }
    }

    @Override @NonNull
    public final String toString() {
        // Outside developer mode, or when id, properties or geometry is null, the default Object
        // text is returned.
        String s = super.toString();
        if (dbglog.isDeveloperMode()) {
            if (id != null) {
                if (properties != null && geometry != null) {
                    s = id + ", " + properties.name + ", " + geometry + ", " + properties.floor;
                }
            }
        }
        return s;
    }
}
