/*
 * Enumerates seven base element kinds; @Keep retains them through code shrinking.
 */
package com.quadarix.mapssdk;

import androidx.annotation.Keep;

@Keep
enum MIBaseType
{
    POI,
    ROOM,
    AREA,
    FLOOR,
    BUILDING,
    VENUE,
    ASSET
}
