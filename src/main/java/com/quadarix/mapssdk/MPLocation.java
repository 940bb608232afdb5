package com.quadarix.mapssdk;

import android.graphics.Bitmap;
import android.text.TextUtils;

import com.google.android.gms.maps.model.LatLng;
import com.quadarix.livesdk.LiveUpdate;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.ArrayList;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class MPLocation {

    @Retention(RetentionPolicy.SOURCE)
    @interface PropertyChangedFlags {}

    @Retention(RetentionPolicy.SOURCE)
    @interface RuntimeStatusFlags {}

    @Retention(RetentionPolicy.SOURCE)
    @interface HeldChangedPropertyFlags {}

    @Retention(RetentionPolicy.SOURCE)
    @interface HeldChangesFlags {}

    @Retention(RetentionPolicy.SOURCE)
    @interface SetupFlags {}

    @Retention(RetentionPolicy.SOURCE)
    @interface PropertyFlags {}

    // Runtime status flags
    private static final int LABEL             = 0x01;   // A display rule is set
    private static final int IMAGESIZE         = 0x06;   // The display rule has an image size
    private static final int EMPTYLABEL        = 0x10;
    private static final int HAS_FLOOR         = 0x20;
    private static final int IN_BUILDING       = 0x40;   // Inverted meaning: set when the location is not inside a building
    private static final int BUILDING_CATEGORY = 0x80;
    private static final int POI               = 0x100;
    private static final int ROOM              = 0x200;
    private static final int AREA              = 0x400;
    private static final int BUILDING          = 0x800;
    private static final int VENUE             = 0x1000;
    private static final int FLOOR             = 0x2000;
    private static final int ASSET             = 0x4000;

    // Held changes flags
    private static final int POSITION          = 0x01;

    // Change flags returned by applyProperties
    private static final int CHANGED_LABEL     = 0x01;
    private static final int CHANGED_ICON      = 0x02;

    // Cached values that must be recomputed
    private static final int DIRTY_GEOAREA     = 0x01;
    private static final int DIRTY_POINT       = 0x02;
    private static final int DIRTY_LATLNG      = 0x04;
    static final int DIRTY_MILOCATION  = 0x08;
    private static final int DIRTY_DISPLAYRULE = 0x10;
    private static final int DIRTY_ALL         = DIRTY_GEOAREA | DIRTY_POINT | DIRTY_LATLNG | DIRTY_MILOCATION;

    // Changes held until a view is attached
    private static final int VIEWF_TITLE       = 0x01;
    private static final int VIEWF_VISIBILITY  = 0x02;
    private static final int VIEWF_ALPHA       = 0x04;
    private static final int VIEWF_HIGHLIGHT   = 0x08;
    private static final int VIEWF_INFOWINDOW  = 0x10;
    private static final int VIEWF_DURATION    = 0x20;
    private static final int VIEWF_GEOMETRY    = 0x40;

    // Values of the held changes
    private static final int VALUE_VISIBLE     = 0x01;
    private static final int VALUE_INFOWINDOW  = 0x02;
    private static final int VALUE_HIGHLIGHTED = 0x04;

    // Update flag for the highlighted state
    private static final int UPDATE_HIGHLIGHT  = 0x04;

    static final String           TAG                = MPLocation.class.getSimpleName();
    private static final String[] PROPERTY_NAMES     = {"name", "externalId", "fields"};
    private static final String[] NO_STRINGS         = new String[0];

    // Variables that can make up Runtime Status flags
    @RuntimeStatusFlags
    int flags;

    // The current geometry
    Geometry    geometry;

    // The raw location that was used to create this MPLocation and
    // any subsequent updates
    Location rawLocation;

    // The id from the raw location
    String locationId;

    // The currently applied properties
    PropertyData properties;

    // The properties object currently being applied
    private PropertyData data;

    // Flags to tell when the attached LocationView needs refreshing
    @PropertyChangedFlags
    int updateFlags;
    
    // Pointer to an attached location view, null if not on the map
    LocationView view;
    
    // Some data is per view instance, hence must be copied to the view
    int      pendingViewFlags;
    int      pendingViewValues;
    private byte alphaValue;
    String   pendingTitle;
    
    int      dirtyFlags;
    
    int      locationIndex;
    int      animationDuration; // 0 means no animation
    int      floor;
    int      positionFlags;
    
    private String cachedType;
    String[]  categories;
    MILocation cachedLocation;
    Point cachedPoint;
    LatLng cachedLatLng;
    HashMap<String, LiveUpdate> liveUpdates = new HashMap<>();

    private float  geometryArea;
    private boolean applyingProperties;

    Object tag;                                    // User data
    int    displayOrder;                           // Current drawing order among the venue's locations
    MPIconInfo iconInfo;                           // User supplied icon

    static int counter;

    static long lastCheckedMillis;
    static long cachedSeconds;

    MPLocation() {
        // -1 marks the location as not bound to an index. Integer.MAX_VALUE marks the floor as not
        // yet set, until applyProperties parses a floor or clears the building.
        this.locationIndex = -1;   // Unbound by default
        this.floor = Integer.MAX_VALUE;
        // DIRTY_ALL does not include DIRTY_DISPLAYRULE, which only applyDisplayRule sets.
        this.dirtyFlags = DIRTY_ALL;
        this.updateFlags = 0;
    }

    MPLocation(Location location) {
        this();
        this.rawLocation = location;
        this.locationId = location.id;
        this.geometry = location.geometry;
        // Runs with stealFields false, so no change flags are produced and the returned value is
        // ignored.
        applyProperties(location.properties, false);
    }

    MPLocation(Builder builder) {
        this.locationIndex = -1;
        this.floor = Integer.MAX_VALUE;
        this.dirtyFlags = DIRTY_ALL;
        this.updateFlags = 0;
        Location location = builder.location;
        this.rawLocation = location;
        this.locationId = location.id;
        this.geometry = location.geometry;
        applyProperties(location.properties, false);
        this.iconInfo = builder.iconInfo;
        this.tag = builder.tag;
    }

    MPLocation(Builder builder, boolean editing) {
        // The sentinel defaults are applied only for new locations. An edit takes its index from
        // the builder. applyProperties may still set the floor.
        if (!editing) {
            this.locationIndex = -1;
            this.floor = Integer.MAX_VALUE;
        }
        this.dirtyFlags = DIRTY_ALL;
        this.updateFlags = 0;
        Location location = builder.location;
        this.rawLocation = location;
        this.locationId = location.id;
        this.geometry = location.geometry;
        applyProperties(location.properties, false);
        this.iconInfo = builder.iconInfo;
        this.tag = builder.tag;

        if (editing) {
            // Carry over the runtime state of the edited location
            this.view = builder.view;
            this.locationIndex = builder.locationIndex;
            this.displayOrder = builder.displayOrder;
            // Categories the builder did not set are taken from the edited location, because
            // extractCategories clears the raw location's categories map after its first run.
            if (this.categories == null) {
                this.categories = builder.source.categories;
            }
            int builderPositionFlags = builder.positionFlags;
            // A zero value keeps this instance's own position flags, which may have been set while
            // applying properties.
            if (builderPositionFlags != 0) {
                this.positionFlags = builderPositionFlags;
            }

            int pendingFlags = builder.pendingFlags;
            this.pendingViewFlags = pendingFlags;
            this.pendingViewValues = builder.pendingValues;
            this.alphaValue = builder.source.alphaValue;
            // A held duration is moved into animationDuration and removed from the held flags,
            // while VIEWF_GEOMETRY stays held. When neither is set, the move is not animated.
            if ((pendingFlags & (VIEWF_DURATION | VIEWF_GEOMETRY)) != 0) {
                if ((pendingFlags & VIEWF_DURATION) != 0) {
                    this.animationDuration = builder.duration;
                    this.pendingViewFlags = pendingFlags & ~VIEWF_DURATION;
                }
            } else {
                this.animationDuration = 0;
            }

            LocationView locationView = this.view;
            if (locationView != null) {
                // Resetting the applied flags makes the reused view apply every state again for
                // the new instance.
                locationView.deferredFlags = 0;
                locationView.addPendingFlags(32);
            }
        }
    }
    
    public static final class Builder {
        
        static final String TAG = Builder.class.getSimpleName();
        
        // Temporary data used during construction
        int          positionFlags;
        int          duration;
        int          pendingFlags;
        int          pendingValues;
        LocationView view; // Reuse an attached view
        MPLocation   source; // An MPLocation we might be editing
        boolean      editing;
        
        Location     location;
        int          locationIndex;
        int          displayOrder;
        Object       tag;                                   // Some user data to attach to the MPLocation
        MPIconInfo   iconInfo;                              // Used when rendering the default marker

        
        /**
         * The constructor.
         */
        private Builder() {
            this.location = new Location();
        }
        
        /**
         * Creates a Builder to apply changes to a location you already have.
         * 
         * @param source MPLocation
         */
        public Builder(MPLocation source) {
            // Editing reuses the source's raw Location object, so the setters below change that
            // shared object before build() runs.
            this.editing = true;
            this.pendingFlags = source.pendingViewFlags;
            this.pendingValues = source.pendingViewValues;
            this.duration = source.animationDuration;
            this.source = source;
            this.location = source.rawLocation;
            this.locationIndex = source.locationIndex;
            this.displayOrder = source.displayOrder;
            this.tag = source.tag;
            this.iconInfo = source.iconInfo;
            
            this.view = source.view;
            
            this.positionFlags = source.positionFlags;
        }
        
        /**
         * This will assign a locationId and the "poi" location type in your Builder.
         * A new id is generated if the given one is empty.
         * 
         * @param locationId String to assign to the new location.
         */
        public Builder(String locationId) {
            this();
            
            // A null or empty id is replaced by a generated one.
            this.location.id = (!TextUtils.isEmpty(locationId)) ? locationId : Utils.generateId();
            
            // New locations default to the "poi" location type until setLocationType changes it.
            this.setProperty("locationType", "poi");
        }
        
        private static int getPropertyFlag(String key) {
            switch (key) {
                case "description":
                    return 512;
                case "floorName":
                    return 16;
                case "externalId":
                    return 2097152;
                case "activeTo":
                    return 4096;
                case "building":
                    return 32;
                case "anchor":
                    return 262144;
                case "fields":
                    return 16384;
                case "roomId":
                    return 1024;
                case "aliases":
                    return 2;
                case "imageURL":
                    return 32768;
                case "locationType":
                    return 65536;
                case "name":
                    return 1;
                case "type":
                    return 256;
                case "floor":
                    return 8;
                case "venue":
                    return 64;
                case "contact":
                    return 8192;
                case "categories":
                    return 4;
                case "displayRule":
                    return 128;
                case "activeFrom":
                    return 2048;
                default:
                    return 0;
            }
        }
        
        private void clearDuration() {
            
            // If editing an existing MPLocation, then mark that the position
            // animation must be terminated (setting duration = 0)
            // Otherwise, we're creating a new instance that is not yet added to a map,
            // hence, there are no animations going on
            boolean notEditing = !this.editing;

            // For a new location nothing is on the map yet, so no position change needs to be
            // flagged.
            if (notEditing) return;

            this.positionFlags |= MPLocation.POSITION;
            this.pendingFlags  |= MPLocation.VIEWF_GEOMETRY;
            
            // Any held duration is cancelled, so the next move is applied without animation.
            if ((this.pendingFlags & MPLocation.VIEWF_DURATION) != 0) {
                this.duration = 0;
                this.pendingFlags &= ~MPLocation.VIEWF_DURATION;
            }
        }
        
        private void setDuration(int duration) {
            
            // If editing an existing MPLocation, then mark that the position
            // animation must be completed over a specified duration
            boolean notEditing = !this.editing;

            if (notEditing) return;

            this.positionFlags |= MPLocation.POSITION;
            this.pendingFlags  |= MPLocation.VIEWF_GEOMETRY;
            
            // A duration of 0 means the move is applied at once, and no duration flag is held.
            if (duration > 0) {
                this.duration = duration;
                this.pendingFlags |= MPLocation.VIEWF_DURATION;
            } else {
                this.duration = 0;
            }
        }
        
        /**
         * Set a property value. Used by other setters.
         * 
         * @param key String
         * @param value Object
         */
        private void setProperty(String key, Object value) {
            // Ensure PropertyData is created
            if (this.location.properties == null) {
                this.location.properties = new PropertyData();
            }
            
            switch (key) {
                
                case "name": {
                    if (!dbglog.isDeveloperMode()) {
                        this.location.properties.name = value != null ? value.toString() : "";
                    } else {
                        // In developer mode a non-String value fails the check and leaves the name
                        // unchanged. In release builds any value is turned into a string and null
                        // becomes "".
                        boolean isNullOrString = (value == null) || value instanceof String;
                        if (!isNullOrString) {
                            Preconditions.check(false, "Value is not of type String: " + value);
                        } else {
                            this.location.properties.name = (String) value;
                        }
                    }
                    break;
                }
                case "externalId": {
                    if (!dbglog.isDeveloperMode()) {
                        this.location.properties.externalId = (String) value;
                    } else {
                        boolean isNullOrString = (value == null) || value instanceof String;
                        if (!isNullOrString) {
                            Preconditions.check(false, "Value is not of type String: " + value);
                        } else {
                            this.location.properties.externalId = (String) value;
                        }
                    }
                    break;
                }
                case "aliases": {
                    if (dbglog.isDeveloperMode() && value != null && !(value instanceof String[])) {
                        Preconditions.check(false, "Value is not of type String[]: " + value);
                    }
                    
                    if (value != null) {
                        String[] aliases = ((String[]) value);
                        // An empty array is stored as null, the same as a missing value.
                        if (aliases.length > 0) {
                            this.location.properties.aliases = aliases;
                        } else {
                            // Store nulls to differentiate between the object having changed or not
                            this.location.properties.aliases = null;
                        }
                    } else {
                        this.location.properties.aliases = null;
                    }
                    break;
                }
                case "type": {
                    if (!dbglog.isDeveloperMode()) {
                        this.location.properties.type = (String) value;
                    } else {
                        boolean isNullOrString = (value == null) || value instanceof String;
                        if (!isNullOrString) {
                            Preconditions.check(false, "Value is not of type String: " + value);
                        } else {
                            this.location.properties.type = (String) value;
                        }
                    }
                    break;
                }
                case "categories": {
                    if (dbglog.isDeveloperMode()) {
                        try {
                            //noinspection unchecked
                            this.location.properties.categories = (HashMap<String, String>) value;
                        } catch (Exception e) {
                            Preconditions.check(false, "Value is not of type HashMap<String, String>: " + value);
                        }
                    }

                    // This second branch always runs, so in developer mode the map is assigned
                    // twice. An empty map becomes null.
                    if (value != null) {
                        int size = ((HashMap<String, String>) value).size();
                        if (size > 0) {
                            //noinspection unchecked
                            this.location.properties.categories = ((HashMap<String, String>) value);
                        } else {
                            // Store nulls to differentiate between the object having changed or not
                            this.location.properties.categories = null;
                        }
                    } else {
                        this.location.properties.categories = null;
                    }
                    break;
                }
                case "activeFrom": {
                    if (!dbglog.isDeveloperMode()) {
                        this.location.properties.activeFrom = (Long) value;
                    } else {
                        boolean isNullOrLong = (value == null) || value instanceof Long;
                        if (!isNullOrLong) {
                            Preconditions.check(false, "Value is not of type Long: " + value);
                        } else {
                            this.location.properties.activeFrom = (Long) value;
                        }
                    }
                    break;
                }
                case "activeTo": {
                    if (!dbglog.isDeveloperMode()) {
                        this.location.properties.activeTo = (Long) value;
                    } else {
                        boolean isNullOrLong = (value == null) || value instanceof Long;
                        if (!isNullOrLong) {
                            Preconditions.check(false, "Value is not of type Long: " + value);
                        } else {
                            this.location.properties.activeTo = (Long) value;
                        }
                    }
                    break;
                }
                case "status": {
                    if (!dbglog.isDeveloperMode()) {
                        this.location.properties.status = (Integer) value;
                    } else {
                        boolean isNullOrInteger = (value == null) || value instanceof Integer;
                        if (!isNullOrInteger) {
                            Preconditions.check(false, "Value is not of type Integer: " + value);
                        } else {
                            this.location.properties.status = (Integer) value;
                        }
                    }
                    break;
                }
                case "description": {
                    if (!dbglog.isDeveloperMode()) {
                        this.location.properties.description = (String) value;
                    } else {
                        boolean isNullOrString = (value == null) || value instanceof String;
                        if (!isNullOrString) {
                            Preconditions.check(false, "Value is not of type String: " + value);
                        } else {
                            this.location.properties.description = (String) value;
                        }
                    }
                    break;
                }
                case "anchor": {
                    if (!dbglog.isDeveloperMode()) {
                        this.location.properties.anchor = (Point) value;
                    } else {
                        boolean isNullOrMipoint = (value == null) || value instanceof Point;
                        if (!isNullOrMipoint) {
                            Preconditions.check(false, "Value is not of type Point: " + value);
                        } else {
                            this.location.properties.anchor = (Point) value;
                        }
                    }
                    break;
                }
                case "venue": {
                    if (!dbglog.isDeveloperMode()) {
                        this.location.properties.venue = (String) value;
                    } else {
                        boolean isNullOrString = (value == null) || value instanceof String;
                        if (!isNullOrString) {
                            Preconditions.check(false, "Value is not of type String: " + value);
                        } else {
                            this.location.properties.venue = (String) value;
                        }
                    }
                    break;
                }
                case "building": {
                    if (!dbglog.isDeveloperMode()) {
                        this.location.properties.building = (String) value;
                    } else {
                        boolean isNullOrString = (value == null) || value instanceof String;
                        if (!isNullOrString) {
                            Preconditions.check(false, "Value is not of type String: " + value);
                        } else {
                            this.location.properties.building = (String) value;
                        }
                    }
                    break;
                }
                case "floorName": {
                    if (!dbglog.isDeveloperMode()) {
                        this.location.properties.floorName = (String) value;
                    } else {
                        boolean isNullOrString = (value == null) || value instanceof String;
                        if (!isNullOrString) {
                            Preconditions.check(false, "Value is not of type String: " + value);
                        } else {
                            this.location.properties.floorName = (String) value;
                        }
                    }
                    break;
                }
                case "floor": {
                    if (!dbglog.isDeveloperMode()) {
                        this.location.properties.floor = (String) value;
                    } else {
                        boolean isNullOrString = (value == null) || value instanceof String;
                        if (!isNullOrString) {
                            Preconditions.check(false, "Value is not of type String: " + value);
                        } else {
                            this.location.properties.floor = (String) value;
                        }
                    }
                    break;
                }
                case "contact": {
                    if (dbglog.isDeveloperMode()) {
                        try {
                            //noinspection unchecked
                            this.location.properties.contact = (HashMap<String, DataField>) value;
                        } catch (Exception exception) {
                            Preconditions.check(false, "Value is not of type HashMap<String, DataField>: " + value);
                        }
                    }

                    if (value != null) {
                        int size = ((HashMap<String, DataField>) value).size();
                        if (size > 0) {
                            //noinspection unchecked
                            this.location.properties.contact = (HashMap<String, DataField>) value;
                        } else {
                            // Store null to differentiate between the object having changed or not
                            this.location.properties.contact = null;
                        }
                    } else {
                        this.location.properties.contact = null;
                    }
                    break;
                }
                case "fields": {
                    if (dbglog.isDeveloperMode()) {
                        try {
                            //noinspection unchecked
                            this.location.properties.fields = (HashMap<String, DataField>) value;
                        } catch (Exception exception) {
                            Preconditions.check(false, "Value is not of type HashMap<String, DataField>: " + value);
                        }
                    }

                    if (value != null) {
                        int size = ((HashMap<String, DataField>) value).size();
                        if (size > 0) {
                            //noinspection unchecked
                            this.location.properties.fields = (HashMap<String, DataField>) value;
                        } else {
                            this.location.properties.fields = null;
                        }
                    } else {
                        this.location.properties.fields = null;
                    }
                    break;
                }
                case "imageURL": {
                    if (!dbglog.isDeveloperMode()) {
                        this.location.properties.imageurl = (String) value;
                    } else {
                        boolean isNullOrString = (value == null) || value instanceof String;
                        if (!isNullOrString) {
                            Preconditions.check(false, "Value is not of type String: " + value);
                        } else {
                            this.location.properties.imageurl = (String) value;
                        }
                    }
                    break;
                }
                case "locationType": {
                    if (!dbglog.isDeveloperMode()) {
                        this.location.properties.locationType = (String) value;
                    } else {
                        boolean isNullOrString = (value == null) || value instanceof String;
                        if (!isNullOrString) {
                            Preconditions.check(false, "Value is not of type String: " + value);
                        } else {
                            this.location.properties.locationType = (String) value;
                        }
                    }
                    break;
                }
                case "displayRule": {
                    if (!dbglog.isDeveloperMode()) {
                        this.location.properties.displayRule = (DisplayRule) value;
                    } else {
                        boolean isNullOrDisplayRule = (value == null) || value instanceof DisplayRule;
                        if (!isNullOrDisplayRule) {
                            Preconditions.check(false, "Value is not of type DisplayRule: " + value);
                        } else {
                            this.location.properties.displayRule = (DisplayRule) value;
                        }
                    }
                    break;
                }
                
                default:
                    if (dbglog.isDeveloperMode())
                        dbglog.LogW(TAG, "setProperty( " + key + " ) -> Unknown property key");
                    break;
            } // end switch key
        }
        
        /**
         * Creates a MPIconInfo instance if not already created.
         * 
         * @return MPIconInfo
         */
        private MPIconInfo ensureIconInfo() {
            if (this.iconInfo == null) {
                this.iconInfo = new MPIconInfo();
            }
            return this.iconInfo;
        }
        
        /**
         * Build the MPLocation.
         * 
         * @return MPLocation
         */
        public final MPLocation build() {

            // These preconditions run only in developer mode. Release builds may construct a
            // location without a geometry or properties.
            if (dbglog.isDeveloperMode()) {
                // Precondition: We must have a position
                Preconditions.check(this.location.geometry != null, "Must set a position - Use Builder.setPosition()");

                boolean notNull = this.location.properties != null;
                Preconditions.check(notNull, "No properties set (name, venue, etc.)");
            }

            // When the builder was created from an existing location, the result takes over that
            // location's view and held state. It is a new instance, so the caller must use the
            // returned object from then on.
            return new MPLocation(this, this.editing);
        }
        
        /**
         * Property: active from
         * The starting datetime of the location's active period - when the location should start showing on the map.
         * @param timestamp long - Unix timestamp
         * @return Builder object
         */
        public final Builder setActiveFrom(long timestamp) {
            if (dbglog.isDeveloperMode()) Builder.getPropertyFlag("activeFrom");

            this.setProperty("activeFrom", timestamp);
            return this;
        }
        
        /**
         * Property: active to
         * The ending datetime of the location's active period.
         * @param timestamp long - Unix timestamp
         * @return Builder object
         */
        public final Builder setActiveTo(long timestamp) {
            if (dbglog.isDeveloperMode()) Builder.getPropertyFlag("activeTo");

            this.setProperty("activeTo", timestamp);
            return this;
        }
        
        /**
         * Property: aliases
         * The aliases for a location, comprising alternative names this location is meant to be reachable by (spelling mistakes, other languages, local name, etc).
         * @param aliases String[]
         * @return Builder object
         */
        public final Builder setAliases(String[] aliases) {
            if (dbglog.isDeveloperMode()) Builder.getPropertyFlag("aliases");

            this.setProperty("aliases", aliases);
            return this;
        }
        
        /**
         * Override markers rendering with BitmapDrawable using resource ID.
         * @param resId int resource Id.
         * @return Builder object
         */
        public final Builder setBitmapDrawableIcon(int resId) {

            this.ensureIconInfo().setBitmapDrawable(resId);
            return this;
        }
        
        /**
         * Override marker rendering with BitmapDrawable using resource ID.
         * @param resId int resource Id id.
         * @param width int width
         * @param height int height
         * @return Builder object
         */
        public final Builder setBitmapDrawableIcon(int resId, int width, int height) {

            this.ensureIconInfo().setBitmapDrawable(resId, width, height);
            return this;
        }
        
        /**
         * Override markers rendering with the given bitmap.
         * @param iconBitmap Bitmap
         * @return Builder object
         */
        public final Builder setBitmapIcon(Bitmap iconBitmap) {

            this.ensureIconInfo().setBitmap(iconBitmap);
            return this;
        }
        
        /**
         * Override markers rendering with the given bitmap.
         * @param iconBitmap Bitmap
         * @param width int width
         * @param height int height
         * @return Builder object
         */
        public final Builder setBitmapIcon(Bitmap iconBitmap, int width, int height) {

            this.ensureIconInfo().setBitmap(iconBitmap, width, height);
            return this;
        }
        
        /**
         * Property: building
         * The building ID of the location.
         * @param building String
         * @return Builder object
         */
        public final Builder setBuilding(String building) {
            if (dbglog.isDeveloperMode()) Builder.getPropertyFlag("building");

            this.setProperty("building", building);
            return this;
        }
        
        /**
         * Property: categories
         * @param categories List
         * @return Builder object
         */
        public final Builder setCategories(List<String> categories) {
            if (dbglog.isDeveloperMode()) Builder.getPropertyFlag("categories");

            // Each category becomes a key with an empty value. Duplicates collapse into one key,
            // and an empty list ends up as null. A null list throws.
            HashMap<String, String> categoryHashMap = new HashMap<>(4);
            for (String categoryStr : categories) {
                categoryHashMap.put(categoryStr, "");
            }
            
            this.setProperty("categories", categoryHashMap);
            return this;
        }
        
        /**
         * Property: contacts
         * @param contact HashMap of contact data fields
         * @return Builder object
         */
        public final Builder setContact(HashMap<String, DataField>  contact) {
            if (dbglog.isDeveloperMode()) Builder.getPropertyFlag("contact");

            this.setProperty("contact", contact);
            return this;
        }
        
        /**
         * Property: description
         * The longer, descriptive text for a location.
         * @param description String
         * @return Builder object
         */
        public final Builder setDescription(String description) {
            if (dbglog.isDeveloperMode()) Builder.getPropertyFlag("description");

            this.setProperty("description", description);
            return this;
        }
        
        /**
         * Property: externalId
         * An external identifier for the entity, typically (but not necessarily) from an external system.
         * @param externalId String
         * @return Builder object
         */
        public final Builder setExternalId(String externalId) {
            if (dbglog.isDeveloperMode()) Builder.getPropertyFlag("externalId");

            this.setProperty("externalId", externalId);
            return this;
        }
        
        /**
         * Property: fields
         * Extra fields that can hold miscellaneous information.
         * @param fields HashMap of data fields
         * @return Builder object
         */
        public final Builder setFields(HashMap<String, DataField>  fields) {
            if (dbglog.isDeveloperMode()) Builder.getPropertyFlag("fields");

            this.setProperty("fields", fields);
            return this;
        }
        
        /**
         * Property: floor
         * The floor layer.
         * @param floor Integer value that represents the floor (level) in which the location lie in.
         * @return Builder object
         */
        public final Builder setFloor(int floor) {
            if (dbglog.isDeveloperMode()) Builder.getPropertyFlag("floor");

            this.setProperty("floor", String.valueOf(floor));
            return this;
        }
        
        /**
         * Property: floor name
         * The floor name.
         * @param floorName String
         * @return Builder object
         */
        public final Builder setFloorName(String floorName) {
            if (dbglog.isDeveloperMode()) Builder.getPropertyFlag("floorName");

            this.setProperty("floorName", floorName);
            return this;
        }
        
        /**
         * Sets the geometry from the point's lat,lng.
         * When editing, this ends any running position animation.
         * @param point Point geometry to use.
         * @return Builder object
         */
        public final Builder setGeometry(Point point) {

            // A new Point is built from the given coordinates, so the caller's point is not
            // shared.
            this.location.geometry = new Point(point.getLat(), point.getLng());
            this.clearDuration();
            return this;
        }
        
        /**
         * Sets the geometry.
         * When editing, this ends any running position animation.
         * @param geometry Polygon geometry to use.
         * @return Builder object
         */
        public final Builder setGeometry(PolygonGeometry geometry) {

            this.location.geometry = geometry;
            this.clearDuration();
            return this;
        }
        
        /**
         * Define an anchor when using a custom icon.
         * @param anchorU float
         * @param anchorV float
         * @return Builder object
         */
        public final Builder setIconAnchor(float anchorU, float anchorV) {
            
            this.ensureIconInfo().setAnchor(anchorU, anchorV);
            return this;
        }
        
        /**
         * Property: location type
         * The location type: "poi", "area", "room", "building", "floor", "venue" or "asset".
         * Unknown types are replaced with "poi".
         * @param type String
         * @return Builder object
         */
        public final Builder setLocationType(String type) {
            
            // The match is case-sensitive, so "Room" is replaced with "poi". A null type throws in
            // the switch.
            switch (type) {
                
                case "poi":
                case "area":
                case "room":
                case "building":
                case "floor":
                case "venue":
                case "asset": {
                    
                    this.setProperty("locationType", type);
                    break;
                }
                
                default: {
                    if (dbglog.isDeveloperMode())
                        Preconditions.check(false, "Unknown locationType: " + type);

                    this.setProperty("locationType", "poi");
                    break;
                }
            }
            return this;
        }
        
        /**
         * Property: name
         * The name of a location.
         * @param name String
         * @return Builder object
         */
        public final Builder setName(String name) {
            if (dbglog.isDeveloperMode()) Builder.getPropertyFlag("name");

            this.setProperty("name", name);
            return this;
        }
        
        /**
         * Sets the position from WGS84 lat,lng.
         * When editing, this ends any running position animation.
         * @param latitude double
         * @param longitude double
         * @return Builder object
         */
        public final Builder setPosition(double latitude, double longitude) {

            this.location.geometry = new Point(latitude, longitude);
            this.clearDuration();
            return this;
        }
        
        /**
         * Sets the position from WGS84 lat,lng.
         * When editing, the position change is animated over the given duration.
         * @param latitude double
         * @param longitude double
         * @param positionDuration int duration in milliseconds, must not be negative
         * @return Builder object
         */
        public final Builder setPosition(double latitude, double longitude, int positionDuration) {

            // This check runs in every build mode, not only in developer mode.
            Preconditions.check(positionDuration >= 0, " Error: durationMs can't be negative");

            this.location.geometry = new Point(latitude, longitude);
            this.setDuration(positionDuration);
            return this;
        }
        
        /**
         * Sets the position from google maps LatLng.
         * When editing, this ends any running position animation.
         * @param latLng LatLng
         * @return Builder object
         */
        public final Builder setPosition(LatLng latLng) {

            this.location.geometry = new Point(latLng.latitude, latLng.longitude);
            this.clearDuration();
            return this;
        }
        
        /**
         * Sets the position from google maps LatLng.
         * When editing, the position change is animated over the given duration.
         * @param latLng LatLng
         * @param positionDuration int duration in milliseconds, must not be negative
         * @return Builder object
         */
        public final Builder setPosition(LatLng latLng, int positionDuration) {

            Preconditions.check(positionDuration >= 0, " Error: durationMs can't be negative");

            this.location.geometry = new Point(latLng.latitude, latLng.longitude);
            this.setDuration(positionDuration);
            return this;
        }
        
        /**
         * Sets the position from the point's lat,lng.
         * When editing, this ends any running position animation.
         * @param point Point
         * @return Builder object
         */
        public final Builder setPosition(Point point) {

            this.location.geometry = new Point(point.getLat(), point.getLng());
            this.clearDuration();
            return this;
        }
        
        /**
         * Sets the position from the point's lat,lng.
         * When editing, the position change is animated over the given duration.
         * @param point Point
         * @param positionDuration int duration in milliseconds, must not be negative
         * @return Builder object
         */
        public final Builder setPosition(Point point, int positionDuration) {

            Preconditions.check(positionDuration >= 0, " Error: durationMs can't be negative");

            this.location.geometry = new Point(point.getLat(), point.getLng());
            this.setDuration(positionDuration);
            return this;
        }
        
        /**
         * Property: roomId
         * An external identifier for the entity, typically (but not necessarily) from an external system.
         * @deprecated replaced by {@link #setExternalId}
         * @param roomId String
         * @return Builder object
         */
        @Deprecated
        public final Builder setRoomId(String roomId) {
            // Writes the same externalId property, so the most recent of setRoomId and
            // setExternalId wins.
            this.setExternalId(roomId);
            return this;
        }
        
        /**
         * Property: status
         * The current status flags of the location.
         * @param status Integer value
         * @return Builder object
         */
        public final Builder setStatus(Integer status) {
            this.setProperty("status", status);
            return this;
        }
        
        /**
         * Sets the tag. This will be accessible via MPLocation
         * @param tag Object
         * @return Builder object
         */
        public final Builder setTag(Object tag) {

            this.tag = tag;
            return this;
        }
        
        /**
         * Tints the rendered marker image.
         * @param tintColor int android.graphics.Color
         * @return Builder object
         */
        public final Builder setTint(int tintColor) {

            this.ensureIconInfo().setTintColor(tintColor);
            return this;
        }
        
        /**
         * Property: type
         * Location type.
         * @param type String
         * @return Builder object
         */
        public final Builder setType(String type) {
            if (dbglog.isDeveloperMode()) Builder.getPropertyFlag("type");

            this.setProperty("type", type);
            return this;
        }
        
        /**
         * Override marker rendering with vector drawable using resource ID.
         * @param resId int drawable resource id
         * @return Builder object
         */
        public final Builder setVectorDrawableIcon(int resId) {

            this.ensureIconInfo().setVectorDrawable(resId);
            return this;
        }
        
        /**
         * Override marker rendering with vector drawable using resource ID.
         * @param resId int drawable resource id
         * @param width int width
         * @param height int height
         * @return Builder object
         */
        public final Builder setVectorDrawableIcon(int resId, int width, int height) {

            this.ensureIconInfo().setVectorDrawable(resId, width, height);
            return this;
        }
        
        /**
         * The venue ID of the location.
         * Property: venue
         * @param venue String
         * @return Builder object
         */
        public final Builder setVenue(String venue) {
            if (dbglog.isDeveloperMode()) Builder.getPropertyFlag("venue");

            this.setProperty("venue", venue);
            return this;
        }
        
        @Override
        public final String toString() {
            return super.toString();
        }
    }

    final MILocation toMILocation() {
        
        // The MILocation is rebuilt only when DIRTY_MILOCATION is set. Otherwise the cached
        // instance is returned, even if properties were changed without setting that flag.
        if ((this.dirtyFlags & DIRTY_MILOCATION) != 0) {

            String       languageKey   = QuadaRix.getLanguage();

            // If no language is set, "en" is used as the language key of every text property.
            if (languageKey == null) {
                languageKey = "en";
            }

            int lindex = this.locationIndex;
            ArrayList<MITextProperty> properties = new ArrayList<>(MPLocation.PROPERTY_NAMES.length);

            for (String prop : MPLocation.PROPERTY_NAMES) {
                switch (prop) {
                    case "name":
                        // The name is always added, even when null. ensureDefaults only replaces
                        // null values in developer mode.
                        properties.add(new MITextProperty(languageKey, "name", this.properties.name));
                        break;
                    case "externalId": {
                        String externalId = this.properties.externalId;
                        // An empty or null externalId adds no property.
                        if (!TextUtils.isEmpty(externalId)) {
                            properties.add(new MITextProperty(languageKey, "externalId", externalId));
                        }
                        break;
                    }
                    case "fields": {
                        HashMap<String, DataField> propertyFields = this.properties.fields;
                        if (propertyFields != null && !propertyFields.isEmpty()) {
                            for (Map.Entry<String, DataField> entry : propertyFields.entrySet()) {
                                DataField dataField = entry.getValue();
                                String value = dataField.getValue();
                                // Field keys are lowercased and fields with empty values are
                                // skipped. A null value from getValue() would throw here.
                                if (!value.isEmpty()) {
                                    properties.add(new MITextProperty(languageKey, entry.getKey().toLowerCase(Locale.ROOT), value));
                                }
                            }
                        }
                        break;
                    }
                    default:
                        if (dbglog.isDeveloperMode()) dbglog.LogE(TAG, "Unknown property: " + prop);
                        break;
                }
            }

            LocationRegistry registry = LocationRegistry.getInstance();

            // Checking if the current location has a building id and to which building in the collection that building id corresponds
            int parentIndex = -1;
            // getInstanceOrNull() is dereferenced directly, so this method assumes the QuadaRix
            // instance exists.
            BuildingCollection mpBuildingCollection = QuadaRix.getInstanceOrNull().readBuildings();
            String buildingId = this.getBuilding();
            if (mpBuildingCollection != null && buildingId != null) {
                // The building is looked up by its admin id, and the venue below by its name. Each
                // is then mapped to its registered MPLocation to get its index. A missing entry
                // leaves -1.
                Building mpBuilding = mpBuildingCollection.getBuildingByAdminId(buildingId);
                MPLocation mpBuildingLocation = null;
                if (mpBuilding != null) {
                    mpBuildingLocation = registry.getLocationById(mpBuilding.getId());
                }

                if (mpBuildingLocation != null) {
                    parentIndex = mpBuildingLocation.locationIndex;
                } else if (dbglog.isDeveloperMode()) {
                    dbglog.LogE(TAG, "No location was created for the building: " + buildingId);
                }
            }

            // Checking if the current location has a venue id and to which venue in the collection that venue id corresponds
            int belongsToVenue = -1;
            VenueCollection mpVenueCollection = QuadaRix.getInstanceOrNull().readVenues();
            String venueId = this.getVenue();
            if (mpVenueCollection != null && venueId != null) {
                MPLocation venueLocation = null;
                Venue mpVenue = mpVenueCollection.getVenueByName(venueId);
                if (mpVenue != null) {
                    venueLocation = registry.getLocationById(mpVenue.getId());
                }
                if (venueLocation != null) {
                    belongsToVenue = venueLocation.locationIndex;
                } else if (dbglog.isDeveloperMode()) {
                    dbglog.LogE(TAG, "No location was created for the venue: " + venueId);
                }
            }


            // The parent index falls back from the building's location index to the venue's
            // location index and then to this location's own index. Example: no building and venue
            // index 7 gives 7; neither gives locationIndex, which is -1 when unbound.
            parentIndex = (parentIndex != -1) ? parentIndex : (belongsToVenue != -1 ? belongsToVenue : this.locationIndex);

            ArrayList<String> aliases = getAliasList();
            ArrayList<Integer> categoryIds = this.getCategoryIds();

            EnumSet<MILocationStatus> status = EnumSet.noneOf(MILocationStatus.class);

            boolean isActiveStatus = this.isActive();

            if (isActiveStatus)                status.add(MILocationStatus.ACTIVE);

            Long activeFrom = this.getActiveFrom();
            Long activeTo   = this.getActiveTo();
            long currentTimeMillis = System.currentTimeMillis();

            // Check if we're beyond activeFrom/To timestamps
            if (lastCheckedMillis != currentTimeMillis) {
                lastCheckedMillis = currentTimeMillis;
                cachedSeconds = currentTimeMillis/1000;
            }

            // These statics are read and written without synchronisation, so calls from several
            // threads may see an older cached second.
            final long seconds = cachedSeconds;

            // activeFrom and activeTo are compared in whole seconds. Being before activeFrom or
            // after activeTo marks the location FORCEINACTIVE, whatever the status bits say.
            boolean activeInThePast = activeFrom != null && seconds < activeFrom;
            boolean activeInFuture  = activeTo   != null && seconds > activeTo;
            boolean forceInactive   = activeInThePast || activeInFuture; // active/inactive set by timestamps

            if (forceInactive) status.add(MILocationStatus.FORCEINACTIVE);
            if (isSearchable())               status.add(MILocationStatus.SEARCHABLE);

            MIBaseType lType = MIBaseType.POI;
            String locType = this.properties.locationType;
            if (locType != null) {
                switch (locType) {
                    case "floor":
                        lType = MIBaseType.FLOOR;
                        break;
                    case "building":
                        lType = MIBaseType.BUILDING;
                        break;
                    case "venue":
                        lType = MIBaseType.VENUE;
                        break;
                    case "asset":
                        lType = MIBaseType.ASSET;
                        break;
                    case "area":
                        lType = MIBaseType.AREA;
                        break;
                    case "room":
                        lType = MIBaseType.ROOM;
                        break;
                    case "poi":
                        lType = MIBaseType.POI;
                        break;
                }
            }

            // getPoint() may return null when a polygon has no position. Such a geometry takes the
            // default branch below, as the polygon branches would throw on geom.getMICoordinate().
            Point geom = this.getPoint();

            // These geometry type codes are the same ones used by getGeometryArea and
            // updateCachedGeometry: 0 is a point, 4 a polygon, 5 a multipolygon. Any other code,
            // and a geometry without a position, gets an all-zero coordinate and bounds.
            int type = (geom != null) ? this.getGeometry().getIType() : -1;
                
            MIGeometry coord;
            switch (type) {
                case Geometry.TYPE_POINT:
                    coord = new MIGeometry(geom.getMICoordinate(), ((Point) this.geometry).getMIBounds());
                    break;

                case Geometry.TYPE_POLYGON:
                    coord = new MIGeometry(geom.getMICoordinate(), ((PolygonGeometry) this.geometry).getMIBounds());
                    break;

                case Geometry.TYPE_MULTIPOLYGON:
                    coord = new MIGeometry(geom.getMICoordinate(), ((MultiPolygonGeometry) this.geometry).getMIBounds());
                    break;

                default:
                    coord = new MIGeometry(zeroCoordinate(), new MICoordinateBounds(zeroCoordinate(), zeroCoordinate()));
                    break;
            }
            
            // The search threshold passed on is always 0.
            int searchThreshhold = 0;
            // A location outside a building is always sent with floor 0, whatever this.floor
            // holds.
            float floor             = this.isInsideABuilding() ? this.floor :0;

            MILocation milocation = new MILocation(
                    lindex,
                    parentIndex,
                    aliases,
                    categoryIds,
                    status,
                    lType,
                    properties,
                    coord,
                    floor,
                    searchThreshhold,
                    this.displayOrder);

            // Missing fields are filled with defaults only in developer mode. In release builds
            // the MILocation is cached as built.
            if (dbglog.isDeveloperMode()) ensureDefaults(milocation);

            this.cachedLocation = milocation;
            // Only DIRTY_MILOCATION is cleared. setPosition sets this flag again, so the next
            // call rebuilds the location after a move.
            this.dirtyFlags &= ~DIRTY_MILOCATION;
        }

        return this.cachedLocation;
    }

    /**
     * Fills every null list, type and geometry of the MILocation with empty or zero defaults, and
     * replaces null text fields with "".
     */
    private static void ensureDefaults(MILocation lv) {
        
        // Ensure aliases list
        if (lv.aliases == null) {
            lv.aliases = new ArrayList<>();
        }

        // Ensure type
        if (lv.baseType == null) {
            lv.baseType = MIBaseType.POI;
        }

        // Ensure geometry
        if (lv.geometry == null) {
            lv.geometry = new MIGeometry(new MICoordinate(0, 0), new MICoordinateBounds(new MICoordinate(0, 0), new MICoordinate(0, 0)));
        }

        // Ensure groups
        if (lv.groups == null) {
            lv.groups = new ArrayList<>();
        }

        // Ensure (text) properties
        if (lv.properties == null) {
            lv.properties = new ArrayList<>();
        } else {
            // Ensure no null fields in the properties
            for (MITextProperty property : lv.properties) {
                if (property.key == null) {
                    property.key = "";
                }
                if (property.language == null) {
                    property.language = "";
                }
                if (property.value == null) {
                    property.value = "";
                }
            }
        }
    }

    // Aliases in reverse order
    private ArrayList<String> getAliasList() {
        String[] aliases = getAliases();
        if (aliases == null) {
            // With no aliases, an empty list is returned instead of null, so MILocation always
            // gets a list.
            return new ArrayList<>(0);
        }
        ArrayList<String> list = new ArrayList<>(aliases.length);
        int index = aliases.length;
        // The pre-decrement walks from the last index down to 0, which reverses the order.
        // Example: ["a","b","c"] gives ["c","b","a"].
        while (--index >= 0) {
            list.add(aliases[index]);
        }
        return list;
    }

    // Registry indices of the categories, in reverse order
    private ArrayList<Integer> getCategoryIds() {
        String[] categories = this.categories;
        if (categories == null) {
            return new ArrayList<>(0);
        }
        int index = categories.length;
        LocationRegistry registry = LocationRegistry.getInstance();
        ArrayList<Integer> categoryIds = new ArrayList<>(index);
        // The categories are walked in reverse. Empty names and names the registry does not know
        // (index -1) are skipped, so the result can be shorter than the array.
        while (--index >= 0) {
            String category = this.categories[index];
            if (!TextUtils.isEmpty(category)) {
                int categoryId = registry.getCategoryIndex(category);
                if (categoryId != -1) {
                    categoryIds.add(categoryId);
                }
            }
        }
        return categoryIds;
    }

    // Returns 0 or the change flags, which code later will handle
    final int applyProperties(PropertyData properties, boolean stealFields) {
        // The helpers below read and edit this.data, not this.properties. The new PropertyData
        // becomes the applied properties only at the end, so getters that read this.properties
        // still see the previous values until every step has run.
        this.data               = properties;
        // Change flags are only reported when stealFields is true. The constructors pass false, so
        // creating a location reports no CHANGED_LABEL or CHANGED_ICON. The same field doubles as
        // the "updating" marker for checkTypeChanged and applyDisplayRule.
        this.applyingProperties = stealFields;
        int flags = 0;
        flags |= checkTypeChanged();
        flags |= applyDisplayRule();
        flags |= clearEmptyVenue();
        flags |= clearEmptyBuilding(); // Must occur before parseFloor
        // Runs after clearEmptyBuilding because parseFloor checks isInsideABuilding(), which reads
        // the IN_BUILDING bit that clearEmptyBuilding sets. If the order is swapped, a location
        // with no building could still get a parsed floor and the HAS_FLOOR flag.
        flags |= parseFloor();
        flags |= resolveLocationType();
        flags |= extractCategories();
        flags |= clearEmptyAliases();
        flags |= clearEmptyContact();
        flags |= clearEmptyFields();
        this.properties = this.data;
        this.applyingProperties = false;
        return flags;
    }

    private int checkTypeChanged() {
        PropertyData properties = this.data;
        String typeName = properties.type;
        int res = 0;
        // Check if type changed when updating properties
        if (this.applyingProperties && !TextUtils.equals(this.cachedType, typeName)) {
            res |= CHANGED_ICON;
        }
        this.cachedType = typeName;
        return res;
    }

    private int applyDisplayRule() {
        PropertyData properties = this.data;
        DisplayRule displayRule = properties.displayRule;

        int flags = 0;
        int newFlags = 0;
        int newDirtyFlags = 0;
        if (displayRule != null) {
            newFlags |= MPLocation.LABEL;
            if (displayRule.imageSize != null) newFlags |= MPLocation.IMAGESIZE;
            
            // An empty label text is a request to hide the label
            String labelText = displayRule.label;
            // A null label is not the same as an empty one. Only "" sets EMPTYLABEL.
            if (labelText != null && labelText.isEmpty()) {
                newFlags |= MPLocation.EMPTYLABEL;
            }
            newDirtyFlags = DIRTY_DISPLAYRULE;
        }
        
        if (this.applyingProperties) {
            // Check display rule changed if updating properties
            int oldFlags = this.flags;
            // XOR leaves a bit set only where the old and new flags differ. Example: old LABEL set
            // (0x01) and a new rule also with LABEL gives 0x01 ^ 0x01 = 0, so no change is
            // reported.
            if (((oldFlags ^ newFlags) & MPLocation.LABEL) != 0) {
                flags |= CHANGED_LABEL;
            }
            
            // Check image size existence
            if (((oldFlags ^ newFlags) & MPLocation.IMAGESIZE) != 0) {
                flags |= CHANGED_LABEL;
            }
            
            // Check if emptying the label text value
            if (((oldFlags ^ newFlags) & MPLocation.EMPTYLABEL) != 0) {
                flags |= CHANGED_LABEL;
            }
        }
        
        // New display-rule bits are ORed into the runtime flags. They are added to the existing
        // bits, not swapped in.
        this.flags  |= newFlags;
        this.dirtyFlags |= newDirtyFlags;
        
        return flags;
    }

    private int clearEmptyVenue() {
        // Empty venue strings are stored as null
        if (TextUtils.isEmpty(this.data.venue)) {
            this.data.venue = null;
        }
        return 0;
    }

    private int clearEmptyBuilding() {
        // Empty building strings are stored as null, and the location is then not inside a building
        if (TextUtils.isEmpty(this.data.building)) {
            this.data.building = null;
            // IN_BUILDING has inverted meaning. Setting it marks the location as outside a
            // building, and isInsideABuilding() then returns false. The floor is forced to 0 in
            // that case.
            this.flags |= MPLocation.IN_BUILDING;
            this.floor = 0;
        }
        return 0;
    }

    private int parseFloor() {

        String val = this.data.floor;

        // A floor is parsed only for a non-empty, all-integer string on a location inside a
        // building. Otherwise this.floor keeps its earlier value, for example the
        // Integer.MAX_VALUE from the constructor. For example, "2" gives floor 2 with HAS_FLOOR;
        // "2a" leaves the floor unchanged.
        if (!TextUtils.isEmpty(val) && LabelPatterns.INTEGER_PATTERN.matcher(val).matches() && this.isInsideABuilding()) {
                this.floor = Integer.parseInt(val);
                this.flags |= MPLocation.HAS_FLOOR;
        }

        // Use floor's numeric value as fallback for floorName
        if (TextUtils.isEmpty(this.data.floorName)) {
            // floorName falls back to the raw floor string only when that string was parsed as an
            // integer above. Example: floor "3" with no floorName gives floorName "3". An
            // unparsable floor gives a null floorName.
            this.data.floorName = (this.hasFloorFlag()) ? this.data.floor : null;
        }

        return 0;
    }

    private int resolveLocationType() {
        // Set specific type flags
        String type = this.data.locationType;
        if (type != null) {
            switch (type) {
                case "room":
                    this.flags |= MPLocation.ROOM;
                    break;
                case "area":
                    this.flags |= MPLocation.AREA;
                    break;
                case "building":
                    this.flags |= MPLocation.BUILDING;
                    break;
                case "venue":
                    this.flags |= MPLocation.VENUE;
                    break;
                case "floor":
                    this.flags |= MPLocation.FLOOR;
                    break;
                case "asset":
                    this.flags |= MPLocation.ASSET;
                    break;
                // Any unrecognised non-null locationType sets the POI bit. A null locationType
                // sets no type bit at all, so every isLocationOfType* method returns false.
                default: this.flags |= MPLocation.POI; break;
            }
        }
        return 0;
    }

    private int extractCategories() {
        // Extract info from the category hashmap
        HashMap<String, String> cats = this.data.categories;

        if (cats != null && !cats.isEmpty()) {
            // toArray with the shared empty array allocates a new array of the right size. The
            // order follows the HashMap's key iteration order, which is unspecified.
            this.categories = cats.keySet().toArray(NO_STRINGS);

            // if any of the categories is a building category, set flag
            for (String string : this.categories) {
                // The match is case-insensitive, so "Building" and "BUILDING" also set
                // BUILDING_CATEGORY.
                if (string.equalsIgnoreCase("building")) {
                    this.flags |= MPLocation.BUILDING_CATEGORY;
                    break;
                }
            }
        }

        // We invalidate the categories HashMap since we replaced it with a String[]
        this.data.categories = null;
        return 0;
    }

    private int clearEmptyAliases() {
        // Empty aliases arrays are stored as null
        PropertyData properties = this.data;

        if (properties.aliases != null && properties.aliases.length == 0) {
            properties.aliases = null;
        }
        return 0;
    }

    private int clearEmptyContact() {
        // Empty contact maps are stored as null
        PropertyData properties = this.data;
        
        HashMap<String, DataField> contact = properties.contact;
        if (contact != null && contact.isEmpty()) {
            properties.contact = null;
        }
        return 0;
    }

    private int clearEmptyFields() {
        // Empty fields maps are stored as null
        PropertyData properties = this.data;
        HashMap<String, DataField> fields = properties.fields;
        if (fields != null && fields.isEmpty()) {
            properties.fields = null;
        }
        
        return 0;
    }

    final void invalidateView() {
        LocationView view = this.view;
        if (view != null) {
            // Held view changes are discarded because the whole view is rebuilt.
            this.pendingViewFlags = 0;
            // Request a rebuild of the whole view
            view.addPendingFlags(4096);
        }
    }

    // Zero coordinate used as a fallback geometry
    private static MICoordinate zeroCoordinate() {
        return new MICoordinate(0d, 0d);
    }

    final void addUpdateFlags(int flags) {
        this.updateFlags |= flags;
    }

    // Attaches a LocationView and applies the changes held while no view was attached
    final void attachView(LocationView locationView) {
        LocationView oldView = this.view;
        this.view = locationView;

        // Held changes are applied only when no view was attached before. Replacing one view with
        // another leaves them held.
        if (oldView == null) {
            if ((this.pendingViewFlags & VIEWF_TITLE) != 0) {
                if (this.pendingTitle != null) {
                    locationView.label = this.pendingTitle;
                    locationView.addPendingFlags(8);
                    // The held title is used once and then dropped. A null title just clears the
                    // held flag.
                    this.pendingTitle = null;
                }
                this.pendingViewFlags &= ~VIEWF_TITLE;
            }

            if ((this.pendingViewFlags &  VIEWF_VISIBILITY) != 0) {
                boolean shouldBeVisible = ((this.pendingViewValues & VALUE_VISIBLE) != 0);
                this.view.setStateFlag(shouldBeVisible);
                this.pendingViewFlags &= ~VIEWF_VISIBILITY;
            }

            if ((this.pendingViewFlags &  VIEWF_ALPHA) != 0 ) {
                this.view.setAlpha(this.alphaValue);
                this.pendingViewFlags &= ~VIEWF_ALPHA;
            }

            if ((this.pendingViewFlags &  VIEWF_INFOWINDOW) != 0) {
                boolean showInfo = ((this.pendingViewValues & VALUE_INFOWINDOW) != 0);
                this.view.setDeferredStateFlag(showInfo);
                this.pendingViewFlags &= ~VIEWF_INFOWINDOW;
            }

            if ((this.pendingViewFlags &  VIEWF_HIGHLIGHT) != 0) {
                boolean shouldBeHighlighted = ((this.pendingViewValues & VALUE_HIGHLIGHTED) != 0);
                LocationView attachedView = this.view;
                attachedView.addPendingFlags(8192);

                // Bit 4 of the view's state flags carries the highlighted state here.
                if (shouldBeHighlighted) attachedView.stateFlags |= 4;
                else attachedView.stateFlags &= ~4;
                this.pendingViewFlags &= ~VIEWF_HIGHLIGHT;
            }
        }
    }

    /**
     * Moving marks the point, latlng and MILocation caches dirty but not the area cache, so
     * getGeometryArea keeps the area of the previous geometry.
     */
    final void setPosition(Point geometry, int durationMs) {
        this.geometry = geometry;
        this.dirtyFlags |= DIRTY_POINT | DIRTY_LATLNG | DIRTY_MILOCATION;
        this.positionFlags |= MPLocation.POSITION;
        this.pendingViewFlags |= VIEWF_GEOMETRY;

        // A duration of 0 or less means the move is not animated. Only a positive duration is held
        // with VIEWF_DURATION.
        if (durationMs > 0) {
            this.animationDuration = durationMs;
            this.pendingViewFlags |= MPLocation.VIEWF_DURATION;
        } else {
            this.animationDuration = 0;
        }

        LocationView view = this.view;
        if (view != null) {
            view.addPendingFlags(1056);
        }
    }

    final void setViewVisible(boolean visible) {
        LocationView view = this.view;
        if (view != null) {
            view.applyVisibility(visible);
            return;
        }
        // Without a view, only the latest requested visibility is kept and then applied by
        // attachView.
        this.pendingViewFlags |= VIEWF_VISIBILITY;
        if (visible) this.pendingViewValues |= VALUE_VISIBLE;
        else this.pendingViewValues &= ~VALUE_VISIBLE;
    }

    // True if a numeric floor was parsed from the properties
    private boolean hasFloorFlag() {
        return (this.flags & HAS_FLOOR) != 0;
    }

    // Toggles the highlighted state on the view
    final void setHighlighted(boolean value, boolean updateOptions) {
        // With a view attached, the change goes to the view at once and any held highlight is
        // cleared. Without one, the state is held until attachView.
        if (value) {
            this.addUpdateFlags(UPDATE_HIGHLIGHT);
            if (this.view == null) {
                this.pendingViewFlags |= VIEWF_HIGHLIGHT;
                this.pendingViewValues |= VALUE_HIGHLIGHTED;
            } else {
                this.view.updateLabelState(true, updateOptions);
                this.pendingViewFlags &= ~VIEWF_HIGHLIGHT;
                this.pendingViewValues &= ~VALUE_HIGHLIGHTED;
            }
        } else {
            this.clearUpdateFlags(UPDATE_HIGHLIGHT);
            if (this.view == null) {
                this.pendingViewFlags |= VIEWF_HIGHLIGHT;
            } else {
                this.view.updateLabelState(false, updateOptions);
                this.pendingViewFlags &= ~VIEWF_HIGHLIGHT;
            }

            // Turning the highlight off always clears the held value, so a later attachView
            // applies "not highlighted".
            this.pendingViewValues &= ~VALUE_HIGHLIGHTED;
        }
    }

    // For convenience
    final boolean hasLabelFlag() {
        return (this.flags & LABEL) != 0;
    }

    // See LocationView.<FLAGS> group for possible flags
    final boolean hasUpdateFlag(int flag) {
        return (flag & this.updateFlags) != 0;
    }

    // See LocationView.<FLAGS> group for possible flags
    final void clearUpdateFlags(int flag) {
        this.updateFlags &= ~flag;
    }

    // True if the display rule requests an empty label
    final boolean hasEmptyLabel() {
        return (this.flags & EMPTYLABEL) != 0;
    }

    // Check if we should use the default icon
    final boolean hasCustomIcon() {
        MPIconInfo iconInfo = this.iconInfo;
        // An icon info whose isEmpty() returns true counts as no custom icon.
        return iconInfo != null && !iconInfo.isEmpty();
    }

    final void detachView() {
        LocationView view = this.view;

        if (view != null) {
            // Held view changes are discarded on detach. Changes made while detached are then held
            // again from scratch.
            this.pendingViewFlags = 0;

            // Remove the LocationMarker
            view.removeMarker();

            this.view = null;
        }
    }

    @Override
    protected void finalize() throws Throwable {
        super.finalize();
    }

    final boolean hasPolygonDisplayRule() {
        DisplayRule displayRule = this.properties.displayRule;
        return displayRule != null && displayRule.polygonDisplayRule != null;
    }

    public Long getActiveFrom() {
        return this.properties.activeFrom;
    }

    public Long getActiveTo() {
        return this.properties.activeTo;
    }

    public String[] getAliases() {
        return this.properties.aliases;
    }

    public Point getAnchor() {
        return this.properties.anchor;
    }

    public String getBuilding() {
        return this.properties.building;
    }

    /**
     * Returns the type of this location. Note that this is not the location's "poi", "room" or "area" locationType property.
     *
     * @deprecated
     * @return String
     */
    @Deprecated
    public String getCMSType() {
        return this.properties.type;
    }

    public String[] getCategories() {
        return this.categories;
    }

    /**
     * Gets the DataField from a contact key string.
     *
     * @param key String - The key a DataField is stored with.
     * @return DataField
     */
    public DataField getContact(String key) {
        HashMap<String, DataField> contact = this.properties.contact;
        // A null key or a missing contact map returns null and does not throw.
        return (contact != null && key != null) ? contact.get(key) : null;
    }

    public String getDescription() {
        return this.properties.description;
    }

    public String getExternalId() {
        return this.properties.externalId;
    }

    /**
     * Returns the data field that matches the given key, or {@code null} if no data field is associated with the specified key. Keys are ignore case
     *
     * @param key the key returning the data field
     * @return the data field associated with key, or {@code null} if no data field is associated with the specified key
     */
    public DataField getField(String key) {
        DataField field = null;
        HashMap<String, DataField> fields = this.properties.fields;
        if (fields != null && key != null) {
            field = fields.get(key);

            if (field == null) {
                // An exact key match is tried first. A case-insensitive scan is the fallback and
                // returns the first match in HashMap order when several keys differ only by case.
                for (Map.Entry<String, DataField> entry : this.properties.fields.entrySet()) {
                    if (key.equalsIgnoreCase(entry.getKey())) {
                        field = entry.getValue();
                        break;
                    }
                }
            }
        }
        return field;
    }

    public int getFloor() {
        return this.floor;
    }

    /**
     * @deprecated replaced by {@link #getFloor()}
     */
    @Deprecated
    public int getFloorIndex() {
        return this.floor;
    }

    public String getFloorName() {
        return this.properties.floorName;
    }

    public Geometry getGeometry() {
        return this.geometry;
    }

    public float getGeometryArea() {
        
        // Compute the area if the cached value is dirty
        if ((this.dirtyFlags & DIRTY_GEOAREA) != 0) {
            // Points and the other non-polygon codes listed get a nominal area of 0.5. Codes not
            // listed keep the previous cached area but are still marked clean.
            switch (this.geometry.getIType()) {

                case Geometry.TYPE_POLYGON:
                    this.geometryArea = ((PolygonGeometry) this.geometry).getArea();
                    break;

                case Geometry.TYPE_MULTIPOLYGON:
                    this.geometryArea = ((MultiPolygonGeometry) this.geometry).getArea();
                    break;

                case Geometry.TYPE_POINT:
                case Geometry.TYPE_MULTIPOINT:
                case Geometry.TYPE_LINESTRING:
                case Geometry.TYPE_MULTILINESTRING:
                case Geometry.TYPE_GEOMETRYCOLLECTION:
                    this.geometryArea = Geometry.POINT_AREA;
                    break;
            } // end switch type

            // The area is computed once per geometry. setPosition does not set DIRTY_GEOAREA
            // again, so the first value stays cached.
            this.dirtyFlags &= ~DIRTY_GEOAREA;
        } // end update cached geometry area

        return this.geometryArea;
    }

    public int           getGeometryType() {
        return this.geometry.getIType();
    }

    public String        getId() {
        return this.locationId;
    }

    public String getImageURL() {
        return this.properties.imageurl;
    }

    public LatLng        getLatLng() {
        // The LatLng is computed lazily from the geometry, and only the flag that was requested is
        // cleared.
        if ((this.dirtyFlags & DIRTY_LATLNG) != 0) {
            updateCachedGeometry(DIRTY_LATLNG);
            this.dirtyFlags &= ~DIRTY_LATLNG;
        }
        return this.cachedLatLng;
    }

    /**
     * Returns the LiveUpdate object with the domain specified by the domain type string,
     * or null if the domain type is not used for the location.
     *
     * @param domainType the domain type string get the LiveUpdate for.
     * @return LiveUpdate with the domain specified by domainType.
     */
    public LiveUpdate getLiveUpdate(String domainType) {
        // An empty or null domain type returns null before the map is consulted.
        if (TextUtils.isEmpty(domainType)) return null;

        if (!this.liveUpdates.containsKey(domainType)) return null;

        return this.liveUpdates.get(domainType);
    }

    /**
     * Returns the LiveUpdate objects for the location.
     *
     * @return HashMap of LiveUpdate objects for the location.
     */
    public HashMap<String, LiveUpdate> getLiveUpdates() {
        return this.liveUpdates;
    }

    /**
     * Returns the bitmap of the displayed marker, if the location is attached to a view.
     *
     * @return a bitmap for the displayed marker for the current location, or null.
     */
    public Bitmap getMarkerBitmap() {

        LocationView view = this.view;

        if (view != null) {
            // A built marker's bitmap is preferred. Otherwise the icon comes from the view's
            // effective display rule, and a location with no view returns null.
            LocationMarker marker = view.markerInfo;
            if (marker != null) {
                return marker.iconBitmap;
            } else {
                LocationDisplayRule displayRule = view.getEffectiveRule();
                if (displayRule != null) return displayRule.getIcon();
            }
        }
        // Fallback: Let it return no icon
        return null;
    }

    public String        getName() {
        return this.properties.name;
    }

    public Point getPoint() {
        if ((this.dirtyFlags & DIRTY_POINT) != 0) {
            updateCachedGeometry(DIRTY_POINT);
            this.dirtyFlags &= ~DIRTY_POINT;
        }
        return this.cachedPoint;
    }

    public Object        getProperty(String property) {
        switch (property) {

            case "name":
                return this.properties.name;

            case "venue":
                return this.properties.venue;

            case "externalId":
            // "roomId" is an alias of "externalId" for reading.
            case "roomId":
                return this.properties.externalId;

            case "building":
                return this.properties.building;

            case "floor":
                return this.properties.floor;

            case "floorName":
                return this.properties.floorName;

            case "locationType":
                return this.properties.locationType;

            case "type":
                return this.properties.type;

            case "categories":
                return this.categories;

            case "activeFrom":
                return this.properties.activeFrom;

            case "activeTo":
                return this.properties.activeTo;

            case "aliases":
                return this.properties.aliases;

            case "status":
                return this.properties.status;

            case "description":
                return this.properties.description;

            case "anchor":
                return this.properties.anchor;

            case "contact":
                return this.properties.contact;

            case "fields":
                return this.properties.fields;

            case "imageURL":
                return this.properties.imageurl;

            case "displayRule":
                return this.properties.displayRule;

            default:
                if (dbglog.isDeveloperMode()) dbglog.LogW(TAG, "getProperty( " + property + " ) -> Unknown property key");
                return null;
        }
    }

    /**
     * Returns the room id of the location.
     *
     * @deprecated replaced by {@link #getExternalId()}
     * @return String
     */
    @Deprecated
    public String getRoomId() {
        return this.properties.externalId;
    }

    public Integer getStatus() {
        return this.properties.status;
    }

    /**
     * Return the tag passed into {@link Builder#setTag(Object)}.
     * @return Object that can be {@code null}
     */
    public Object getTag() {
        return this.tag;
    }

    public String        getType() {
        return this.properties.type;
    }

    public String        getVenue() {
        return this.properties.venue;
    }

    /**
     * Empty aliases, contact, fields and categories are stored as null, so has() returns false for
     * them as well as for unset values.
     */
    public boolean has(String propKey) {
        return this.getProperty(propKey) != null;
    }

    public void          hideInfoWindow() {

        LocationView view = this.view;
        if (view != null) {
            // With a view attached, any held info-window request is dropped in favour of the
            // direct call.
            this.pendingViewFlags &= ~VIEWF_INFOWINDOW;
            view.resetVisibility();
            return;
        }
        // Without a view, hiding is held as a false info-window value, and a later showInfoWindow
        // overrides it.
        this.pendingViewFlags |= VIEWF_INFOWINDOW;
        this.pendingViewValues &= ~VALUE_INFOWINDOW;
    }

    public boolean       isActive() {

        Integer status = this.properties.status;
        // Bit 1 of status means active and bit 2 (see isSearchable) means searchable. A null
        // status counts as both. Example: status 2 gives inactive but searchable; status 3 gives
        // both.
        return status == null || (status & GeoData.LOCATION_STATUS_IS_ACTIVE) != 0;
    }

    public boolean isInfoWindowShown() {
        LocationView view = this.view;
        if (view != null) {
            // With no view attached the info window always reports as not shown, even if showing
            // it is held.
            return view.syncMarkerState();
        }
        return false;
    }

    public boolean isInsideABuilding() {
        return (this.flags & IN_BUILDING) == 0;
    }

    public boolean isLocationOfTypeArea() {
        return (this.flags & AREA) != 0;
    }

    public boolean isLocationOfTypeAsset() {
        return (this.flags & ASSET) != 0;
    }

    public boolean isLocationOfTypeBuilding() {
        return (this.flags & BUILDING) != 0;
    }

    public boolean isLocationOfTypeFloor() {
        return (this.flags & FLOOR) != 0;
    }

    public boolean isLocationOfTypePOI() {
        return (this.flags & POI) != 0;
    }

    public boolean isLocationOfTypeRoom() {
        return (this.flags & ROOM) != 0;
    }

    public boolean isLocationOfTypeVenue() {
        return (this.flags & VENUE) != 0;
    }

    public boolean isOfCategory(String category) {

        if (category != null && this.categories != null) {
            for (String string : this.categories) {
                if (string.equalsIgnoreCase(category)) return true;
            }
        }
        return false;
    }

    public boolean isSearchable() {
        Integer status = this.properties.status;
        return status == null || (status & GeoData.LOCATION_STATUS_IS_SEARCHABLE) != 0;
    }

    /**
     * Checks if the marker view is visible.
     *
     * @return true if a marker view is visible, else false.
     */
    public boolean isVisible() {

        LocationView view = this.view;
        // With no view attached the location always reports as not visible, even if it is held as
        // visible.
        return view != null && view.isMarkerVisible();
    }

    /**
     * Changes the alpha value of the location marker.
     *
     * @param alpha in range 0 to 1
     */
    public void setAlpha(float alpha) {
        
        // The alpha is scaled to a whole percentage stored in a byte. Examples: 0.5 gives 50 and
        // 1.0 gives 100. The fraction is truncated, so 0.999 gives 99.
        byte alphaByte = (byte) ((int)(alpha*100));
        
        if (this.view != null) {

            // On the main thread the alpha is applied to the view at once. From other threads it
            // is only stored on the view.
            if (AsyncExecutor.isMainThread()) {
                this.view.applyAlpha(alphaByte);
            } else {
                this.view.setAlpha(alphaByte);
            }
            
        } else {
            // Force the change when added to the map
            this.pendingViewFlags |=  VIEWF_ALPHA;
            // Without a view the value is held and then applied by attachView.
            this.alphaValue   = alphaByte;
        }
    }

    /**
     * Sets a live update on the location, keyed by its domain type.
     * An update older than the current one of the same domain type is ignored.
     * A "position" live update must contain the latitude, longitude and floor properties, and moves the location.
     *
     * @param liveUpdate a live update object.
     */
    public void setLiveUpdate(LiveUpdate liveUpdate) {
        if (liveUpdate == null) return;
        String domainType = liveUpdate.getDomainType();

        if (TextUtils.isEmpty(domainType)) return;

        LiveUpdate currentUpdate = this.liveUpdates.get(domainType);
        
        // Exit early if incoming update is older
        if (currentUpdate != null) {
            // Only a strictly older timestamp is ignored. An update with an equal timestamp
            // replaces the stored one.
            if (currentUpdate.getLastModifiedTimestamp() > liveUpdate.getLastModifiedTimestamp()) {
                return;
            }
        }
        
        if (domainType.equalsIgnoreCase("position")) {
            // Special case where a position live update needs to update the map view
            double latitude = Double.parseDouble((String) liveUpdate.getProperties().get("latitude"));
            double longitude = Double.parseDouble((String) liveUpdate.getProperties().get("longitude"));
            int floor = Integer.parseInt((String) liveUpdate.getProperties().get("floor"));

            // Position updates always animate over 500 ms. The floor is assigned after
            // setPosition, so the z and floor cached during that call do not yet reflect the new
            // floor.
            this.setPosition(new Point(latitude, longitude), 500);
            this.floor = floor;
        }
        
        // Every accepted update is stored under its exact domainType string. The "position" check
        // above ignores case, but the map key does not.
        this.liveUpdates.put(domainType, liveUpdate);
        
    }

    /**
     * Associates the specified object with this MPLocation.
     * Note: This overrides any tag that was set via {@link Builder#setTag(Object)}.
     *
     * @param tag an Object to set as the tag.
     */
    public void          setTag(Object tag) {
        this.tag = tag;
    }

    public void          showInfoWindow() {
        
        LocationView view = this.view;
        if (view != null) {
            this.pendingViewFlags &= ~VIEWF_INFOWINDOW;
            view.refreshVisibility();
            return;
        }
        // The flag is cleared and set again, so the net effect is that it is set. The held value
        // is then "shown".
        this.pendingViewFlags &= ~VIEWF_INFOWINDOW;
        this.pendingViewFlags |= VIEWF_INFOWINDOW;
        this.pendingViewValues |= VALUE_INFOWINDOW;
    }

    @Override
    public String toString() {
        if (dbglog.isDeveloperMode()) {
            // Only in developer mode, and only when the raw location has an id, is the raw
            // location's text used.
            Location raw = this.rawLocation;
            if (raw != null && raw.id != null) {
                return raw.toString();
            }
        }
        return super.toString();
    }

    // Updates the cached point and/or latlng from the current geometry
    private void updateCachedGeometry(int flag) {

        Geometry geometry = this.geometry;

        boolean noPosition;
        switch (geometry.getIType()) {

            case Geometry.TYPE_POINT:
                noPosition = this.updatePointGeometry(flag);
                break;

            case Geometry.TYPE_POLYGON:
                noPosition = this.updatePolygonGeometry(flag);
                // Only in developer mode does a polygon without a position throw. In release
                // builds the caches are just cleared.
                if (noPosition && dbglog.isDeveloperMode()) throw new IllegalArgumentException(dbglog.GENERAL_TAG + "updateCachedGeometry() ERROR - MPLocation w/id " + this.getId());
                break;
            case Geometry.TYPE_MULTIPOLYGON:
                noPosition = this.updateMultiPolygonGeometry(flag);
                if (noPosition && dbglog.isDeveloperMode()) throw new IllegalArgumentException(dbglog.GENERAL_TAG + "updateCachedGeometry() ERROR - MPLocation w/id " + this.getId());
                break;
            default:
                noPosition = true;
                if (dbglog.isDeveloperMode()) throw new IllegalArgumentException(dbglog.GENERAL_TAG + "updateCachedGeometry() ERROR: Unknown geometry type " + geometry.getIType());
                break;
        }
        
        // When no anchor or position can be found, both cached values are set to null, so getPoint
        // and getLatLng return null until the geometry changes.
        if (noPosition) {
            this.cachedPoint = null;
            this.cachedLatLng = null;
        }
    }

    private boolean updatePointGeometry(int flag) {

        Point point = (Point) this.geometry;

        // 2D geometry? Use the floor as z coordinate
        if (point.coordinates.length <= 2) {
            point.setZ(this.getFloor());
        }

        if ((flag & DIRTY_POINT) != 0) {
            // The cached point is the geometry instance itself, not a copy.
            this.cachedPoint = point;
        }

        if ((flag & DIRTY_LATLNG) != 0) {
            this.cachedLatLng = point.getLatLng();
        }

        return false;
    }

    private boolean updatePolygonGeometry(int flag) {

        // Check for user override coordinate
        Point anchor = this.properties.anchor;

        // A user-set anchor takes priority over the polygon's own position.
        if (anchor != null) {

            // Compute the point
            if ((flag & DIRTY_POINT) != 0) {
                // Coordinates are stored longitude first, so index 1 is passed as the latitude
                // argument. A new Point with the parsed floor as z is built only when a numeric
                // floor was parsed; otherwise the anchor itself is cached.
                this.cachedPoint = (!this.hasFloorFlag()) ? anchor : new Point(anchor.coordinates[Geometry.LAT], anchor.coordinates[Geometry.LNG], this.floor);
            }

            // Compute the latlng
            if ((flag & DIRTY_LATLNG) != 0) {
                this.cachedLatLng = anchor.getLatLng();
            }

            return false;
        }

        PolygonGeometry polygon = (PolygonGeometry) this.geometry;

        // Without an anchor, the polygon's own position is used. A null position is reported as a
        // failure to the caller.
        anchor = polygon.getPosition();
        if (anchor == null) {
            return true;
        }

        // Compute the point
        if ((flag & DIRTY_POINT) != 0) {
            this.cachedPoint = (!this.hasFloorFlag()) ? anchor : new Point(anchor.coordinates[Geometry.LAT], anchor.coordinates[Geometry.LNG], this.floor);
        }

        // Compute the latlng
        if ((flag & DIRTY_LATLNG) != 0) {
            this.cachedLatLng = anchor.getLatLng();
        }

        return false;
    }

    private boolean updateMultiPolygonGeometry(int flag) {

        // Check for user override coordinate
        Point anchor = this.properties.anchor;
        if (anchor != null) {

            // Compute the point
            if ((flag & DIRTY_POINT) != 0) {
                this.cachedPoint = (!this.hasFloorFlag()) ? anchor : new Point(anchor.coordinates[Geometry.LAT], anchor.coordinates[Geometry.LNG], this.floor);
            }

            // Compute the latlng
            if ((flag & DIRTY_LATLNG) != 0) {
                this.cachedLatLng = anchor.getLatLng();
            }

            return false;
        }

        MultiPolygonGeometry polygon = (MultiPolygonGeometry) this.geometry;

        anchor = polygon.getPosition();
        if (anchor == null) {
            return true;
        }

        // Compute the point
        if ((flag & DIRTY_POINT) != 0) {
            this.cachedPoint = (!this.hasFloorFlag()) ? anchor : new Point(anchor.coordinates[Geometry.LAT], anchor.coordinates[Geometry.LNG], this.floor);
        }

        // Compute the latlng
        if ((flag & DIRTY_LATLNG) != 0) {
            this.cachedLatLng = anchor.getLatLng();
        }

        return false;
    }
    
}
