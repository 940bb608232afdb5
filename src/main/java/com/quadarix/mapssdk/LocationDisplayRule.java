package com.quadarix.mapssdk;

import android.graphics.Bitmap;
import android.text.TextUtils;

import com.quadarix.mapssdk.errors.QuadaRixException;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * POI-type Display Rule object.
 * Used to customize the way that a Location with a certain type is shown.
 * <br>
 * <p>LocationDisplayRule properties, not mentioned below, are described in {@link Builder} constructors</p>
 * The {@link Builder#Builder(String, LocationDisplayRule)}'s constructor requires a rule's {@code name} and allows for inheritance
 * the parameters of an existing LocationDisplayRule.<br>
 * The new LocationDisplayRule's properties that weren't defined with any of the {@code setX} methods will inherit the base-rule's properties
 * <br>
 * The new LocationDisplayRule is returned from the {@code build()} method.
 */
public final class LocationDisplayRule
{
    /**
     * Helper class for creating display rules.
     * <p>
     * Can be used to add icons, labels and adjust visibility in both the default and specific rules.
     * </p>
     */
    public static final class Builder
    {
        /**
         * Prefix for this builder's developer-mode log and exception messages.
         */
        static final String logTag = Builder.class.getSimpleName();

        int displayRank;
        int clusterId;
        Boolean showLabel;
        Boolean showIcon;
        boolean fromRule;
        boolean labelEllipsis;

        /**
         * Rule flag bits, starting as visible only (0x2); build() recomputes the icon and label
         * bits from the builder's fields.
         */
        int flags;
        // Properties already set, tracked in developer mode to detect duplicate calls
        int setFlags;

        MPIconInfo iconInfo = null;
        TextUtils.TruncateAt ellipsize;
        String iconUrl;
        String name = "";
        String poiTypeDisplayRuleLabel = DEFAULT_POI_LABEL_TEMPLATE;
        PolygonDisplayRule polygonDisplayRule;

        float zoomLevelOff = DEFAULT_MAX_ZOOM;
        float zoomLevelOn = DEFAULT_MIN_ZOOM;
        int labelMaxCharLength;

        /**
         * Starts with only the visible bit set, the same default as a LocationDisplayRule made by
         * its no-argument constructor.
         */
        Builder()
        {
            flags = 0x2;
        }

        /**
         * Used to create new LocationDisplayRule-s.
         *
         * @param name - Name of the new rule to be built.
         */
        public Builder(String name)
        {
            this();

            // A null name throws a NullPointerException here; a blank name is rejected only in
            // developer mode and is otherwise kept as an empty string.
            String checkedName = name.trim();
            if (dbglog.isDeveloperMode() && checkedName.isEmpty())
            {
                throw new IllegalArgumentException(dbglog.GENERAL_TAG + logTag + " Error: provided name can't be an empty string");
            }
            this.name = checkedName;
        }

        /**
         * Used to inherit the parameters of an existing rule while creating a new one.
         *
         * In order for this constructor to work correctly the user has to make sure that the LocationDisplayRule-s used have
         * had their iconUrl-s preloaded. If they haven't the icon's default values will be null and need to be set in the Builder
         * with the setter methods {@code setX()}.
         *
         * @param name                 - Name of the new rule to be built.
         * @param baseDefaultLocationDisplayRule - Rule that is used to inherit it's parameters.
         */
        public Builder(String name, LocationDisplayRule baseDefaultLocationDisplayRule)
        {
            String checkedName = name.trim();
            if (dbglog.isDeveloperMode() && checkedName.isEmpty())
            {
               throw new IllegalArgumentException(dbglog.GENERAL_TAG + logTag +  " Error: provided name can't be an empty string");
            }

            // Copies the base rule's flags, so visibility and icon bits carry over until build()
            // recomputes the icon and label bits.
            fromRule = true;
            this.name = checkedName;
            zoomLevelOff = baseDefaultLocationDisplayRule.zoomLevelOff;
            zoomLevelOn = baseDefaultLocationDisplayRule.zoomLevelOn;
            // The icon info is copied, so setters on this builder leave the base rule's icon info
            // as it is.
            iconUrl = baseDefaultLocationDisplayRule.iconUrl;
            // A label cleared on the base rule stays cleared here.
            poiTypeDisplayRuleLabel = baseDefaultLocationDisplayRule.poiTypeDisplayRuleLabel;
            flags = baseDefaultLocationDisplayRule.flags;
            iconInfo = baseDefaultLocationDisplayRule.iconInfo == null ? null : new MPIconInfo(baseDefaultLocationDisplayRule.iconInfo);
            labelMaxCharLength = baseDefaultLocationDisplayRule.labelMaxCharLength;
        }

        /**
         * Gets the iconInfo object. If it's null, creates a new one.
         *
         * @return Builder's iconInfo.
         */
        private MPIconInfo getOrCreateIconInfo()
        {
            if (iconInfo == null)
            {
                iconInfo = new MPIconInfo();
            }
            return iconInfo;
        }

        /**
         * Add flags to the Builder.
         *
         * @param mask - Bitmask of flags in the LocationDisplayRule's RuntimeFlags.
         */
        private void addFlags(@RuntimeFlags int mask)
        {
            flags |= mask;
        }

        /**
         * Removes flags from the Builder.
         *
         * @param mask - Bitmask of flags in the LocationDisplayRule's RuntimeFlags.
         */
        final void removeFlags(@RuntimeFlags int mask)
        {
            flags &= ~mask;
        }

        /**
         * Sets whether presented labels are ellipsized.
         *
         * @param enabled true if labels should be ellipsized when exceeding the maximum with specified by ({@link #setLabelMaxCharLength(int)}), false otherwise.
         * @return Builder with applied property.
         */
        public final Builder addLabelEllipsis(boolean enabled)
        {
            labelEllipsis = enabled;
            // In developer mode a second call throws; otherwise the last value wins.
            checkFlagNotSet(256);
            return this;
        }

        /**
         * Records each property bit once in developer mode and throws from throwAlreadySet on a
         * repeat. Outside developer mode it does nothing, so repeated setters are allowed there.
         */
        final void checkFlagNotSet(@RuntimeFlags int mask)
        {
            if (dbglog.isDeveloperMode())
            {
                if ((setFlags & mask) != 0)
                {
                    throwAlreadySet(mask);
                }
                setFlags |= mask;
            }
        }

        /**
         * Returns the configured LocationDisplayRule object
         *
         * @return A new LocationDisplayRule.
         */
        public final LocationDisplayRule build()
        {
            // An icon URL takes priority: when both a URL and own icon info are present, only a
            // warning is logged and the URL branch below sets the flags.
            boolean hasIconUrl = iconUrl != null;
            boolean hasMPIconInfo = iconInfo != null && !iconInfo.isEmpty();

            if (dbglog.isDeveloperMode() && hasIconUrl && hasMPIconInfo)
            {
                dbglog.LogW(logTag, "ERROR: Multiple icons set");
            }

            // Clear the auto-scale flag; it is set again below for a shown icon URL or a shown own
            // icon
            removeFlags(0x8);
            if (hasIconUrl)
            {
                // An unset showIcon counts as shown.
                boolean showIcon = this.showIcon == null ? true : this.showIcon;
                if (!showIcon)
                {
                    // A hidden URL icon keeps the icon bits but not the auto-scale bit, so on its
                    // own it does not count as visible content below.
                    addFlags(0x1000 | 0x800);
                }
                else
                {
                    MPIconInfo iconInfo = getOrCreateIconInfo();
                    // The placeholder bitmap stands in on the marker until the URL icon is
                    // fetched; it is loaded on first use.
                    if (LocationMarker.placeholderBitmap == null)
                    {
                        LocationMarker.loadPlaceholder();
                    }
                    iconInfo.setBitmap(LocationMarker.placeholderBitmap);
                    addFlags(0x1000 | 0x800 | 0x8);
                }
            }
            else if (hasMPIconInfo)
            {
                // A hidden own icon, like a hidden URL icon, keeps the icon bit but not the
                // auto-scale bit.
                addFlags(this.showIcon == null || this.showIcon ? 0x1000 | 0x8 : 0x1000);
            }

            // The label bit is recomputed each time, so a label shown in the base rule is dropped
            // if this builder's label was cleared.
            removeFlags(0x4);
            boolean hasLabel = poiTypeDisplayRuleLabel != null;
            if (hasLabel)
            {
                // An unset showLabel counts as shown.
                boolean showLabel = this.showLabel == null || this.showLabel;
                if (showLabel)
                {
                    addFlags(0x4);
                }
            }

            // Example: a rule with no icon and a label set to blank has neither 0x8 nor 0x4, so
            // the visible bit is cleared even if setVisible(true) was called.
            boolean hasVisibleContent = (flags & (0x8 | 0x4)) != 0;
            if (!hasVisibleContent)
            {
                // Remove the inherited `visible` flag if no content to show is left
                removeFlags(0x2);
            }

            // The rule receives the same icon info object as the builder, not a copy.
            return new LocationDisplayRule(this);
        }

        /**
         * Sets an Icon in the rule using a {@link BitmapDrawable} reference.
         *
         * @param resourceId - Resource id of a Image.
         * @return Builder with applied property.
         */
        public final Builder setBitmapDrawableIcon(int resourceId)
        {
            getOrCreateIconInfo().setBitmapDrawable(resourceId);
            // Own icon sources and the icon URL exclude each other; setting one clears the URL.
            iconUrl = null;
            addFlags(0x1000);
            // Every icon setter shares bit 2, so in developer mode a second icon setter of any
            // kind throws.
            checkFlagNotSet(2);
            return this;
        }

        /**
         * Sets an Icon in the rule using a {@link BitmapDrawable} reference.
         *
         * @param resourceId - Resource id of a Image.
         * @param width      - Width of the Icon to be set.
         * @param height     - Height of the Icon to be set.
         * @return Builder with applied property.
         */
        public final Builder setBitmapDrawableIcon(int resourceId, int width, int height)
        {
            getOrCreateIconInfo().setBitmapDrawable(resourceId, width, height);
            iconUrl = null;
            addFlags(0x1000);
            checkFlagNotSet(2);
            return this;
        }

        /**
         * Reference a {@link Bitmap} as the icon of the rule
         *
         * @param bitmap - {@link Bitmap} to use in the rule (as is)
         * @return Builder with applied property.
         */
        public final Builder setBitmapIcon(Bitmap bitmap)
        {
            getOrCreateIconInfo().setBitmap(bitmap);
            iconUrl = null;
            addFlags(0x1000);
            checkFlagNotSet(2);
            return this;
        }

        /**
         * Reference a {@link Bitmap} as the icon of the rule
         *
         * @param bitmap - {@link Bitmap} to use in the rule (as is)
         * @param width  - Width of the Icon to be set.
         * @param height - Height of the Icon to be set.
         * @return Builder with applied property.
         */
        public final Builder setBitmapIcon(Bitmap bitmap, int width, int height)
        {
            getOrCreateIconInfo().setBitmap(bitmap, width, height);
            iconUrl = null;
            addFlags(0x1000);
            checkFlagNotSet(2);
            return this;
        }

        /**
         * Sets a displayRank for the Location corresponding to this Display Rule.
         *
         * @param displayRank of the Location
         * @return Builder with applied property.
         */
        public final Builder setDisplayRank(int displayRank)
        {
            this.displayRank = displayRank;
            // In developer mode a second call throws; otherwise the last value wins.
            checkFlagNotSet(65536);
            return this;
        }

        public final Builder setEllipsize(TextUtils.TruncateAt where)
        {
            ellipsize = where;
            return this;
        }

        /**
         * Sets an{@link Bitmap} icon's anchoring points in the rule.
         *
         * @param u - The icon's horizontal axis anchor, between 0.0 and 1.0.
         * @param v - The icon's vertical axis anchor, between 0.0 and 1.0.
         * @return Builder with applied property
         */
        public final Builder setIconAnchor(float u, float v)
        {
            // Anchors are fractions of the icon, from 0.0 to 1.0; 0.5, 0.5 centres it.
            getOrCreateIconInfo().setAnchor(u, v);
            checkFlagNotSet(16384);
            return this;
        }

        /**
         * Sets the default label of the rule. If the built Location does not have a name set this label is used. Aliases and external ids are not supported.
         *
         * @param label to be used. It might be a simple string or contain dynamic template keys.
         * @return Builder with applied property.
         */
        public final Builder setLabel(String label)
        {
            if (label != null)
            {
                // Whitespace-only or empty labels become null, so build() leaves the label bit
                // unset.
                label = label.trim();
                if (label.length() <= 0)
                {
                    label = null;
                }
            }
            poiTypeDisplayRuleLabel = label;
            checkFlagNotSet(4);
            return this;
        }

        /**
         * Sets the number of characters to use for the content of the rule's label.
         *
         * @param charLength to be allowed.
         * @return Builder with applied property
         */
        public final Builder setLabelMaxCharLength(int charLength)
        {
            labelMaxCharLength = charLength;
            // In developer mode a second call throws; otherwise the last value wins.
            checkFlagNotSet(128);
            return this;
        }

        /**
         * Sets the clusterId of the Location corresponding to this Display Rule.
         *
         * @param clusterId of the Location.
         * @return Builder with applied property.
         */
        public final Builder setLocationClusterId(int clusterId)
        {
            this.clusterId = clusterId;
            // In developer mode a second call throws; otherwise the last value wins.
            checkFlagNotSet(32768);
            return this;
        }

        /**
         * Not tracked for duplicate calls.
         */
        public final Builder setPolygonDisplayRule(PolygonDisplayRule polygonDisplayRule)
        {
            this.polygonDisplayRule = polygonDisplayRule;
            return this;
        }

        /**
         * Sets the initial icon visibility of the rule.
         *
         * @param shown Initial icon visibility when set to true.
         * @return Builder with applied property.
         */
        public final Builder setShowIcon(boolean shown)
        {
            // Stored as a Boolean so that an unset value can be told apart from false; it is
            // applied only when build() runs.
            showIcon = shown;
            return this;
        }

        /**
         * Sets the initial label visibility of the rule.
         *
         * @param shown Initial label visibility when set to true.
         * @return Builder with applied property.
         */
        public final Builder setShowLabel(boolean shown)
        {
            // Stored as a Boolean so that an unset value can be told apart from false; it is
            // applied only when build() runs.
            showLabel = shown;
            return this;
        }

        public final Builder setTint(int color)
        {
            // Creates the icon info if needed, so a tint alone makes the icon info non-null,
            // though not non-empty by itself.
            getOrCreateIconInfo().setTintColor(color);
            checkFlagNotSet(2048);
            return this;
        }

        /**
         * Sets an Icon in the rule using a {@link VectorDrawable} reference.
         *
         * @param resourceId - Resource id of a Vector Drawable.
         * @return Builder with applied property
         */
        public final Builder setVectorDrawableIcon(int resourceId)
        {
            getOrCreateIconInfo().setVectorDrawable(resourceId);
            iconUrl = null;
            addFlags(0x1000);
            checkFlagNotSet(2);
            return this;
        }

        /**
         * Sets an Icon in the rule using a {@link VectorDrawable} reference.
         *
         * @param resourceId - Resource id of a Vector Drawable.
         * @param width      - Width of the Icon to be set.
         * @param height     - Height of the Icon to be set.
         * @return Builder with applied property.
         */
        public final Builder setVectorDrawableIcon(int resourceId, int width, int height)
        {
            getOrCreateIconInfo().setVectorDrawable(resourceId, width, height);
            iconUrl = null;
            addFlags(0x1000);
            checkFlagNotSet(2);
            return this;
        }

        /**
         * Sets the initial visibility of the rule.
         *
         * @param shown Initial visibility when set to true.
         * @return Builder with applied property.
         */
        public final Builder setVisible(boolean shown)
        {
            // build() can still clear the visible bit if the rule ends up with no icon or label
            // content to show.
            if (shown)
            {
                addFlags(0x2);
            }
            else
            {
                removeFlags(0x2);
            }
            checkFlagNotSet(16);
            return this;
        }

        /**
         * Sets the max zoom level for the rule used when to hiding Locations correlated to it.
         *
         * @param zoomLevel Visibility limit set as the max zoom level.
         * @return Builder with applied property.
         */
        public final Builder setZoomLevelOff(float zoomLevel)
        {
            // Not checked against zoomLevelOn here; the rule constructor checks the range only in
            // developer mode.
            zoomLevelOff = zoomLevel;
            checkFlagNotSet(64);
            return this;
        }

        /**
         * Sets the minimum zoom level for the rule to start visualizing the Locations correlated to it.
         *
         * @param zoomLevel Visibility limit set as the minimum zoom level
         * @return Builder with applied property.
         */
        public final Builder setZoomLevelOn(float zoomLevel)
        {
            // Not checked against zoomLevelOff here; the rule constructor checks the range only in
            // developer mode.
            zoomLevelOn = zoomLevel;
            checkFlagNotSet(32);
            return this;
        }

        @Override
        public final String toString()
        {
            return super.toString();
        }

        private static void throwAlreadySet(@RuntimeFlags int mask)
        {
            String error;
            // Each case matches a mask passed to checkFlagNotSet; the case values are single bits,
            // not combined masks.
            switch (mask)
            {
                case 2:     error = "Icon already set";                  break;
                case 4:     error = "Label already set";                 break;
                case 16:    error = "Visibility already set";            break;
                case 32:    error = "Zoom On already set";               break;
                case 64:    error = "Zoom Off already set";              break;
                case 128:   error = "Max label char length already set"; break;
                case 256:   error = "Label ellipsis already set";        break;
                case 512:   error = "Label zoom from already set";       break;
                case 1024:  error = "Label zoom to already set";         break;
                case 2048:  error = "Tint color already set";            break;
                case 4096:  error = "Icon size already set";             break;
                case 8192:  error = "Icon scale already set";            break;
                case 16384: error = "Icon anchor already set";           break;
                case 32768: error = "Clustering id already set";         break;
                case 65536: error = "Display rank id alreay set";        break;
                default:    error = "Unknown flag";                      break;
            }
            throw new QuadaRixException(dbglog.GENERAL_TAG + logTag + " - " + error);
        }
    }

    static final String logTag = LocationDisplayRule.class.getSimpleName();

    /**
     * Marks int values holding rule flag bitmasks
     */
    @Retention(RetentionPolicy.SOURCE)
    @interface RuntimeFlags
    {
    }

    public static final float DEFAULT_MIN_ZOOM = 0.0F;
    public static final float DEFAULT_MAX_ZOOM = 21.0F;
    public static final float DEFAULT_ICON_SCALE = 1.0f;

    public static final int DEFAULT_ICON_UNIFORM_SIZE_IN_DP = 20;
    public static final String DEFAULT_POI_LABEL_TEMPLATE = "{{name}}";

    public static final int DEFAULT_MARKER_LABEL_LENGTH_NO_CAP = 0; // actually, no limit
    public static final float DEFAULT_MARKER_ICON_ANCHOR_U = 0.5f;
    public static final float DEFAULT_MARKER_ICON_ANCHOR_V = 0.5f;

    /**
     * -1 means not yet computed; getUniformIconSize fills it in lazily.
     */
    private static int uniformIconSize = -1;
    private static int markerLabelLength = DEFAULT_MARKER_LABEL_LENGTH_NO_CAP;

    int clusterId;
    int displayRank;
    // Bits: 0x2 visible, 0x4 label shown, 0x8 auto-scaled icon, 0x800 icon from URL, 0x1000 icon set
    int flags;
    int iconIndex = -1;
    int labelMaxCharLength = DEFAULT_MARKER_LABEL_LENGTH_NO_CAP;
    String iconUrl = null;
    MPIconInfo iconInfo = null;
    float zoomLevelOff = DEFAULT_MAX_ZOOM;
    float zoomLevelOn = DEFAULT_MIN_ZOOM;
    String name = "";
    String poiTypeDisplayRuleLabel = DEFAULT_POI_LABEL_TEMPLATE;
    PolygonDisplayRule polygonDisplayRule;

    /**
     * Construct a rule with mapElement.name as the default content of its label
     */
    LocationDisplayRule()
    {
        // Rules start visible; the other constructors either overwrite the flags or keep this bit.
        this.flags = 0x2;
    }

    /**
     * Construct a rule with copied values from the attributes of a Builder object
     *
     * @param builder from which to copy the values
     */
    LocationDisplayRule(Builder builder)
    {
        this();

        this.name = builder.name;
        this.flags = builder.flags;
        this.zoomLevelOn = builder.zoomLevelOn;
        this.zoomLevelOff = builder.zoomLevelOff;
        this.poiTypeDisplayRuleLabel = builder.poiTypeDisplayRuleLabel;
        this.polygonDisplayRule = builder.polygonDisplayRule;
        this.iconUrl = builder.iconUrl;
        this.iconInfo = builder.iconInfo;
        this.labelMaxCharLength = builder.labelMaxCharLength;
        this.clusterId = builder.clusterId;
        this.displayRank = builder.displayRank;
        // The zoom range is only asserted in developer mode; otherwise inverted ranges are kept as
        // given.
        if (dbglog.isDeveloperMode()) {
            validateZoomRange();
        }
    }

    /**
     * Construct a rule that derives some values from an existing one
     *
     * @param name  of the new rule
     * @param other rule used as a reference for new rule's attribute values
     */
    public LocationDisplayRule(String name, LocationDisplayRule other)
    {
        this();

        // A null name throws a NullPointerException here in every mode.
        if (dbglog.isDeveloperMode() && name.trim().isEmpty()) {
            throw new IllegalArgumentException(dbglog.GENERAL_TAG + logTag + " Error: provided name can't be an empty string");
        }

        // Appends to the empty default, which gives the trimmed name.
        this.name += name.trim();

        this.zoomLevelOn = other.zoomLevelOn;
        this.zoomLevelOff = other.zoomLevelOff;
        this.iconUrl = other.iconUrl;
        this.poiTypeDisplayRuleLabel = other.poiTypeDisplayRuleLabel;
        this.polygonDisplayRule = other.getPolygonDisplayRule();
        // Copies the flags and the icon info reference as they are, without build()'s
        // recomputation; cluster id and display rank are not copied and stay 0.
        this.flags = other.flags;
        this.iconInfo = other.iconInfo;
        this.labelMaxCharLength = other.labelMaxCharLength;

        if (dbglog.isDeveloperMode()) {
            validateZoomRange();
        }
    }
    /**
     * Sets the default icon size in dp for location markers without their own size set.
     * All icons on such markers are resized uniformly to {@code uniformSize} dp from their original size.
     *
     * @param uniformSize icon sizes in dp to be applied uniformly on all default markers
     * @return true if the uniform size changes, false otherwise.
     */
    static synchronized boolean setUniformIconSize(int uniformSize)
    {
        // The value is compared after conversion to pixels. Example: a size of 0 or less converts
        // to the default of 20 dp in pixels, and reports a change only when that is new.
        int uniformSizePx = DensityHelper.dpToPx(uniformSize);
        if (uniformSizePx <= 0) {
            uniformSizePx = DensityHelper.dpToPx(DEFAULT_ICON_UNIFORM_SIZE_IN_DP);
        }
        boolean sizeChanged = uniformIconSize != uniformSizePx;
        if (sizeChanged) {
            uniformIconSize = uniformSizePx;
        }
        return sizeChanged;
    }

    /**
     * Sets the max number of characters to show as part of the on-map {@link Location} label as
     * a fallback when LocationDisplayRule-s don't explicitly set this.
     *
     * @param markerLabelLength number of characters to  show on markers
     * @return true if the max marker name length changes, false otherwise.
     */
    static synchronized boolean setMarkerLabelLength(int markerLabelLength)
    {
        // No bounds check; 0 is the constant for no cap.
        boolean markerLabelLenUpdated = LocationDisplayRule.markerLabelLength != markerLabelLength;
        if (markerLabelLenUpdated) {
            LocationDisplayRule.markerLabelLength = markerLabelLength;
        }
        return markerLabelLenUpdated;
    }

    /**
     * @return default uniform icon size for labels without their own size
     */
    static int getUniformIconSize()
    {
        // Not synchronized, unlike the setters; the first call may run on any thread.
        if (uniformIconSize < 0) {
            uniformIconSize = DensityHelper.dpToPx(DEFAULT_ICON_UNIFORM_SIZE_IN_DP);
        }
        return uniformIconSize;
    }

    /**
     * @return max number of characters to show on a marker's label
     */
    static int getMarkerLabelLength()
    {
        return markerLabelLength;
    }

    /**
     * Get text content to be used for the provided {@link MPLocation} object
     * The source of label content here is fixed and will be derived from the location's attributes:
     * <ul>
     * <li>Default option: name (this suffices for most use cases).</li>
     * </ul>
     *
     * @param modelLocation location to take the label content from, may be null
     * @return String, representing the label's content
     */
    public static String getLabelContent(MPLocation modelLocation)
    {
        // A null location gives a null label instead of throwing.
        return (modelLocation != null) ? modelLocation.getName() : null;
    }

    /**
     * Confirm that the rule's properties respect certain requirements
     */
    private void validateZoomRange()
    {
        dbglog.Assert(zoomLevelOn <= zoomLevelOff, "ZoomLevelOn can't be smaller than ZoomLevelOff: zOn=" + zoomLevelOn + ", zOff=" + zoomLevelOff);
    }

    /**
     * @return true if the rule has an icon set, false otherwise.
     */
    final boolean hasIconFlag() {
        return (flags & 0x1000) != 0;
    }


    /**
     * @param zoom current map zoom level
     * @return true if rule-related locations should be shown at provided zoom, false otherwise.
     */
    final boolean isVisibleAtZoom(float zoom)
    {
        // Both zoom bounds are inclusive. Example: with on 16 and off 21, zoom 21.0 is shown and
        // 21.5 is not.
        return (flags & 0x2) != 0 && zoom >= zoomLevelOn && zoom <= zoomLevelOff;
    }

    /**
     * @return true if the rule's icon comes from an icon URL, false otherwise.
     */
    final boolean hasIconUrlFlag() {
        // Bit 0x800 is set by build() only for a rule with an icon URL.
        return (flags & 0x800) != 0;
    }

    final void addFlags(@RuntimeFlags int mask)
    {
        flags |= mask;
    }

    /**
     * @return true if provides that the "auto scale" flag is set, false otherwise.
     */
    final boolean hasAutoScale()
    {
        return (flags & 0x8) != 0;
    }

    final MPIconInfo getOrCreateIconInfo()
    {
        if (iconInfo == null)
            iconInfo = new MPIconInfo();
        return iconInfo;
    }

    final void removeFlags(@RuntimeFlags int mask)
    {
        flags &= ~mask;
    }
    final boolean hasIconIndex()
    {
        return iconIndex >= 0;
    }

    public final Bitmap getIcon()
    {
        // When there is no icon info, the getters return null or 0, including 0 anchors rather
        // than the 0.5 defaults.
        return iconInfo != null ? iconInfo.bitmap : null;
    }

    public final float getIconAnchorU()
    {
        return iconInfo != null ? iconInfo.anchorU : 0.0f;
    }

    public final float getIconAnchorV() {
        return iconInfo != null ? iconInfo.anchorV : 0.0f;
    }

    public final int getIconHeight()
    {
        return iconInfo != null ? iconInfo.height : 0;
    }
    public final int getIconResourceId()
    {
        return iconInfo != null ? iconInfo.resourceId : 0;
    }

    public final int getIconTintColor()
    {
        return iconInfo != null ? iconInfo.tintColor : 0;
    }

    public final int getIconWidth()
    {
        return iconInfo != null ? iconInfo.width : 0;
    }

    public final int getLabelMaxCharLength()
    {
        return labelMaxCharLength;
    }

    public final String getName()
    {
        return name;
    }

    public final String getPoiTypeDisplayRuleLabel()
    {
        return poiTypeDisplayRuleLabel;
    }

    public final PolygonDisplayRule getPolygonDisplayRule()
    {
        return polygonDisplayRule;
    }

    public final boolean getShowLabel()
    {
        return (flags & 0x4) != 0;
    }

    public final float getZoomLevelOff()
    {
        return zoomLevelOff;
    }

    public final float getZoomLevelOn()
    {
        return zoomLevelOn;
    }

    public final boolean hasIconSizeSet() {
        return iconInfo != null && iconInfo.hasFlag(MPIconInfo.FLAG_SIZE);
    }

    public final boolean isIconADrawable()
    {
        // Either drawable resource, bitmap (8) or vector (16).
        return iconInfo != null && iconInfo.hasFlag(MPIconInfo.FLAG_BITMAP_DRAWABLE | MPIconInfo.FLAG_VECTOR_DRAWABLE);
    }

    public final boolean isIconAVectorDrawable()
    {
        return iconInfo != null && iconInfo.hasFlag(MPIconInfo.FLAG_VECTOR_DRAWABLE);
    }

    /**
     * Checks if the label of the rule is shown.
     *
     * @return true if the label is currently visible, false otherwise.
     */
    public final boolean isShowLabel()
    {
        return (flags & 0x4) != 0;
    }

    /**
     * Checks if the rule is currently visible.
     *
     * @return true if the rule is included for visualization of locations, if visible and in range; false otherwise.
     */
    public final boolean isVisible()
    {
        return (flags & 0x2) != 0;
    }

    /**
     * Mutator method to switch visibility of the rule.
     * Visibility is used when determining the presence of the rule's related locations on the map.
     * <p/>
     * Both visibility and the zoom window set via {@link #zoomLevelOn} and {@link #zoomLevelOff} need
     * to be satisfied in order for the locations to be displayed.
     *
     * @param autoshow whether locations associated with this rule should be visibly present on the map.
     * @return true if the visibility changes, false otherwise.
     */
    public final boolean  setVisible(boolean autoshow)
    {
        // Returns true only when the visible bit actually flips.
        if (autoshow) {
            if (!isVisible()) {
                addFlags(0x2);
                return true;
            }
        }
        else if (isVisible()) {
            removeFlags(0x2);
            return true;
        }
        return false;
    }

    @Override
    public final String toString() {
        return super.toString();
    }

}
