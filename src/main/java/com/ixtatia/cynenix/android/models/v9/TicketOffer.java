package com.ixtatia.cynenix.android.models.v9;

import java.io.Serializable;
import java.util.List;

/**
 * A ticket offered for a route: the provider's offer name with its tariff level and zones.
 */
public class TicketOffer implements Serializable {

    public String name;
    public String tariffLevel;
    public List<String> tariffZones;
}
