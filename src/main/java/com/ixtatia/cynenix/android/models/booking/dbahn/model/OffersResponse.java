/*
 * Wraps a list of offers in one public field that is null until assigned.
 */
package com.ixtatia.cynenix.android.models.booking.dbahn.model;

import java.util.List;

public class OffersResponse {

    public List<Offer> offers;
}
