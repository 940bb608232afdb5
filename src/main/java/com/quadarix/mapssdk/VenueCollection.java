package com.quadarix.mapssdk;

import java.util.List;

/**
 * The venues of a solution.
 */
public class VenueCollection implements MPModelBase {

    final List<Venue> venues;

    VenueCollection(List<Venue> venues) {
        this.venues = venues;
    }

    public List<Venue> getVenues() {
        // Returns a copy, so callers cannot change the collection's own list.
        return Utils.copyOf(venues);
    }

    public Venue getVenueByName(String venueName) {
        // Matches ignoring case and returns the first match. Returns null when nothing matches or
        // venueName is null.
        for (Venue venue : venues) {
            if (venue.getName() != null && venue.getName().equalsIgnoreCase(venueName)) {
                return venue;
            }
        }
        return null;
    }

    /**
     * Marks every venue as unchanged, once its locations have been built.
     */
    final void clearStatusFlags() {
        for (Venue venue : venues) {
            // Clears only the status bits; the other bits of flags are kept.
            venue.flags &= ~Building.STATUS_FIELDS_MASK;
        }
    }
}
