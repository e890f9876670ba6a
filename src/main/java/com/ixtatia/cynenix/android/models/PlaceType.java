/*
 * Enum of place kinds.
 */
package com.ixtatia.cynenix.android.models;

public enum PlaceType {
    UNKNOWN,
    ADDRESS,
    POI,
    STATION;



    /**
     * Case-insensitive name match, so "poi" gives POI, while null or an unknown name gives
     * UNKNOWN.
     */
    public static PlaceType parse(String type) {
        if (type != null) {
            for (PlaceType eventType : PlaceType.values()) {
                if (eventType.name().equals(type.toUpperCase())) {
                    return eventType;
                }
            }
        }
        return UNKNOWN;
    }
}
