/*
 * Holds a building name, aliases and custom DataField entries that Gson fills from same-named JSON
 * keys; getField gives null when the map or key is null.
 */
package com.quadarix.mapssdk;

import com.google.gson.annotations.SerializedName;

import java.util.HashMap;

//=============================================================================================================================
//
// Building info class
//
//
public class BuildingInfo implements MPModelBase {

  @SerializedName("name")
  String name;

  /**
   * BuildingCollection replaces an empty aliases array or fields map with null when it indexes
   * buildings, so callers check only for null.
   */
  @SerializedName("aliases")
  String[] aliases;

  @SerializedName("fields")
  HashMap<String, DataField> fields;

  public String[] getAliases() {
    return aliases;
  }

  /**
   * Returns the field with the given key, or null if there is none.
   */
  public DataField getField(String fieldKey) {
    if (null != fields && null != fieldKey) {
      return fields.get(fieldKey);
    }
    return null;
  }

  public HashMap<String, DataField> getFields() {
    return fields;
  }

  public String getName() {
    return name;
  }
}
