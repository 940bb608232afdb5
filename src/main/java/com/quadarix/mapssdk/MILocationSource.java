package com.quadarix.mapssdk;

import java.util.ArrayList;

/**
 * The engine's side of the location registry: what the engine indexes comes through it.
 */
interface MILocationSource
{
    /**
     * The engine records of every location the source holds; a record's id is its index.
     */
    ArrayList<MILocation> getMILocations();
}
