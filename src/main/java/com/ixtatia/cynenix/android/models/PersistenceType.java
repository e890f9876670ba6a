/*
 * Enum of how a place is persisted.
 */
package com.ixtatia.cynenix.android.models;

public enum PersistenceType {

    FAVOURITE,
    RECENT,
    DEFAULT,
    CURRENT,
    INVALID;

    /**
     * Matches case-insensitively through toUpperCase, so "recent" gives RECENT. Null or an unknown
     * name gives DEFAULT, not INVALID.
     */
    public static PersistenceType parse(String type) {
        if (type != null) {
            for (PersistenceType eventType : PersistenceType.values()) {
                if (eventType.name().equals(type.toUpperCase())) {
                    return eventType;
                }
            }
        }
        return DEFAULT;
    }
}
