/*
 * Receives pages of tag beacons from a TagsRequest and hands each page, as one update, to every
 * listener of the owning TagStream.
 */
package com.valrorio.meridian.tags;

import com.valrorio.meridian.requests.MeridianRequest;

import java.util.Iterator;
import java.util.List;

class TagBeaconPageListener implements MeridianRequest.PageListener {
    final TagStream tagStream;

    TagBeaconPageListener(TagStream tagStream) {
        this.tagStream = tagStream;
    }

    @Override
    public void onResponse(Object response) {
        List<TagBeacon> pageBeacons = (List<TagBeacon>) response;
        // Only the first beacon is checked: a page goes out only when it is non-empty and that
        // beacon has a location with a point.
        if (pageBeacons.size() > 0 && pageBeacons.get(0).getLocation() != null
                && pageBeacons.get(0).getLocation().getPoint() != null) {
            for (Iterator<TagStream.Listener> iterator = tagStream.listeners.iterator(); iterator.hasNext(); ) {
                TagStream.Listener listener = iterator.next();
                listener.onTagsUpdated(pageBeacons);
            }
        }
    }

    @Override
    public void onComplete() {
    }
}
