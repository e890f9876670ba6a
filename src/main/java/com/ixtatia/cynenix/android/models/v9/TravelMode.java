/*
 * Lists travel modes: four concrete ones plus UNKNOWN.
 */
package com.ixtatia.cynenix.android.models.v9;

public enum TravelMode {
    BICYCLING,
    DRIVING,
    TRANSIT,
    UNKNOWN,
    WALKING
}
