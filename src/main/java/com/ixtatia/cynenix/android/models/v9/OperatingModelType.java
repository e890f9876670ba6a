/*
 * Two operating models, which Mobilitypoint parcels by ordinal with -1 for null.
 */
package com.ixtatia.cynenix.android.models.v9;

public enum OperatingModelType {
    FLOATING,
    STATION_ROUNDTRIP,
}
