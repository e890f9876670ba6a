/*
 * Booking states; Order.isActive treats only BOOKED as active.
 */
package com.ixtatia.cynenix.android.models.v9;

public enum OrderState {
    BOOKED,
    CANCELED,
    FINISHED,
    RESERVED,
    CANCELLED
}
