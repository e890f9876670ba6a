/*
 * Public-transport booking that adds its tickets and a nullable free-by-lottery flag to the shared
 * booking fields.
 */
package com.ixtatia.cynenix.android.models.booking;

import com.ixtatia.cynenix.android.models.v9.Ticket;

import java.util.List;

public class BookingPublicTransport extends AbstractBooking {

    public Boolean freeByLottery;
    public List<Ticket> tickets;
}
