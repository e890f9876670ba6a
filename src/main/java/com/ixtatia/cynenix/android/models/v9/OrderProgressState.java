/*
 * Sixteen progress states of an order, held in Order.orderProgressState separately from
 * orderState.
 */
package com.ixtatia.cynenix.android.models.v9;

public enum  OrderProgressState {
    CONFIRMED,
    CLOSED,
    FINISHED,
    NOT_STARTED,
    RATED,
    REQUESTED,
    STARTED,
    UNKNOWN,
    OFFER,
    ACCEPTED,
    APPROACH,
    ARRIVAL,
    CARRYING,
    PAYING,
    ACCOMPLISHED,
    CANCELED
}
