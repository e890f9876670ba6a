/*
 * Realm model for a booking: a string id plus a RealmList of its TicketRealm records, which Realm
 * stores as links to those ticket objects rather than copies inside the booking.
 */
package com.ixtatia.cynenix.android.realm;

import io.realm.RealmList;
import io.realm.RealmObject;

public class BookingRealm extends RealmObject {

    private String bookingId;

    private RealmList<TicketRealm> ticketRealms;

    public String getBookingId() {
        return bookingId;
    }

    public void setBookingId(String bookingId) {
        this.bookingId = bookingId;
    }

    public RealmList<TicketRealm> getTicketRealms() {
        return ticketRealms;
    }

    public void setTicketRealms(RealmList<TicketRealm> ticketRealms) {
        this.ticketRealms = ticketRealms;
    }
}
