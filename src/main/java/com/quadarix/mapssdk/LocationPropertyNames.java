/*
 * Holds the string keys for location properties as public constants, so each key can be referred
 * to by a named field instead of a repeated literal; the class has only these fields and no
 * methods.
 */
package com.quadarix.mapssdk;

public final class LocationPropertyNames
{
    public static final String VENUE = "venue";
    public static final String BUILDING = "building";
    public static final String FLOOR = "floor";
    public static final String TYPE = "type";
    public static final String NAME = "name";
    public static final String ROOM_ID = "roomId";
    public static final String EXTERNAL_ID = "externalId";
    public static final String FLOOR_NAME = "floorName";
    public static final String DESCRIPTION = "description";
    public static final String ANCHOR = "anchor";
    /**
     * The value spells URL in capitals, unlike the camel-case of the other keys, so any exact
     * string comparison against it must use this case.
     */
    public static final String IMAGE_URL = "imageURL";
    public static final String STATUS = "status";
    public static final String FIELDS = "fields";
    public static final String CATEGORIES = "categories";
    public static final String CONTACT = "contact";
    public static final String MAP_ELEMENT = "mapElement";
    public static final String DISPLAY_RULE = "displayRule";
    public static final String ALIASES = "aliases";
    public static final String LOCATION_TYPE = "locationType";
    public static final String ACTIVE_FROM = "activeFrom";
    public static final String ACTIVE_TO = "activeTo";
}
