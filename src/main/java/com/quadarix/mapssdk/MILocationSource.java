package com.quadarix.mapssdk;

/**
 * The engine's side of the location registry: what the engine indexes comes through it.
 */
interface MILocationSource
{
}
