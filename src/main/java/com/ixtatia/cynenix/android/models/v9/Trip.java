package com.ixtatia.cynenix.android.models.v9;

import com.ixtatia.cynenix.android.models.DBParams;
import com.ixtatia.cynenix.android.models.PlaceMobilityPointAndTripSearch;
import com.ixtatia.cynenix.android.models.v1.DataProvider;
import com.ixtatia.cynenix.android.utils.MspResources;
import com.ixtatia.cynenix.android.utils.TimeUtils;
import com.google.common.base.MoreObjects;
import com.google.common.base.Preconditions;
import com.google.common.base.Strings;
import com.google.common.collect.Iterables;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class Trip implements Serializable {

    /**
     * Keep this value fixed so previously serialized trips stay readable.
     */
    private static final long serialVersionUID = -8647003543237041023L;

    /** list of types of mobility_point groups. */
    public List<MobilitygroupType> mobilityGroupTypes;
    public List<Route> routes;
    public Costs costs;
    /** contains information about the source which provide the Route information */
    public DataProvider dataProvider;
    public boolean publicTransport;
    public DBParams dbParams;
    public Double speedIndex;

    /**
     * The mobility_point at the beginning of the trip.
     * @return origin
     */
    public PlaceMobilityPointAndTripSearch getOrigin() {
      // An empty route list throws IllegalArgumentException; a null list throws
      // NullPointerException instead.
      Preconditions.checkArgument(!routes.isEmpty(), "trip has no routes");
        return routes.iterator().next().origin;
    }

    /**
     * The mobility_point at the end of the trip.
     * @return destination
     */
    public PlaceMobilityPointAndTripSearch getDestination() {
      Preconditions.checkArgument(!routes.isEmpty(), "trip has no routes");
        // Uses the last route, so origin and destination together span the whole trip.
        return Iterables.getLast(routes).destination;
    }

    public String getTariffLvl(Route route,String shortProvider) {
      // Returns the tariff level of the first offer whose name exactly equals shortProvider.
      // Returns null when no offer matches or there are none.
      if(route.ticketOffers != null && !route.ticketOffers.isEmpty()) {
        for(TicketOffer t: route.ticketOffers) {
          if(t.name.equals(shortProvider))
          {
            return t.tariffLevel;
          }
        }
      }
      return null;
    }

    public List<String> getTariffZones(Route route,String shortProvider) {
      // Same lookup as getTariffLvl, but returns that offer's zones. Gives null, not an empty
      // list, when nothing matches.
      if(route.ticketOffers != null && !route.ticketOffers.isEmpty()) {
        for(TicketOffer t: route.ticketOffers) {
          if(t.name.equals(shortProvider))
          {
            return t.tariffZones;
          }
        }
      }
      return null;
    }

    /**
     * Get the start time of the trip (start of the first route).
     * @return start time
     */
    public Calendar startTime() {
      Preconditions.checkArgument(!routes.isEmpty(), "trip has no routes");
      return routes.iterator().next().startTime();
    }

    /**
     * Get the end time of the trip (end of the last route).
     * @return end time
     */
    public Calendar endTime() {
      Preconditions.checkArgument(!routes.isEmpty(), "trip has no routes");
        return Iterables.getLast(routes).endTime();
    }

    /**
     * Get the trip length in minutes, this is defined as end - start time,
     * e.g. includes waiting time.
     * @return length of the trip in minutes
     */
    public int lengthInMinutes() {
        // A missing end time gives 0 instead of an error. Both preconditions run again inside the
        // difference call.
        if (endTime() == null) {
            return 0;
        }
        return TimeUtils.getDiffInMinutes(startTime(), endTime());
    }

    /**
     * Get a list of legs combined for every route
     * @return legs
     */
    public List<Leg> legs() {
      // Legs are collected in route order into a fresh list on every call.
      List<Leg> legs = new ArrayList<>();
      for(Route route : routes) {
        legs.addAll(route.legs);
      }
      return legs;
    }

    public Route getRoute(String uuid) {
      for(Route route : routes) {
        if(route.uuid.equals(uuid)) {
          return route;
        }
      }
      return null;
    }

    public Route getRoute(Leg leg) {
      for(Route route : routes) {
        // Matches via Leg.equals, and the first route holding the leg wins. Throws when no route
        // holds it, unlike getRoute(String), which returns null.
        if(route.legs.contains(leg))
          return route;
      }
      throw new RuntimeException("leg has no route");
    }

    @Override
    public String toString() {
        return MoreObjects.toStringHelper(Trip.class).addValue(mobilityGroupTypes).addValue(routes).toString();

    }

    public boolean isBookable() {
        for (Route route : routes) {
            // Ticket offers alone make a trip bookable. getBookableOrReservableRoute does not
            // count them.
            if (   route.hasTicketOffers()
                || route.bookable
                || route.reservationPossible) {
                return true;
            }
        }
        return false;
    }

    public String getProvider() {
        for (Route route : routes) {
            // Takes the first route whose provider is in the valid set. Returns "" rather than
            // null when there is none.
            if (    !Strings.isNullOrEmpty(route.providerId)
                    && MspResources.getValidProviders().contains(route.providerId)) {
                return route.providerId;
            }
        }
        return "";
    }

    public List<String> getZones() {
        for (Route route : routes) {
            if (null != route.ticketOffers && !route.ticketOffers.isEmpty()) {
                // Uses the zones of the first offer on the first route that has offers. Gives a
                // new empty list when no route has any.
                return route.ticketOffers.get(0).tariffZones;
            }
        }
        return new ArrayList<>();
    }

    public Route getBookableOrReservableRoute() {
        for (Route route : routes) {
            if (route.bookable || route.reservationPossible) {
                return route;
            }
        }
        return null;
    }
}
