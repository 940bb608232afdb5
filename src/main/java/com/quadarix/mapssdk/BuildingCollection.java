package com.quadarix.mapssdk;

import android.text.TextUtils;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

//=============================================================================================================================
//
// BuildingCollection class
//
//
public class BuildingCollection implements MPModelBase {

  /**
   * Set to true for the length of mergeFrom.
   */
  private final AtomicBoolean updatingCollection = new AtomicBoolean();

  private HashMap<String, Building> buildingsIds;
  private HashMap<String, Building> buildingsAdminIdHash;

  static final String TAG = "BuildingCollection";

  private static final int X0 = 0;
  private static final int Y0 = 1;
  private static final int X1 = 2;
  private static final int Y1 = 3;

  final List<Building> buildings;

  private List<Building> buildingsInView;

  BuildingCollection(List<Building> buildings) {
    this.buildings = buildings;
    final int size = buildings.size();
    buildingsInView = new ArrayList<>();
    buildingsIds = new HashMap<>(size);
    buildingsAdminIdHash = new HashMap<>(size);
    rebuildIndexes();
  }

  private void setUpdating(boolean value) {
    updatingCollection.set(value);
  }

  /**
   * Turns empty aliases arrays and empty fields maps into null, so callers only need a null check.
   * Maps each building by id and by admin id afresh, where a later duplicate key overwrites an
   * earlier one. Then drops from buildingsInView any building whose id is no longer indexed.
   */
  private void rebuildIndexes() {
    HashMap<String, Building> bidIndex = buildingsIds;
    HashMap<String, Building> baidIndex = buildingsAdminIdHash;
    bidIndex.clear();
    baidIndex.clear();
    for (Building building : buildings) {
      BuildingInfo binfo = building.buildingInfo;
      String[] aliases = binfo.aliases;
      if (aliases != null && aliases.length == 0) {
        binfo.aliases = null;
      }
      HashMap<String, DataField> fields = binfo.fields;
      if (fields != null && fields.isEmpty()) {
        binfo.fields = null;
      }
      bidIndex.put(building.getId(), building);
      baidIndex.put(building.getAdministrativeId(), building);
    }
    if (!buildingsInView.isEmpty()) {
      // Walks backwards so that removing entries does not skip the ones after them.
      for (int index = buildingsInView.size(); --index >= 0; ) {
        Building building = buildingsInView.get(index);
        if (building != null && bidIndex.get(building.getId()) == null) {
          buildingsInView.remove(building);
        }
      }
    }
  }

  /**
   * Measures the squared distance from the target to every edge of every ring, in lon/lat order,
   * and returns the building with the nearest edge. Returns null for a null target or an empty
   * list.
   */
  public static Building getBuildingClosestToCameraTarget(LatLng cameraTarget, List<Building> foundBuildings) {
    Building closestBuilding = null;
    if (cameraTarget != null && foundBuildings != null && !foundBuildings.isEmpty()) {
      double pX = cameraTarget.longitude;
      double pY = cameraTarget.latitude;
      double dist;
      double currentMinimuum = Double.MAX_VALUE;
      for (Building building : foundBuildings) {
        for (double[][] rings : building.getCoordinates()) {
          int j = rings.length - 1;
          double[] currentV = rings[j];
          while (--j >= 0) {
            final double[] prevV = rings[j];
            if ((dist = FastSphericalUtils.getSquaredDistanceToLine(pX, pY, currentV[Geometry.LNG], currentV[Geometry.LAT], prevV[Geometry.LNG], prevV[Geometry.LAT])) < currentMinimuum) {
              currentMinimuum = dist;
              closestBuilding = building;
            }
            currentV = prevV;
          }
        }
      }
    }
    return closestBuilding;
  }

  /**
   * The overlap runs from the larger west edge to the smaller east edge. Their difference is the
   * width of the overlap, and a negative width or height means no overlap,
   * which gives 0. For example, overlapping lon 0..2 with 1..3 and lat 0..1 with 0..1 gives 1 × 1
   * = 1.
   */
  public static double intersectionArea(LatLngBounds mapViewWorldBounds, LatLngBounds buildingBounds) {
    double intersectionEast = Math.min(mapViewWorldBounds.northeast.longitude, buildingBounds.northeast.longitude);
    double intersectionWest = Math.max(mapViewWorldBounds.southwest.longitude, buildingBounds.southwest.longitude);
    double intersectionTop = Math.min(mapViewWorldBounds.northeast.latitude, buildingBounds.northeast.latitude);
    double intersectionBottom = Math.max(mapViewWorldBounds.southwest.latitude, buildingBounds.southwest.latitude);

    // Adjust for areas that don't have intersection
    final double width = intersectionEast - intersectionWest;
    final double height = intersectionTop - intersectionBottom;
    if (width < 0 || height < 0) {
      return 0;
    }
    // Area of intersection
    return width * height;
  }

