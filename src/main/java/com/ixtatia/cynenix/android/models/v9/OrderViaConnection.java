/*
 * Request data for ordering a ticket offer on a favourite connection, naming the route, account,
 * payment profile and options. The constructor stores each argument as given, without checks.
 */
package com.ixtatia.cynenix.android.models.v9;

import java.util.List;

public class OrderViaConnection {
    /**
     * Options are typed only as Object, so nothing here constrains their content.
     */
    public final List<Object> orderOptions;
    public final String alias;
    public final FavoriteConnection connection;
    public final String routeUUID;
    public final String accountId;
    public final TicketOffer ticketOffer;
    public final String paymentProfileId;

    public OrderViaConnection(List<Object> orderOptions, String alias, FavoriteConnection connection, String routeUUID, String accountId, TicketOffer ticketOffer, String paymentProfileId) {
        this.orderOptions = orderOptions;
        this.alias = alias;
        this.connection = connection;
        this.routeUUID = routeUUID;
        this.accountId = accountId;
        this.ticketOffer = ticketOffer;
        this.paymentProfileId = paymentProfileId;
    }
}
