/*
 * Three status values for a location; the enum holds no behaviour.
 */
package com.quadarix.mapssdk;

import androidx.annotation.Keep;

@Keep
enum MILocationStatus
{
    ACTIVE,
    FORCEINACTIVE,
    SEARCHABLE
}
