/*
 * Gson maps the JSON field "timestamp" onto this single long value.
 */
package com.quadarix.mapssdk;

import com.google.gson.annotations.SerializedName;

final class TimestampedRecord
{
    @SerializedName("timestamp")
    public long timestamp;
}
