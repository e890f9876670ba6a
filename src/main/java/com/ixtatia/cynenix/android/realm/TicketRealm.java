/*
 * Realm model for one ticket: a Long id, the ticket image as raw bytes or as a URL, and the id of
 * its booking.
 */
package com.ixtatia.cynenix.android.realm;

import io.realm.RealmObject;

public class TicketRealm extends RealmObject {

    /**
     * Boxed Long, so the id can be null.
     */
    private Long ticketId;

    /**
     * image and imageURL are independent; nothing here requires either one to be set.
     */
    private byte[] image;
    private String imageURL;

    public Long getTicketId() {
        return ticketId;
    }

    public void setTicketId(Long ticketId) {
        this.ticketId = ticketId;
    }

    public byte[] getImage() {
        return image;
    }

    public void setImage(byte[] image) {
        this.image = image;
    }

    public String getImageURL() {
        return imageURL;
    }

    public void setImageURL(String imageURL) {
        this.imageURL = imageURL;
    }

    public void setBookingId(String bookingId) {
        this.bookingId = bookingId;
    }

    private String bookingId;
}