  /**
   * Same as above, with the view given as an [X0, Y0, X1, Y1] array.
   */
  public static double intersectionArea(double[] mapViewWorldBounds, LatLngBounds buildingBounds) {
    double intersectionEast = Math.min(mapViewWorldBounds[X1], buildingBounds.northeast.longitude);
    double intersectionWest = Math.max(mapViewWorldBounds[X0], buildingBounds.southwest.longitude);
    double intersectionTop = Math.min(mapViewWorldBounds[Y1], buildingBounds.northeast.latitude);
    double intersectionBottom = Math.max(mapViewWorldBounds[Y0], buildingBounds.southwest.latitude);

    // Adjust for areas that don't have intersection
    final double width = intersectionEast - intersectionWest;
    final double height = intersectionTop - intersectionBottom;
    if (width < 0 || height < 0) {
      return 0;
    }
    // Area of intersection
    return width * height;
  }

    /**
     * Resets every building to STATUS_NO_CHANGES and leaves the other flag bits alone.
     */
    final void clearStatusFlags() {
        for (Building bld : buildings) {
            bld.flags &= ~Building.STATUS_FIELDS_MASK;
        }
    }

  /**
   * Merges the buildings of another collection into this one
   *
   * @return always true
   */
  final boolean mergeFrom(BuildingCollection newBuildingCollection) {
    setUpdating(true);
    List<Building> newBuildings = newBuildingCollection.buildings;
    int nbSize = newBuildings.size();
    HashMap<String, Building> buildingsIndex = buildingsIds;
    List<Building> seen = new ArrayList<>(nbSize);
    // Pass 1 - Update existing and add whatever we don't have yet
    for (int index = newBuildings.size(); --index >= 0;) {
      Building newBuilding = newBuildings.get(index);
      Building oldBuilding = buildingsIndex.get(newBuilding.getId());
      // Copies the new data into the existing object. Every cached derived value has to be reset
      // here, or stale floors and bounds would remain.
      if (oldBuilding != null) { /// Update ...
        oldBuilding.administrativeId = newBuilding.administrativeId;
        oldBuilding.venueId = newBuilding.venueId;
        oldBuilding.anchor = newBuilding.anchor;
        oldBuilding.buildingInfo = newBuilding.buildingInfo;
        oldBuilding.geometry = newBuilding.geometry;
        oldBuilding.floors = newBuilding.floors;
        oldBuilding.defaultFloor = newBuilding.defaultFloor;
        oldBuilding.initFloorIndex = Integer.MAX_VALUE;
        oldBuilding.mBoundingBox = null;
        oldBuilding.mpLocation = null;
        oldBuilding.mFloorList = null;
        oldBuilding.floorObjectsProcessed = false;
        oldBuilding.mFloorNames = null;
        seen.add(oldBuilding);
        oldBuilding.setStatusBits(Building.STATUS_UPDATED);
      } else {
        seen.add(newBuilding);
          newBuilding.setStatusBits(Building.STATUS_ADDED);
      }
    }
    // Pass 2 - Mark the buildings that were not in the new collection as deleted, then replace the content
      buildings.removeAll(seen);
    if (!buildings.isEmpty()) {
      for (Building bld : buildings) {
        bld.setStatusBits(Building.STATUS_DELETED);
      }
    }
    // seen was filled by iterating backwards, so the new order is the reverse of the incoming
    // list.
    buildings.clear();
    buildings.addAll(seen);
    rebuildIndexes();
    setUpdating(false);
    return true;
  }

  /**
   * Get the {@link Building} which contains the specified coordinate, if any
   *
   * @param coordinate A LatLng
   * @return The Building that the coordinate is inside or null if not found
   */
  public Building getBuilding(LatLng coordinate) {
    double y = coordinate.latitude;
    double x = coordinate.longitude;
    for (Building b : buildings) {
      double[] bbox = b.getBoundingBoxAsArray();
      double maxY = bbox[Y1];
      double maxX = bbox[X1];
      double minY = bbox[Y0];
      double minX = bbox[X0];
      if (y < maxY && y > minY && x < maxX && x > minX) {
        return b;
      }
    }
    return null;
  }

  /**
   * Get the {@link Building} with the specified administrative id, if any
   *
   * @param administrativeId The administrative id
   * @return The building with the specified administrative id or null if not found
   */
  public Building getBuildingByAdminId(String administrativeId) {
    if (!TextUtils.isEmpty(administrativeId)) {
      return buildingsAdminIdHash.get(administrativeId);
    } else {
      return null;
    }
  }

  /**
   * Get the {@link Building} with the specified id, if any
   *
   * @param buildingId The id of the Building
   * @return the Building with the specified id or null if not found
   */
  public Building getBuildingById(String buildingId) {
    // A linear scan that ignores case, unlike the id index, which is case-sensitive.
    if (buildings != null && !TextUtils.isEmpty(buildingId)) {
      for (int i = 0, m = buildings.size(); i < m; ++i) {
        Building b = buildings.get(i);
        if (b != null) {
          if (b.getId().equalsIgnoreCase(buildingId)) {
            return b;
          }
        }
      }
    }
    return null;
  }

