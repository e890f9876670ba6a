/*
 * Models one leg of a route as a set of final public fields, built either through the long public
 * constructor or through the nested Builder, which only sets start, end and departure time.
 * Callers read times through getRealOrPlanedDepartureTime and getRealOrPlanedArrivalTime, which
 * prefer the real value and fall back to the scheduled one. lineDescription turns the attached
 * Line into display text. equals and hashCode agree on the same fifteen fields. The one non-final
 * field, ticketRouteState, is transient, so Java serialization drops it.
 */
package com.ixtatia.cynenix.android.models.v9;

import com.ixtatia.cynenix.android.models.PlaceMobilityPointAndTripSearch;
import com.google.common.base.MoreObjects;
import com.google.common.base.Preconditions;
import com.google.common.base.Strings;

import java.io.Serializable;
import java.util.Calendar;
import java.util.List;

public class Leg implements Serializable{
    /**
     * Fixed serial id; changing it makes instances serialized earlier fail to deserialize.
     */
    private static final long serialVersionUID = -5357914036986480347L;

    public final List<Vehicle> vehicles;
    public final String label;
    public final PlaceMobilityPointAndTripSearch start;
    public final PlaceMobilityPointAndTripSearch end;
    public final TravelMode travelMode;
    public final List<SerializableLatLng> path;
    public final DriverInfo driverInfo;
    public final List<Step> steps;
    public final List<Object> alarms;
    public final List<Object> hints;
    public final Calendar departureTime;
    public final Calendar arrivalTime;
    public final Calendar scheduledArrivalTime;
    public final Calendar scheduledDepartureTime;
    public final List<Agency> agencies;
    public final String encodedPath;

    /**
     * costs, line and driverInfo take no part in equals and hashCode, so legs that differ only in
     * these compare equal.
     */
    public final Costs costs;

    public final Line line;

    /**
     * Transient and non-final, so Java serialization drops it and it may be assigned after
     * construction; equals and hashCode ignore it.
     */
    public transient Route.TicketRouteState ticketRouteState;

    /**
     * Takes every field except ticketRouteState, which stays null; arguments are stored as the
     * same references, with no null checks.
     */
    public Leg(List<Object> alarms, List<Object> hints, Costs costs, List<Step> steps, Calendar scheduledArrivalTime, Calendar arrivalTime, Calendar scheduledDepartureTime, Calendar departureTime, List<Agency> agencies, final Line line, List<Vehicle> vehicles, DriverInfo driverInfo, List<SerializableLatLng> path, PlaceMobilityPointAndTripSearch start, PlaceMobilityPointAndTripSearch end, TravelMode travelMode, String label, String encodedPath) {
        this.alarms = alarms;
        this.hints = hints;
        this.costs = costs;
        this.steps = steps;
        this.scheduledArrivalTime = scheduledArrivalTime;
        this.arrivalTime = arrivalTime;
        this.scheduledDepartureTime = scheduledDepartureTime;
        this.departureTime = departureTime;
        this.agencies = agencies;
        this.line = line;
        this.vehicles = vehicles;
        this.driverInfo = driverInfo;
        this.path = path;
        this.start = start;
        this.end = end;
        this.travelMode = travelMode;
        this.label = label;
        this.encodedPath = encodedPath;
    }

    /**
     * Called from Builder.build; fields the builder has no setter for, such as steps or label,
     * reach the new leg as null.
     */
    private Leg(Leg.Builder builder) {
        this.alarms = builder.alarms;
        this.hints = builder.hints;
        this.costs = builder.costs;
        this.steps = builder.steps;
        this.agencies = builder.agencies;
        this.line = builder.line;
        this.vehicles = builder.vehicles;
        this.driverInfo = builder.driverInfo;
        this.path = builder.path;
        this.end = builder.end;
        this.start = builder.start;
        this.travelMode = builder.travelMode;
        this.label = builder.label;
        this.scheduledArrivalTime = builder.scheduledArrivalTime;
        this.arrivalTime = builder.arrivalTime;
        this.scheduledDepartureTime = builder.scheduledDepartureTime;
        this.departureTime = builder.departureTime;
        this.ticketRouteState = builder.ticketRouteState;
        this.encodedPath = builder.encodedPath;
    }


    /**
     * Prints label, start, end and vehicles as unnamed values; times and the other fields are left
     * out.
     */
    public String toString() {
        return MoreObjects.toStringHelper(Leg.class)
                .addValue(this.label)
                .addValue(this.start).addValue(this.end)
                .addValue(this.vehicles)
                .toString();
    }

    /**
     * Prefers the real departure time and falls back to the scheduled one when it is null. It
     * throws IllegalArgumentException if both are null, so any leg reaching this call needs at
     * least one departure time.
     */
    public Calendar getRealOrPlanedDepartureTime() {
        if (departureTime != null) {
            return departureTime;
        }
        else {
            Preconditions.checkArgument(scheduledDepartureTime != null, "scheduledDepartureTime must not be null");
            return scheduledDepartureTime;
        }
    }

    /**
     * Uses the same fallback as departure, but returns null rather than throwing when neither
     * arrival time is set, so callers must check the result.
     */
    public Calendar getRealOrPlanedArrivalTime() {
        if (arrivalTime != null) {
            return arrivalTime;
        }
        else if (scheduledArrivalTime != null) {
            return scheduledArrivalTime;
        }
        else {
            return null;
        }
    }

