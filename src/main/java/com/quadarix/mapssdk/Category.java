package com.quadarix.mapssdk;

import com.google.gson.annotations.SerializedName;

import java.util.HashMap;
import java.util.Locale;

//=============================================================================================================================
//
// Category Class
//
//
/**
 * The Category object is a basic component of the QuadaRix solution.<br>
 * A Category is a key/value-pair, optionally with additional fields.
 */
public class Category implements MPModelBase {
    @SerializedName("key")
    String key;

    @SerializedName("value")
    String value;

    @SerializedName("fields")
    HashMap<String, DataField> fields;

    int internalId;

    /**
     * get Category Field for a certain field name
     * @param fieldName the name of the field
     * @return a DataField object
     */
    public DataField getField(String fieldName) {
        return (null != fields && null != fieldName) ? fields.get(fieldName) : null;
    }

    /**
     * get all the fields of a Category
     * @return a HashMap that contains all fields of the category
     */
    public HashMap<String, DataField> getFields() {
        return fields;
    }

    /**
     * Get a category key
     *
     * @return the key of a category object
     */
    public String getKey() {
        return key;
    }

    /**
     * Get the category value
     *
     * @return the value of a category object
     */
    public String getValue() {
        return value;
    }

    /**
     * Compare this {@link Category} with another {@link Category}.
     *
     * @param category The Category to compare to
     * @return true if equal, false otherwise
     */
    public boolean isEqualTo(Category category) {
        // A null category throws.
        return isEqualTo(category.value);
    }

    /**
     * Compare this {@link Category} with another {@link Category} by its value.
     *
     * @param categoryValue The value of the Category to compare to
     * @return true if equal, false otherwise
     */
    public boolean isEqualTo(String categoryValue) {
        // The values match when they are equal after lowercasing and replacing spaces with
        // hyphens, so "Meeting Room" equals "meeting-room". A null value on this Category throws.
        boolean equal = false;
        if (categoryValue != null) {
            equal = categoryValue.toLowerCase(Locale.ROOT).replace(" ", "-").equalsIgnoreCase(value.toLowerCase(Locale.ROOT).replace(" ", "-"));
        }
        return equal;
    }

    @Override
    public String toString() {
        if (dbglog.isDeveloperMode()) {
            return key + " - " + value;
        } else {
            return super.toString();
        }
    }
}
