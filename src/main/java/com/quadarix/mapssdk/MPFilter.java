package com.quadarix.mapssdk;

/**
 * Narrows a location search: to an extent, a floor, a number of results, and whether locations
 * that are not searchable count. An empty filter narrows nothing.
 */
public class MPFilter {

    MapExtend mapExtend;
    /**
     * Null means any floor; the builder boxes the int it is given.
     */
    Integer floorIndex;
    boolean ignoreLocationSearchableStatus;
    /**
     * No limit unless set; Integer.MAX_VALUE stands for all results.
     */
    int take = Integer.MAX_VALUE;

    public MPFilter() {
    }

    public static class Builder {

        private final MPFilter filter = new MPFilter();

        public Builder setMapExtend(MapExtend mapExtend) {
            filter.mapExtend = mapExtend;
            return this;
        }

        public Builder setFloorIndex(int floorIndex) {
            filter.floorIndex = floorIndex;
            return this;
        }

        public Builder setIgnoreLocationSearchableStatus(boolean ignore) {
            filter.ignoreLocationSearchableStatus = ignore;
            return this;
        }

        public Builder setTake(int take) {
            filter.take = take;
            return this;
        }

        public MPFilter build() {
            // A copy, so later builder calls don't change a filter already built.
            MPFilter built = new MPFilter();
            built.mapExtend = filter.mapExtend;
            built.floorIndex = filter.floorIndex;
            built.ignoreLocationSearchableStatus = filter.ignoreLocationSearchableStatus;
            built.take = filter.take;
            return built;
        }
    }
}
