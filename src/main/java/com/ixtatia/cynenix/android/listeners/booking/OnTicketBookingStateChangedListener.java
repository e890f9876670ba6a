/*
 * Callback that is passed a TicketBookingState as ticket booking progresses.
 */
package com.ixtatia.cynenix.android.listeners.booking;

import com.ixtatia.cynenix.android.models.booking.TicketBookingState;

public interface OnTicketBookingStateChangedListener {
    void onTicketBooking(TicketBookingState ticketState);
}
