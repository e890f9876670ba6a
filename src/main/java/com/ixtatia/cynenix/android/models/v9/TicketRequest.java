/*
 * Pairs a product identifier with a ticket quantity; neither value is checked on construction.
 */
package com.ixtatia.cynenix.android.models.v9;

public class TicketRequest {

    private final String productId;
    private final int quantity;

    public TicketRequest(String productId, int quantity) {
        this.productId = productId;
        this.quantity = quantity;
    }
}
