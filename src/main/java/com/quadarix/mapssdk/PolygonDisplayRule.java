package com.quadarix.mapssdk;

/**
 * How a location's polygon is drawn.
 */
public class PolygonDisplayRule implements MPModelBase {
}
