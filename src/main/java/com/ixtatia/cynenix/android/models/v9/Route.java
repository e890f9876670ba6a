/*
 * Holds a trip route made of ordered legs between an origin and a destination, plus cost,
 * provider, booking and ticket data. The time and endpoint helpers read the first and last entries
 * of legs, so they expect legs to be non-null. getOrigin and getDestination also expect at least
 * one leg. populateTicketRouteStates walks the legs once and marks which of them belong to the
 * ticketed part of the trip.
 */
package com.ixtatia.cynenix.android.models.v9;

import com.ixtatia.cynenix.android.models.PlaceMobilityPointAndTripSearch;
import com.ixtatia.cynenix.android.models.booking.BookingHint;
import com.google.common.base.MoreObjects;
import com.google.common.collect.Iterables;

import java.io.Serializable;
import java.util.Calendar;
import java.util.List;

public class Route implements Serializable
{

    private static final long serialVersionUID = 5676094812247147267L;

    public PlaceMobilityPointAndTripSearch destination;

    public PlaceMobilityPointAndTripSearch origin;

    public Costs costs;

    public List<Leg> legs;

    public String providerId;

    public MobilitygroupType mobilityGroupType;

    public String uuid;

    public BookingHint bookingHints;

    public boolean bookable;
    public boolean reservationPossible;
    public List<TicketOffer> ticketOffers;
    public List<String> ticketOptions;

    public enum TicketRouteState {
        NONE,
        FIRST,
        FOLLOWING
    }

    public String transactionId;


    @Override
    public String toString()
    {
        return MoreObjects.toStringHelper(Route.class)
                .addValue(destination)
                .addValue(origin)
                .addValue(legs)
                .addValue(providerId)
                .addValue(mobilityGroupType)
                .toString();
    }

    /**
     * Returns the departure time of the first leg. With no legs it falls back to the current time
     * rather than throwing.
     */
    public Calendar startTime() {
        if (legs.isEmpty()) {
            return Calendar.getInstance();
        }

        return legs.iterator().next().getRealOrPlanedDepartureTime();
    }

    public Calendar endTime() {
        if (legs.isEmpty()) {
            return Calendar.getInstance();
        }

        return Iterables.getLast(legs).getRealOrPlanedArrivalTime();
    }

    public void setTransactionId(String transactionId) {
        this.transactionId = transactionId;
    }

    public void setTicketOptions(List<String> ticketOptions) {
        this.ticketOptions = ticketOptions;
    }

    /**
     * True only for rail routes with at least one ticket offer. Other mobility group types return
     * false even when they have offers.
     */
    public boolean hasTicketOffers() {
        return ticketOffers != null && !ticketOffers.isEmpty() &&
                MobilitygroupType.RAIL.equals(mobilityGroupType);
    }

    public PlaceMobilityPointAndTripSearch getOrigin() {
        return legs.iterator().next().start;
    }

    public PlaceMobilityPointAndTripSearch getDestination() {
        return Iterables.getLast(legs).end;
    }

    /**
     * Returns the start id of the first leg not travelled on foot. Returns null when every leg is
     * walking or the list is empty.
     */
    public String getLegStartId() {
        for (Leg leg : legs) {
            if (leg.travelMode != TravelMode.WALKING) {
                return leg.start.id;
            }
        }
        return null;
    }

    /**
     * For legs [footpath, bus, train, footpath] this sets NONE, FIRST, FOLLOWING, NONE. Only the
     * first and last legs can be NONE, so a footpath in the middle counts as ticketed. The flag
     * stays true until the first ticketed leg has been marked FIRST.
     */
    public void populateTicketRouteStates() {
        if (legs != null && !legs.isEmpty()) {
            boolean firstLegFound = true;
            for (int i = 0; i < legs.size(); i++) {
                Leg leg = legs.get(i);
                // leading and trailing footpaths are not part of the ticketed route
                if ((i == 0 || i == legs.size() - 1) && !leg.vehicles.isEmpty()
                        && Vehicle.Type.FUSSWEG.equals(leg.vehicles.get(0).vehicleType)) {
                    leg.ticketRouteState = TicketRouteState.NONE;
                } else if (firstLegFound) {
                    leg.ticketRouteState = TicketRouteState.FIRST;
                    firstLegFound = false;
                } else {
                    leg.ticketRouteState = TicketRouteState.FOLLOWING;
                }
            }
        }
    }
}
