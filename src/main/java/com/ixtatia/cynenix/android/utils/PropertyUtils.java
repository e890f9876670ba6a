/*
 * Reads typed values from a string map by key.
 */
package com.ixtatia.cynenix.android.utils;

import java.util.Map;

public class PropertyUtils {

    public static Integer parseIntValue(String key, Map<String, String> map, int defaultValue) {

        // An absent key gives the default; a present key whose value is null or not a decimal
        // integer throws NumberFormatException.
        if (map.containsKey(key)) {
            return Integer.parseInt(map.get(key));
        }

        return defaultValue;

    }

    public static String parseString(String key, Map<String, String> map) {
        return map.get(key);
    }

    /**
     * A null map or missing value gives null rather than false; any text other than "true" in any
     * case gives false.
     */
    public static Boolean parseBoolean(String key, Map<String, String> map) {
        if (map != null && map.get(key) != null) {
            return Boolean.valueOf(map.get(key));
        } else {
            return null;
        }
    }
}
