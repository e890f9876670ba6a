/*
 * States a ticket booking reports, from purchase start to download or abort.
 */
package com.ixtatia.cynenix.android.models.booking;

public enum TicketBookingState {
    PURCHASE_STARTED,
    PURCHASE_FAILED,
    PURCHASED,
    DOWNLOAD_STARTED,
    DOWNLOAD_FAILED,
    DOWNLOADED,
    ABORTED
}
