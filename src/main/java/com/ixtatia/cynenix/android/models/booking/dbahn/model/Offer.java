/*
 * Serializable offer with id, price, type, session data and legal text, all held in public fields.
 */
package com.ixtatia.cynenix.android.models.booking.dbahn.model;

import java.io.Serializable;

public class Offer implements Serializable {
    public String id;
    public float price;
    public String type;
    public String sessionData;
    public String legalText;
}
