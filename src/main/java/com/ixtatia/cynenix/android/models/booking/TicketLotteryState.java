/*
 * States of the ticket lottery, from a failed purchase to won or lost.
 */
package com.ixtatia.cynenix.android.models.booking;

public enum TicketLotteryState {
    PURCHASE_FAILED,
    LOTTERY_START,
    LOTTERY_ONGOING,
    LOTTERY_WON,
    LOTTERY_LOST
}
