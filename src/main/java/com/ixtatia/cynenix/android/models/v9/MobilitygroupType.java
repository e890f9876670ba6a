/*
 * Mobility categories. Mobilitypoint parcels them by ordinal, so constant order matters, and
 * Order.isTicket checks three of them.
 */
package com.ixtatia.cynenix.android.models.v9;

public enum MobilitygroupType {
    BIKE_SHARING,
    CAR_SHARING,
    CAR_RENTAL,
    MYBIKE,
    MYCAR,
    PUBLIC_TRANSPORT,
    RIDE_SHARING,
    TAXI,
    UNDEFINED,
    WALKING,
    RAIL,
    COACH,
    FLIGHT
}
