/*
 * Holds a public url, request string and request id; an unset id defaults to 0.
 */
package com.ixtatia.cynenix.android.models.booking.dbahn.model;

public class TicketOfferResponse {
    public String url;
    public String request;
    public long requestId;

    public TicketOfferResponse() {
    }
}
