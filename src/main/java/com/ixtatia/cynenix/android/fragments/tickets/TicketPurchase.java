package com.ixtatia.cynenix.android.fragments.tickets;

import com.ixtatia.cynenix.android.models.v9.PaymentProfile;
import com.ixtatia.cynenix.android.models.v9.Ticket;
import com.ixtatia.cynenix.android.models.v9.TicketRequest;
import com.google.common.collect.Multiset;

import java.util.List;

/**
 * An interface to interact with the hosting activity for occurrences that happen during the
 * purchase process.
 */

public interface TicketPurchase {

    /** Initiate a tickets request call */
    void requestTickets();

    /**
     * Called when tickets have to be booked
     *
     * @param list - List of ticket requests
     */
    void onBookTickets(List<TicketRequest> list);

    /**
     * Confirm the selected tickets for purchase.
     */
    void confirmTickets(Multiset<Ticket> multiset);

    /**
     * Select tickets
     *
     * @param selectedTickets - List of selected tickets
     */
    void selectTickets(List<Ticket> selectedTickets);

    /**
     * Invoked whenever a payment profile is selected.
     *
     * @param profile - The selected payment profile.
     */
    void onPaymentProfileChanged(PaymentProfile profile);
}
