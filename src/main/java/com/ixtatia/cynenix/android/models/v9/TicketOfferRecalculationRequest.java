/*
 * An empty class with no fields or methods beyond those of Object.
 */
package com.ixtatia.cynenix.android.models.v9;

public class TicketOfferRecalculationRequest {}
