package com.quadarix.mapssdk;

/**
 * Provides some very simple JSON String based validation
 */
@SuppressWarnings({"SameParameterValue", "WeakerAccess"})
public class JSONUtil {

    /**
     * Utility method to check if json String is empty or null
     */
    public static boolean isEmpty(String jsonString) {
        // The shortest JSON object or array, "{}" or "[]", has two characters, so shorter input
        // counts as empty; "0" does too.
        return (jsonString == null) || (jsonString.length() < 2);
    }

    /**
     * Utility method to check if json bytearray is empty or null
     */
    public static boolean isEmpty(byte[] jsonData) {
        return (jsonData == null) || (jsonData.length < 2);
    }
}
