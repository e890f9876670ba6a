/*
 * Three passenger-side cancellation reasons, the last one a catch-all.
 */
package com.ixtatia.cynenix.android.models.v9;

public enum MytaxiCancelationReason {
    PASSENGER_DRIVER_FARAWAY,
    PASSENGER_NO_DRIVER_MOVEMENT,
    PASSENGER_OTHER
}
