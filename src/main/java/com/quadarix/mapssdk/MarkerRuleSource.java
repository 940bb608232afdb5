package com.quadarix.mapssdk;

/**
 * Gives the display rule that markers of a location type are drawn with.
 */
interface MarkerRuleSource {

    LocationDisplayRule getRuleForType(String type);
}