    /**
     * Treats null and empty strings alike. Name "12" with terminus "Central" gives "12 Central",
     * the name alone gives "12", the terminus alone gives "Central", and neither of them, or no
     * line, gives null.
     */
    public String lineDescription() {
        if (line == null || ( Strings.isNullOrEmpty(line.name) && Strings.isNullOrEmpty(line.terminus) )) {
            return null;
        }
        else if (Strings.isNullOrEmpty(line.terminus)) {
            return line.name;
        }
        else if (Strings.isNullOrEmpty(line.name)) {
            return line.terminus;
        }
        else {
            return line.name + " " + line.terminus;
        }

    }

    /**
     * Compares fifteen fields with null-safe equals and travelMode by reference. Calendar equality
     * also counts the time zone and other calendar settings, so two times at the same instant in
     * different zones make the legs unequal.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof Leg)) return false;

        Leg leg = (Leg) o;

        if (agencies != null ? !agencies.equals(leg.agencies) : leg.agencies != null) return false;
        if (alarms != null ? !alarms.equals(leg.alarms) : leg.alarms != null) return false;
        if (arrivalTime != null ? !arrivalTime.equals(leg.arrivalTime) : leg.arrivalTime != null) return false;
        if (departureTime != null ? !departureTime.equals(leg.departureTime) : leg.departureTime != null) return false;
        if (end != null ? !end.equals(leg.end) : leg.end != null) return false;
        if (hints != null ? !hints.equals(leg.hints) : leg.hints != null) return false;
        if (label != null ? !label.equals(leg.label) : leg.label != null) return false;
        if (encodedPath != null ? !encodedPath.equals(leg.encodedPath) : leg.encodedPath != null) return false;
        if (travelMode != leg.travelMode) return false;
        if (path != null ? !path.equals(leg.path) : leg.path != null) return false;
        if (scheduledArrivalTime != null ? !scheduledArrivalTime.equals(leg.scheduledArrivalTime) : leg.scheduledArrivalTime != null)
            return false;
        if (scheduledDepartureTime != null ? !scheduledDepartureTime.equals(leg.scheduledDepartureTime) : leg.scheduledDepartureTime != null)
            return false;
        if (start != null ? !start.equals(leg.start) : leg.start != null) return false;
        if (steps != null ? !steps.equals(leg.steps) : leg.steps != null) return false;
        if (vehicles != null ? !vehicles.equals(leg.vehicles) : leg.vehicles != null) return false;

        return true;
    }

    /**
     * Combines the same fields that equals compares in the usual multiply-by-31 chain, with null
     * counting as 0, so equal legs hash alike.
     */
    @Override
    public int hashCode() {
        int result = alarms != null ? alarms.hashCode() : 0;
        result = 31 * result + (hints != null ? hints.hashCode() : 0);
        result = 31 * result + (steps != null ? steps.hashCode() : 0);
        result = 31 * result + (scheduledArrivalTime != null ? scheduledArrivalTime.hashCode() : 0);
        result = 31 * result + (arrivalTime != null ? arrivalTime.hashCode() : 0);
        result = 31 * result + (scheduledDepartureTime != null ? scheduledDepartureTime.hashCode() : 0);
        result = 31 * result + (departureTime != null ? departureTime.hashCode() : 0);
        result = 31 * result + (agencies != null ? agencies.hashCode() : 0);
        result = 31 * result + (vehicles != null ? vehicles.hashCode() : 0);
        result = 31 * result + (path != null ? path.hashCode() : 0);
        result = 31 * result + (end != null ? end.hashCode() : 0);
        result = 31 * result + (start != null ? start.hashCode() : 0);
        result = 31 * result + (travelMode != null ? travelMode.hashCode() : 0);
        result = 31 * result + (label != null ? label.hashCode() : 0);
        result = 31 * result + (encodedPath != null ? encodedPath.hashCode() : 0);
        return result;
    }

    /**
     * Mutable builder with setters for end, start and departureTime only; each setter returns the
     * builder for chaining, and unset fields reach the Leg as null.
     */
    public static final class Builder {
        private List<Object> alarms;
        private List<Object> hints;
        private Costs costs;
        private List<Step> steps;
        private List<Agency> agencies;
        private Line line;
        private List<Vehicle> vehicles;
        private DriverInfo driverInfo;
        private List<SerializableLatLng> path;
        private PlaceMobilityPointAndTripSearch end;
        private PlaceMobilityPointAndTripSearch start;
        private TravelMode travelMode;
        private String label;
        private Calendar scheduledArrivalTime;
        private Calendar arrivalTime;
        private Calendar scheduledDepartureTime;
        private Calendar departureTime;
        private Route.TicketRouteState ticketRouteState;
        private String encodedPath;

        public Leg.Builder end(PlaceMobilityPointAndTripSearch end) {
            this.end = end;
            return this;
        }

        public Leg.Builder start(PlaceMobilityPointAndTripSearch start) {
            this.start = start;
            return this;
        }

        public Leg.Builder departureTime(Calendar departureTime){
            this.departureTime = departureTime;
            return this;
        }
        /**
         * Creates a new Leg from the builder's current values on each call, so one builder can
         * produce several legs; later setter calls don't change legs already built.
         */
        public Leg build() {
            return new Leg(this);
        }

    }
}
