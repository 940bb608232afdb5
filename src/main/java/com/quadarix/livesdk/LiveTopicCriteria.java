/*
 * Builds and parses topic criteria: topics whose parts may be the single-level wildcard "+" or end
 * in a multi-level wildcard. A criteria comes either from a slash separated string or from
 * getBuilder. The builder's staged interfaces allow the parts only in hierarchy order. build()
 * writes the builder's working copy out with topicString() and parses that string again through
 * the string constructor. topicString() drops unset parts and folds a trailing run of "+" parts
 * into one "#", while wildcard matching is left to LiveTopicUtils.
 */
package com.quadarix.livesdk;

import android.text.TextUtils;

import java.util.ArrayList;

/**
 * Defines a topic used as a Criteria for which topics to match a location based update.
 */

public class LiveTopicCriteria extends LiveTopic {

    /**
     * Instantiation only allowed for internal use.
     */
    LiveTopicCriteria() {
    }

    /**
     * Creates a criteria from its slash separated string form; parsing stops at a multi-level wildcard.
     */
    LiveTopicCriteria(String topic) {
        String[] splittedTopic = TextUtils.split(topic, "/");
        int i = 0;
        for (String topicPart: splittedTopic) {
            // Once a part tests as a multi-level wildcard, it and every later part are left unread
            // and fill no level; only the flag records it.
            if (LiveTopicUtils.topicPartIsMultiLevelWildCard(topicPart)) {
                this.multiLevelWildcard = true;
                break;
            }

            // i counts only the parts read before any wildcard, so the n-th part fills the n-th
            // level; parts past the seventh fall through the switch and are ignored.
            switch (i++) {
                case 0:
                    setDataset(topicPart);
                    break;
                case 1:
                    setVenue(topicPart);
                    break;
                case 2:
                    setBuilding(topicPart);
                    break;
                case 3:
                    setFloor(topicPart);
                    break;
                case 4:
                    setRoom(topicPart);
                    break;
                case 5:
                    setLocation(topicPart);
                    break;
                case 6:
                    setDomainType(topicPart);
                    break;
            }
        }
    }

    /**
     * Define the fluent Builder interfaces.
     */
    public interface BuilderBuild {
        LiveTopicCriteria build();
    }
    public interface BuilderDomain {
        BuilderBuild anyDomainType();
        BuilderBuild setDomainType(String domainType);
    }
    public interface BuilderLocation {
        BuilderDomain anyLocation();
        BuilderBuild setMultiLevelWildcard();
        BuilderDomain setLocationId(String locationId);
    }
    public interface BuilderRoom {
        BuilderLocation anyRoom();
        BuilderBuild setMultiLevelWildcard();
        BuilderLocation setRoomId(String roomId);
    }
    public interface BuilderFloor {
        BuilderRoom anyFloor();
        BuilderBuild setMultiLevelWildcard();
        BuilderRoom setFloorId(String floorId);
    }
    public interface BuilderBuilding {
        BuilderFloor anyBuilding();
        BuilderBuild setMultiLevelWildcard();
        BuilderFloor setBuildingId(String buildingId);
    }

    /**
     * The chain starts at BuilderVenue, and each setter returns the next level's interface, so
     * levels can only be given in the order venue, building, floor, room, location, domain type.
     * setMultiLevelWildcard ends the chain early from the venue stage through the location stage.
     */
    public interface BuilderVenue {
        BuilderBuilding anyVenue();
        BuilderBuild setMultiLevelWildcard();
        BuilderBuilding setVenueId(String venueId);
    }

    /**
     * One object plays every stage, each method returning this under a narrower interface; the
     * interfaces, not runtime checks, keep the order.
     */
    public static final class BuilderImpl implements
            BuilderBuild,
            BuilderBuilding,
            BuilderDomain,
            BuilderFloor,
            BuilderLocation,
            BuilderRoom,
            BuilderVenue {
        /**
         * Working copy filled by the stage methods; it is never handed out itself.
         */
        private LiveTopicCriteria topic;

        public BuilderImpl(String dataset) {
            this.topic = new LiveTopicCriteria();
            topic.setDataset(dataset);
        }

        @Override
        public final BuilderFloor anyBuilding() {
            // "+" stands for any value at this level; a trailing run of them is folded by
            // topicString.
            this.topic.setBuilding("+");
            return this;
        }

        @Override
        public final BuilderBuild anyDomainType() {
            this.topic.setDomainType("+");
            return this;
        }

        @Override
        public final BuilderRoom anyFloor() {
            this.topic.setFloor("+");
            return this;
        }

        @Override
        public final BuilderDomain anyLocation() {
            this.topic.setLocation("+");
            return this;
        }

        @Override
        public final BuilderLocation anyRoom() {
            this.topic.setRoom("+");
            return this;
        }

        @Override
        public final BuilderBuilding anyVenue() {
            this.topic.setVenue("+");
            return this;
        }

        @Override
        public final LiveTopicCriteria build() {
            // Re-parses the string form, so the result is a fresh criteria shaped by topicString's
            // dropping and folding. For example, dataset d, setVenueId("v"), anyBuilding,
            // anyFloor, setMultiLevelWildcard gives "d/v/+/+/#", which is folded to "d/v/#" before
            // parsing.
            return new LiveTopicCriteria(this.topic.topicString());
        }

        @Override
        public final BuilderFloor setBuildingId(String buildingId) {
            this.topic.setBuilding(buildingId);
            return this;
        }

        @Override
        public final BuilderBuild setDomainType(String domainType) {
            this.topic.setDomainType(domainType);
            return this;
        }

        @Override
        public final BuilderRoom setFloorId(String floorId) {
            this.topic.setFloor(floorId);
            return this;
        }

        @Override
        public final BuilderDomain setLocationId(String locationId) {
            this.topic.setLocation(locationId);
            return this;
        }

        @Override
        public final BuilderBuild setMultiLevelWildcard() {
            // Sets the field directly because the class has no setter for it; build carries it
            // over only as the "#" part that topicString appends.
            this.topic.multiLevelWildcard = true;
            return this;
        }

        @Override
        public final BuilderLocation setRoomId(String roomId) {
            this.topic.setRoom(roomId);
            return this;
        }

        @Override
        public final BuilderBuilding setVenueId(String venueId) {
            this.topic.setVenue(venueId);
            return this;
        }
    }

