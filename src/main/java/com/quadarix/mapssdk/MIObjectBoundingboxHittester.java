package com.quadarix.mapssdk;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps objects by bounding box and finds those whose box overlaps a rectangle. CppProxy is its
 * Java implementation.
 */
abstract class MIObjectBoundingboxHittester
{
    /**
     * Boxes are kept in insertion order; an id added twice is kept twice and reported once for
     * each box.
     */
    abstract void addObjectWithBoundingBox(double maxLat, double maxLon, double minLat, double minLon, int id);

    /**
     * The ids of the objects whose box overlaps the rectangle (edges and corners included), in the
     * order they were added.
     */
    abstract List<String> objectsOverlappingRect(double maxLat, double maxLon, double minLat, double minLon);

    static final class CppProxy extends MIObjectBoundingboxHittester
    {
        private final List<double[]> boxes = new ArrayList<>();
        private final List<Integer> ids = new ArrayList<>();

        static MIObjectBoundingboxHittester create()
        {
            return new CppProxy();
        }

        @Override
        void addObjectWithBoundingBox(double maxLat, double maxLon, double minLat, double minLon, int id)
        {
            // Stored as {maxLat, maxLon, minLat, minLon}; the overlap test indexes into this
            // order.
            boxes.add(new double[]{maxLat, maxLon, minLat, minLon});
            ids.add(id);
        }

        @Override
        List<String> objectsOverlappingRect(double maxLat, double maxLon, double minLat, double minLon)
        {
            List<String> result = new ArrayList<>();
            for (int i = 0; i < boxes.size(); i++) {
                double[] box = boxes.get(i);
                // The box's south edge at or below the rectangle's north and its north at or above
                // the south, likewise for longitude; touching edges count.
                if (box[2] <= maxLat && box[0] >= minLat && box[3] <= maxLon && box[1] >= minLon) {
                    // Ids come back as decimal strings, e.g. 42 as "42".
                    result.add(String.valueOf(ids.get(i)));
                }
            }
            return result;
        }
    }
}
