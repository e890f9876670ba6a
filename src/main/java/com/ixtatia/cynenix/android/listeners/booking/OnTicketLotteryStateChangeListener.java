/*
 * Callback that is passed a TicketLotteryState when the ticket lottery changes state.
 */
package com.ixtatia.cynenix.android.listeners.booking;

import com.ixtatia.cynenix.android.models.booking.TicketLotteryState;

public interface OnTicketLotteryStateChangeListener {
    void onTicketLotteryStateChange(TicketLotteryState ticketLotteryState);
}