  /**
   * Get the {@link Building} intersecting the provided {@link LatLngBounds} whose bounding box edges
   * are closest to the centre of the bounds, if any
   *
   * @param bounds The bounds to be checked
   * @return A Building or null
   */
  public Building getBuildingInBounds(LatLngBounds bounds) {
    if (buildings == null) {
      return null;
    }
    Building bld = null;
    double min_point_distance = Double.MAX_VALUE;
    double minX = bounds.southwest.longitude;
    double maxX = bounds.northeast.longitude;
    double minY = bounds.southwest.latitude;
    double maxY = bounds.northeast.latitude;
    double pX = 0.5 * (minX + maxX);
    double pY = 0.5 * (minY + maxY);
    for (Building building : buildings) {
      double[] bbox = building.getBoundingBoxAsArray();
      if (maxX < bbox[X0] || minX > bbox[X1] || maxY < bbox[Y0] || minY > bbox[Y1]) {
        continue;
      }
      double dist = FastSphericalUtils.getSquaredDistanceToLine(pX, pY, bbox[X0], bbox[Y0], bbox[X1], bbox[Y0]);
      if (dist < min_point_distance) {
        min_point_distance = dist;
        bld = building;
      }
      dist = FastSphericalUtils.getSquaredDistanceToLine(pX, pY, bbox[X1], bbox[Y0], bbox[X1], bbox[Y1]);
      if (dist < min_point_distance) {
        min_point_distance = dist;
        bld = building;
      }
      dist = FastSphericalUtils.getSquaredDistanceToLine(pX, pY, bbox[X0], bbox[Y1], bbox[X1], bbox[Y1]);
      if (dist < min_point_distance) {
        min_point_distance = dist;
        bld = building;
      }
      dist = FastSphericalUtils.getSquaredDistanceToLine(pX, pY, bbox[X0], bbox[Y0], bbox[X0], bbox[Y1]);
      if (dist < min_point_distance) {
        min_point_distance = dist;
        bld = building;
      }
    }
    return bld;
  }

  /**
   * Get a list of all the {@link Building}s contained in the current collection.
   *
   * @return A list of all the Buildings
   */
  public List<Building> getBuildings() {
    return Utils.toList(buildings);
  }

  /**
   * Get a list of all the {@link Building}s which are visible within the provided {@link LatLngBounds}.
   *
   * @param bounds LatLngBounds object
   * @return a list of all the Buildings which are visible within the provided bounds
   */
  public List<Building> getBuildingsInBounds(LatLngBounds bounds) {
    if (buildings == null) {
      return null;
    }
    Building bld = null;
    double intersect_area = 0;
    buildingsInView.clear();
    double minX = bounds.southwest.longitude;
    double maxX = bounds.northeast.longitude;
    double minY = bounds.southwest.latitude;
    double maxY = bounds.northeast.latitude;
    for (Building building : buildings) {
      double[] bbox = building.getBoundingBoxAsArray();
      if (maxX < bbox[X0] || minX > bbox[X1] || maxY < bbox[Y0] || minY > bbox[Y1]) {
        continue;
      }
      double area = BuildingCollection.intersectionArea(bbox, bounds);
      // Uses >=, so on equal areas the later building wins, and so does a zero-area touch that
      // comes after an earlier zero-area one.
      if (area >= intersect_area) {
        intersect_area = area;
        bld = building;
      }
      buildingsInView.add(building);
    }
    // Set the current building first in the list.
    int currentBuildingIndex = buildingsInView.indexOf(bld);
    // Puts the building with the largest overlap at index 0.
    if (currentBuildingIndex > 0 && buildingsInView.size() > 1) {
      Collections.swap(buildingsInView, 0, currentBuildingIndex);
    }
    return buildingsInView;
  }

  /**
   * Get the {@link Building} with the largest intersection area with the provided bounds, if any
   *
   * @param bounds LatLngBounds object
   * @return the current Building as a Building object
   */
  public Building getCurrentBuilding(LatLngBounds bounds) {
    if (buildings == null) {
      return null;
    }
    Building bld = null;
    double intersect_area = 0;
    double minX = bounds.southwest.longitude;
    double maxX = bounds.northeast.longitude;
    double minY = bounds.southwest.latitude;
    double maxY = bounds.northeast.latitude;
    for (Building building : buildings) {
      double[] bbox = building.getBoundingBoxAsArray();
      if (maxX < bbox[X0] || minX > bbox[X1] || maxY < bbox[Y0] || minY > bbox[Y1]) {
        continue;
      }
      double area = BuildingCollection.intersectionArea(bbox, bounds);
      if (area >= intersect_area) {
        intersect_area = area;
        bld = building;
      }
    }
    return bld;
  }
}