    public static BuilderVenue getBuilder(String dataset) {
        return new BuilderImpl(dataset);
    }

    /**
     * Set by the string constructor or the builder. topicString appends it as a final "#" and
     * equals compares it, while the inherited hashCode ignores it, which still gives equal
     * criteria equal hashes.
     */
    private boolean multiLevelWildcard = false;

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean equals(Object obj) {
        if (this == obj) return true;
        if (obj == null) return false;

        if (obj instanceof LiveTopicCriteria) {
            // Compares the seven parts and the multi-level wildcard flag, so "d/#" and "d", which
            // match different topics, differ.
            LiveTopicCriteria candidate = (LiveTopicCriteria) obj;
            return TextUtils.equals(candidate.getDataset(), this.getDataset())
                    && TextUtils.equals(candidate.getVenue(), this.getVenue())
                    && TextUtils.equals(candidate.getBuilding(), this.getBuilding())
                    && TextUtils.equals(candidate.getFloor(), this.getFloor())
                    && TextUtils.equals(candidate.getRoom(), this.getRoom())
                    && TextUtils.equals(candidate.getLocation(), this.getLocation())
                    && TextUtils.equals(candidate.getDomainType(), this.getDomainType())
                    && candidate.isMultiLevelWildcard() == this.multiLevelWildcard;

        }

        return false;
    }

    /**
     * Check if this topic defines a multi-level wildcard
     * @return the multiLevelWildcard indication
     */
    public boolean isMultiLevelWildcard() {
        return this.multiLevelWildcard;
    }

    /**
     * Check whether this topic criteria matches a specified topic
     * @param topic - the topic to compare with
     * @return boolean indication whether the specified topic matches this topic criteria
     */
    public boolean matchesCriteria(LiveTopic topic) {
        // Overloads rather than overrides the inherited matchesCriteria(LiveTopicCriteria). An
        // argument whose static type is LiveTopicCriteria selects the inherited method, which
        // treats the argument as the criteria and this as the topic.
        return LiveTopicUtils.isMatchingCriteria(this, topic);
    }

    /**
     * Generates topic path string representation
     * @return the generated topic string
     */
    @Override
    public String topicString() {
        ArrayList<String> parts = new ArrayList<>(8);
        parts.add(this.getDataset());
        // A null or empty part is left out instead of written as "_" as in LiveTopic, so positions
        // hold only while every earlier part is set; venue "v", building unset and floor "f" give
        // "d/v/f".
        if (this.getVenue() != null && !TextUtils.isEmpty(this.getVenue())) {
            parts.add(this.getVenue());
        }
        if (this.getBuilding() != null && !TextUtils.isEmpty(this.getBuilding())) {
            parts.add(this.getBuilding());
        }
        if (this.getFloor() != null && !TextUtils.isEmpty(this.getFloor())) {
            parts.add(this.getFloor());
        }
        if (this.getRoom() != null && !TextUtils.isEmpty(this.getRoom())) {
            parts.add(this.getRoom());
        }
        if (this.getLocation() != null && !TextUtils.isEmpty(this.getLocation())) {
            parts.add(this.getLocation());
        }
        if (this.getDomainType() != null && !TextUtils.isEmpty(this.getDomainType())) {
            parts.add(this.getDomainType());
        }
        if (this.multiLevelWildcard) {
            parts.add("#");
        }

        String topic = TextUtils.join("/", parts);
        // Replaces a trailing run of "/+" parts, with an optional "/#" after it, by a single "/#".
        // "d/+/+" and "d/+/#" both become "d/#", while "d/+/f" is kept because the "+" is not
        // last.
        topic = topic.replaceFirst("(\\/\\+)+(\\/?#?)$", "/#");

        return topic;
    }
}
