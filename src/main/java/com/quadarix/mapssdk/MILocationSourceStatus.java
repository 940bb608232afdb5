/*
 * Four status values for a location source; the enum holds no behaviour.
 */
package com.quadarix.mapssdk;

import androidx.annotation.Keep;

@Keep
enum MILocationSourceStatus
{
    NOT_INITIALIZED,
    INITIALISING,
    AVAILABLE,
    UNAVAILABLE
}
