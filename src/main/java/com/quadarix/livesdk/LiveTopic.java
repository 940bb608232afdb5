package com.quadarix.livesdk;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Objects;

/**
 * Represents a topic for a location based update, where location can be setup in a
 * Venue > Building > Floor > Room hierarchical structure where every level can be referenced
 * or where locations on the same level can be grouped together using wildcards.
 */
public class LiveTopic {

    /**
     * Instantiation only for internal use.
     */
    LiveTopic() {
    }

    /**
     * Creates a topic from its slash separated string form.
     */
    LiveTopic(String topic) {
        // Parts map by position to dataset, venue, building, floor, room, location and domain
        // type; parts past the seventh are ignored, missing ones stay null.
        String[] splittedTopic = TextUtils.split(topic, "/");
        int i = 0;
        for (String topicPart: splittedTopic) {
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

    private String dataset;
    private String venue;
    private String building;
    private String floor;
    private String room;
    private String location;
    private String domainType;

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean equals(Object obj) {
        if (this == obj) return true;
        if (obj == null) return false;

        // Comparing with a criteria uses wildcard matching, so equals is not symmetric with
        // LiveTopicCriteria.equals.
        if (obj instanceof LiveTopicCriteria) {
            return this.matchesCriteria((LiveTopicCriteria) obj);
        }

        if (obj instanceof LiveTopic) {
            LiveTopic candidate = (LiveTopic) obj;
            return TextUtils.equals(candidate.dataset, this.dataset)
                    && TextUtils.equals(candidate.venue, this.venue)
                    && TextUtils.equals(candidate.building, this.building)
                    && TextUtils.equals(candidate.floor, this.floor)
                    && TextUtils.equals(candidate.room, this.room)
                    && TextUtils.equals(candidate.location, this.location)
                    && TextUtils.equals(candidate.domainType, this.domainType);
        }

        return false;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public int hashCode() {
        return Objects.hash(dataset, venue, building, floor, room, location, domainType);
    }

    /**
     * Get building component.
     * @return the building component.
     */
    public String getBuilding() {
        return this.building;
    }

    /**
     * Get dataset component.
     * @return the dataset component.
     */
    public String getDataset() {
        return this.dataset;
    }

    /**
     * Get domain type component.
     * @return the domain type component.
     */
    public String getDomainType() {
        return this.domainType;
    }

    /**
     * Get floor component.
     * @return the floor component.
     */
    public String getFloor() {
        return this.floor;
    }

    /**
     * Get location component.
     * @return the location component.
     */
    public String getLocation() {
        return this.location;
    }

    /**
     * Get room component.
     * @return the room component.
     */
    public String getRoom() {
        return this.room;
    }

    /**
     * Get venue component.
     * @return the venue component.
     */
    public String getVenue() {
        return this.venue;
    }

    /**
     * Check whether this topic matches the specified topicCriteria
     * @param topicCriteria - the topic criteria to compare with
     * @return indication whether this topic matches the specified topicCriteria
     */
    public boolean matchesCriteria(LiveTopicCriteria topicCriteria) {
        return LiveTopicUtils.isMatchingCriteria(topicCriteria, this);
    }

    /**
     * Set building component.
     * @param building
     */
    protected void setBuilding(String building) {
        this.building = building;
    }

    /**
     * Set dataset component.
     * @param dataset
     */
    protected void setDataset(String dataset) {
        this.dataset = dataset;
    }

    /**
     * Set domain type component.
     * @param domainType
     */
    protected void setDomainType(String domainType) {
        this.domainType = domainType;
    }

    /**
     * Set floor component.
     * @param floor
     */
    protected void setFloor(String floor) {
        this.floor = floor;
    }

    /**
     * Set location component.
     * @param location
     */
    protected void setLocation(String location) {
        this.location = location;
    }

    /**
     * Set room component.
     * @param room
     */
    protected void setRoom(String room) {
        this.room = room;
    }

    /**
     * Set venue component.
     * @param venue
     */
    protected void setVenue(String venue) {
        this.venue = venue;
    }

    /**
     * Generate topic string representation
     * @return the generated topic string
     */
    public String topicString() {
        // Null parts after the dataset become "_", so the string always has seven parts, e.g.
        // "d/v/_/_/_/_/_".
        ArrayList<String> parts = new ArrayList<>(8);
        parts.add(this.dataset);
        parts.add(this.venue != null ? this.venue : "_");
        parts.add(this.building != null ? this.building : "_");
        parts.add(this.floor != null ? this.floor : "_");
        parts.add(this.room != null ? this.room : "_");
        parts.add(this.location != null ? this.location : "_");
        parts.add(this.domainType != null ? this.domainType : "_");

        return TextUtils.join("/", parts);
    }
}
