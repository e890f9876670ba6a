/*
 * Public fields carrying a booking's ids and ticket image; any field never set stays null.
 */
package com.ixtatia.cynenix.android.models.booking.dbahn.model;

public class DBahnBookingIdResponse {
    public String id;
    public String ticketImage;
    public String deutscheBahnBookingId;

    public DBahnBookingIdResponse() {
    }
}
