/*
 * Groups MPLocation members under one location built from a Builder, holding the member list and a
 * linked MILocationCluster; the list accessors work on the stored list itself.
 */
package com.quadarix.mapssdk;

import java.util.List;

public class MPLocationCluster extends MPLocation {
    List<MPLocation> locations;
    MILocationCluster miLocationCluster;

    /**
     * Leaves locations null, so addLocation and removeLocation need setLocations first.
     */
    MPLocationCluster() {

    }

    /**
     * The passed list is kept as is, so later changes made by the caller show in the cluster.
     */
    MPLocationCluster(Builder builder, int index, MILocationCluster miLocCluster, List<MPLocation> locations) {
        super(builder  );
        this.locationIndex = index;
        this.miLocationCluster = miLocCluster;
        this.locations = locations;
    }


    public void addLocation(MPLocation location) {
        this.locations.add(location);
    }

    public List<MPLocation> getLocations() {
        return this.locations;
    }

    public MILocationCluster getMiLocationCluster() {
            return miLocationCluster;
    }

    public void removeLocation(MPLocation location) {
        this.locations.remove(location);
    }

    public void setLocations(List<MPLocation> locations) {
        this.locations = locations;
    }

    public void setMiLocationCluster(MILocationCluster miLocationCluster) {
        this.miLocationCluster = miLocationCluster;
    }
}
