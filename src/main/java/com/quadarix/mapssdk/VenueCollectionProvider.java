/*
 * Parses the venues data into a VenueCollection by deserializing a Gson list of Venue objects.
 */
package com.quadarix.mapssdk;

import com.google.gson.reflect.TypeToken;

import java.io.InputStream;
import java.util.ArrayList;

final class VenueCollectionProvider extends MPAsyncDataLoader<VenueCollection> {

    VenueCollectionProvider() {
        super("venues", true);
    }

    @Override
    protected VenueCollection parse(InputStream input) {
        ArrayList<Venue> venues = read(input, new TypeToken<ArrayList<Venue>>() {}.getType());
        // A null parse result stays null instead of becoming an empty collection.
        return venues != null ? new VenueCollection(venues) : null;
    }
}
