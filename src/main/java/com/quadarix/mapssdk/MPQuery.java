package com.quadarix.mapssdk;

import android.text.TextUtils;

import com.google.android.gms.maps.model.LatLng;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

//@cond INTERNAL

/**
 * The class that defines the query that can be performed
 * on QuadaRix cloud and server.
 */
public class MPQuery {

    /**
     * The tag used to identify log messages
     */
    static final String logTag = "MPQuery";

    /**
     * The internal query object with the parameters of the query.
     */
    MIQuery query;

    /**
     * The text to be searched in the query
     */
    String queryText;

    /**
     * The point from where the search can conduct the search.
     */
    Point nearPoint;

    /**
     * Query properties to use for queries
     */
    List<String> queryProperties;

    /**
     * Constructor for building the instance using the passed builder.
     */
    MPQuery(Builder builder)
    {
        // The internal query gets "" for empty text and name plus externalId when no properties
        // were given, while the public fields keep the builder's raw values.
        String text = !TextUtils.isEmpty(builder.queryText)
                    ? builder.queryText
                    : "";
        ArrayList<String> queryProperties =
                        (builder.queryProperties != null)
                        ? new ArrayList<>(builder.queryProperties)
                        : new ArrayList<>(Arrays.asList("name", "externalId"));
        MICoordinate nearCoord = (builder.nearPoint != null)
                                ? builder.nearPoint.getMICoordinate()
                                : new MICoordinate(0.0, 0.0);
        ArrayList<MIOrdering> ordering = new ArrayList<>(0);

        queryText = builder.queryText;
        nearPoint = builder.nearPoint;
        this.queryProperties = builder.queryProperties;

        this.query = new MIQuery(queryProperties, text, nearCoord, ordering);
    }

    /**
     * Constructor for allocating an empty MPQuery. Clients should not
     * make their own instances of this object.
     */
    MPQuery()
    {
        List<String> queryProperties = new ArrayList<>(0);
        String text = "";
        MICoordinate nearCoord = new MICoordinate(0.0, 0.0);
        ArrayList<MIOrdering> ordering = new ArrayList<>(0);

        this.query = new MIQuery(queryProperties, text, nearCoord, ordering);
    }

    public void setQuery(String query)
    {
        queryText = query;
        String text = query != null ? LabelPatterns.normalizeSearchText(query) : "";
        this.query = new MIQuery(this.query.properties, text, this.query.near, this.query.orderings);
    }

    /**
     * This class is a builder for the MPQuery class.
     */
    public static class Builder
    {

        /**
         * The text to be searched in the query.
         */
        String queryText;

        /**
         * The point from where the search can conduct the search.
         */
        Point nearPoint;

        /**
         * List of properties to be use in the query, for instance name, externalId.
         * If not given default properties will be used; name and externalId.
         */
        List<String> queryProperties;

        /**
         * Set the point to do the near search.
         *
         * @param near Point object for performing near query, optional
         * @return The builder with the point
         */
        public Builder setNear(Point near)
        {
            if(near != null){
                nearPoint = new Point(near.getLat(), near.getLng());
            }else{
                nearPoint = null;
            }
            return this;
        }

        /**
         * Set the latitude and longitude to do the near search.
         *
         * @param lat latitude coordinate.
         * @param lng longitude coordinate.
         * @return The builder with the point
         */
        public Builder setNear(double lat, double lng)
        {
            nearPoint = new Point(lat, lng);
            return this;
        }

        /**
         * Set the latitude and longitude to do the near search.
         *
         * @param near LatLng object for performing near query, optional
         * @return The builder with the point
         */
        public Builder setNear(LatLng near)
        {
            nearPoint = (near != null)
                        ? new Point(near)
                        : null;
            return this;
        }

        /**
         * The text to be searched in the query.
         *
         * @param queryText The text used for searching a location
         * @return The builder with the query text
         */
        public Builder setQuery(String queryText)
        {
            // The text is lower-cased with the ROOT locale and separators become spaces. Runs of
            // whitespace collapse to one space, so "  A-B  " becomes "a b" if '-' is in the
            // separator pattern.
            this.queryText = (queryText != null)
                    ? LabelPatterns.normalizeSearchText(queryText)
                    : null;
            return this;
        }

        /**
         * Set list of properties to be use in the query, for instance name, externalId.
         * If not given default properties will be used; name and externalId.
         *
         * @param properties List of string with property names to be considered in the search, any that are not valid names are ignored, optional
         * @return The builder with the query properties
         */
        public Builder setQueryProperties(List<String> properties)
        {
            // The caller's list is changed in place: "roomId" becomes "externalId" and every entry
            // is lower-cased. The same list object is then kept.
            if(properties != null) {
                Collections.replaceAll(properties, "roomId", "externalId");

                final int propLen = properties.size();
                for (int i = 0; i < propLen; ++i) {
                    // Lower-cased with the ROOT locale, like the query text, so that no device
                    // locale changes the letters of a property name.
                    properties.set(i, properties.get(i).toLowerCase(Locale.ROOT));
                }
            }

            queryProperties = properties;
            return this;
        }

        /**
         * Add a single property to be use in the query, for instance name, externalId.
         *
         * @param queryProperty The query property to add to the list of query properties
         * @return The builder with the query properties
         */
        public Builder addQueryProperty(String queryProperty)
        {
            if(queryProperty != null) {
                // The match is exact and case-sensitive, so only "roomId" is mapped to
                // "externalId".
                if(queryProperty.equals("roomId")){
                    queryProperty = "externalId";
                }

                if (queryProperties == null) {
                    queryProperties = new ArrayList<>(4);
                }
                queryProperties.add(queryProperty.toLowerCase(Locale.ROOT));
            }
            return this;
        }

        /**
         * Build and allocate the query to use for the query.
         *
         * @return The query ready to be used
         */
        public MPQuery build()
        {
            return new MPQuery(this);
        }
    }
}
//@endcond
