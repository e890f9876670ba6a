/*
 * Static helpers that turn trip, route and leg data into display values and yes/no answers. They
 * produce a shortened line label, a color int, and a drawable id chosen from the mobility group
 * type; for rail and public transport the first vehicle's type refines the choice. They also
 * compute leg durations in minutes and run checks over a trip's routes for walking, bikes, taxi or
 * car sharing, bookability and partial fares. The methods keep no state besides the two constant
 * arrays used by trimLine, so each can be called on its own in any order.
 */
package com.ixtatia.cynenix.android.utils;

import android.graphics.Color;

import com.ixtatia.cynenix.android.R;
import com.ixtatia.cynenix.android.models.v9.AllCost;
import com.ixtatia.cynenix.android.models.v9.Leg;
import com.ixtatia.cynenix.android.models.v9.MobilitygroupType;
import com.ixtatia.cynenix.android.models.v9.Price;
import com.ixtatia.cynenix.android.models.v9.Route;
import com.ixtatia.cynenix.android.models.v9.Trip;
import com.ixtatia.cynenix.android.models.v9.Vehicle;

import java.util.Calendar;

/**
 * <pre>
 * {@link TripUtils} contains functions for trips, routes and legs.</pre>
 */
public class TripUtils {

    /**
     * Substrings stripped from public transport labels by trimLine; String.replace removes every
     * occurrence anywhere in the label, not only a leading one, and the entries are applied in
     * array order.
     */
    public static final String[] LINE_PUBLIC_TRANSPORT_PREFIXES = {"Bus-",
            "Bus", "BUS", "Bus ", "BUS ", "STB"};
    /**
     * Train category codes; trimLine returns the first entry contained in the label, so longer
     * codes must precede their prefixes: "ICE" comes before "IC" so "ICE 599" yields "ICE" rather
     * than "IC", and likewise "IRE" before "RE" and "TLX" before "TL".
     */
    public static final String[] LINE_KEEP_STRINGS = {"ICE", "ICL", "IC", "EC",
            "IRE", "RE", "RB", "CNL", "TGV", "RJ", "EN", "TLX", "TL"};

    /**
     * A null line gives null, and types other than PUBLIC_TRANSPORT and RAIL only lose surrounding
     * whitespace. Example for PUBLIC_TRANSPORT "Bus 42": removing "Bus" leaves " 42", no keep code
     * is contained, it does not start with "S ", and trimming returns "42".
     */
    public static String trimLine(String line, MobilitygroupType type) {
        if (line == null) {
            return null;
        }
        String trimLine = line;
        if (MobilitygroupType.PUBLIC_TRANSPORT.equals(type)) {
            for (String prefix : LINE_PUBLIC_TRANSPORT_PREFIXES) {
                trimLine = trimLine.replace(prefix, "");
            }
            // Any public transport label still containing "RJ" after prefix removal is returned as
            // exactly "RJ", before the U-joining and keep-code steps.
            if (trimLine.contains("RJ")) {
                return "RJ";
            }
            // Joins a subway-style label, so "U 3" becomes "U3"; replace affects every "U " in the
            // label, not just the leading one.
            if (trimLine.startsWith("U ")) {
                trimLine = trimLine.replace("U ", "U");
            }
        }
        if (MobilitygroupType.PUBLIC_TRANSPORT.equals(type)
                || MobilitygroupType.RAIL.equals(type)) {
            // Matching uses contains, so a code found anywhere in the label wins, e.g. "RE 5"
            // returns "RE"; the whole label is then dropped.
            for (String keep : LINE_KEEP_STRINGS) {
                if (trimLine.contains(keep)) {
                    return keep;
                }
            }
            // Labels like "S 1" that contain no keep code become "S1", mirroring the "U " step.
            if (trimLine.startsWith("S ")) {
                trimLine = trimLine.replace("S ", "S");
            }
        }
        return trimLine.trim();
    }

    /**
     * Returns an ARGB int from Color.parseColor. The mobility type decides first, and only RAIL
     * and PUBLIC_TRANSPORT look at the vehicle type. A null type, or any type without a case here,
     * ends at the default orange at the bottom.
     */
    public static int getColorForLeg(final Leg leg, final MobilitygroupType type) {
        Vehicle vehicle = null;
        // Only the first vehicle counts; a null leg, null list or empty list leaves vehicle null,
        // so the rail and public transport branches fall to their own defaults.
        if (leg != null && leg.vehicles != null && !leg.vehicles.isEmpty()) {
            vehicle = leg.vehicles.get(0);
        }
        if (type != null) {
            switch (type) {
                case BIKE_SHARING:
                    return Color.parseColor("#12C0B3");
                case TAXI:
                    return Color.parseColor("#FCC511");
                case WALKING:
                    return Color.parseColor("#1f2226");
                case FLIGHT:
                    return Color.parseColor("#5C477E");
                case CAR_RENTAL:
                case CAR_SHARING:
                    return Color.parseColor("#32B8F5");
                case COACH:
                    return Color.parseColor("#953C53");
                case MYBIKE:
                    return Color.parseColor("#4C8079");
                case MYCAR:
                    return Color.parseColor("#333D55");
                case RAIL:
                    // Within RAIL, S-Bahn and bus legs get the public transport orange and
                    // footpaths the walking color; any other vehicle type, or none, gets the rail
                    // red returned below.
                    if (vehicle != null && vehicle.vehicleType != null) {
                        switch (vehicle.vehicleType) {
                            case SBAHN:
                            case BUS:
                                return Color.parseColor("#FC9847");
                            case FUSSWEG:
                                return Color.parseColor("#1f2226");
                        }
                    }
                    return Color.parseColor("#FC6163");
                // Within PUBLIC_TRANSPORT, most vehicle types share the orange, call-taxi legs
                // share the TAXI yellow, and BAHN and RBAHN share the rail red. Unlisted or
                // missing vehicle types also get orange.
                case PUBLIC_TRANSPORT:
                    if (vehicle != null && vehicle.vehicleType != null) {
                        switch (vehicle.vehicleType) {
                            case BUS:
                                // intentional fallthrough
                            case FAEHRE:
                                // intentional fallthrough
                            case METROTRAM:
                                // intentional fallthrough
                            case SBAHN:
                                // intentional fallthrough
                            case SCHIFF:
                                // intentional fallthrough
                            case SCHWEBEBAHN:
                                // intentional fallthrough
                            case SEILBAHN:
                                // intentional fallthrough
                            case STADTBAHN:
                                // intentional fallthrough
                            case STRASSENBAHN:
                                // intentional fallthrough
                            case TRAM:
                                // intentional fallthrough
                            case UBAHN:
                                // intentional fallthrough
                            case USTADTBAHN:
                                // intentional fallthrough
                            case ZAHNRADBAHN:
                                return Color.parseColor("#FC9847");
                            case FUSSWEG:
                                return Color.parseColor("#1f2226");
                            case ANRUFSAMMELTAXI:
                                return Color.parseColor("#FCC511");
                            case BAHN:
                                // intentional fallthrough
                            case RBAHN:
                                return Color.parseColor("#FC6163");
                        }
                    }
                    return Color.parseColor("#FC9847");
            }
        }
        // Reached for a null type and for types that have no case above.
        return Color.parseColor("#FC9847");
    }

    /**
     * Returns a drawable resource id. The small flag picks the "_small" variant, except for
     * walking and SEILBAHN, which have only one size. As in getColorForLeg, only the first vehicle
     * refines RAIL and PUBLIC_TRANSPORT.
     */
    public static int getIconIdForLeg(final Leg leg, final MobilitygroupType type,
                                      final boolean small) {
        Vehicle vehicle = null;
        if (leg != null && leg.vehicles != null && !leg.vehicles.isEmpty()) {
            vehicle = leg.vehicles.get(0);
        }
        if (type != null) {
            switch (type) {
                case WALKING:
                    return R.drawable.tripleocomp_mobility_walking;
                case TAXI:
                    return small ? R.drawable.tripleocomp_mobility_taxi_small : R.drawable
                            .tripleocomp_mobility_taxi;
                case FLIGHT:
                    return small ? R.drawable.tripleocomp_mobility_flight_small : R.drawable
                            .tripleocomp_mobility_flight;
                case RAIL:
                    // For RAIL, S-Bahn uses the regular train icon and bus uses the bus icon; any
                    // other or missing vehicle type falls through to the high-speed train icon
                    // below.
                    if (vehicle != null && vehicle.vehicleType != null) {
                        switch (vehicle.vehicleType) {
                            case SBAHN:
                                return small ? R.drawable.tripleocomp_mobility_train_small : R
                                        .drawable.tripleocomp_mobility_train;
                            case FUSSWEG:
                                return R.drawable.tripleocomp_mobility_walking;
                            case BUS:
                                return small ? R.drawable.tripleocomp_mobility_bus_small : R
                                        .drawable.tripleocomp_mobility_bus;
                        }
                    }
                    return small ? R.drawable.tripleocomp_mobility_train_highspeed_small : R
                            .drawable.tripleocomp_mobility_train_highspeed;
                case PUBLIC_TRANSPORT:
                    // For PUBLIC_TRANSPORT, vehicle types are grouped into ship, train, high-speed
                    // train, cable car, single cable car, subway and taxi icons; footpaths use the
                    // walking icon.
                    if (vehicle != null && vehicle.vehicleType != null) {
                        switch (vehicle.vehicleType) {
                            case BUS:
                                return small ? R.drawable.tripleocomp_mobility_bus_small : R
                                        .drawable.tripleocomp_mobility_bus;
                            case FAEHRE:
                                // intentional fallthrough
                            case SCHIFF:
                                return small ? R.drawable.tripleocomp_mobility_ship_small : R
                                        .drawable.tripleocomp_mobility_ship;
                            case FUSSWEG:
                                return R.drawable.tripleocomp_mobility_walking;
                            case STADTBAHN:
                                // intentional fallthrough
                            case SBAHN:
                                // intentional fallthrough
                            case STRASSENBAHN:
                                // intentional fallthrough
                            case TRAM:
                                // intentional fallthrough
                            case METROTRAM:
                                // intentional fallthrough
                            case ZAHNRADBAHN:
                                // intentional fallthrough
                            case USTADTBAHN:
                                return small ? R.drawable.tripleocomp_mobility_train_small : R
                                        .drawable.tripleocomp_mobility_train;
                            case BAHN:
                                // intentional fallthrough
                            case RBAHN:
                                return small ? R.drawable.tripleocomp_mobility_train_highspeed_small
                                        : R.drawable.tripleocomp_mobility_train_highspeed;
                            case SEILBAHN:
                                return R.drawable.tripleocomp_mobility_cablecar;
                            case SCHWEBEBAHN:
                                return small ? R.drawable.tripleocomp_mobility_cablecar_single_small
                                        : R.drawable.tripleocomp_mobility_cablecar_single;
                            case UBAHN:
                                return small ? R.drawable.tripleocomp_mobility_subway_small : R
                                        .drawable.tripleocomp_mobility_subway;
                            case ANRUFSAMMELTAXI:
                                return small ? R.drawable.tripleocomp_mobility_taxi_small : R
                                        .drawable.tripleocomp_mobility_taxi;
                        }
                    }
                    // A public transport leg whose vehicle type is missing or unlisted gets the
                    // unknown icon, not a bus or train icon.
                    return small ? R.drawable.tripleocomp_mobility_unknown_small :
                            R.drawable.tripleocomp_mobility_unknown;
                case MYBIKE:
                    return small ? R.drawable.tripleocomp_mobility_cycle_small : R.drawable
                            .tripleocomp_mobility_cycle;
                case BIKE_SHARING:
                    return small ? R.drawable.tripleocomp_mobility_bikesharing_small : R.drawable
                            .tripleocomp_mobility_bikesharing;
                case MYCAR:
                    return small ? R.drawable.tripleocomp_mobility_car_small : R.drawable
                            .tripleocomp_mobility_car;
                case CAR_RENTAL:
                    return small ? R.drawable.tripleocomp_mobility_carrental_small : R.drawable
                            .tripleocomp_mobility_carrental;
                case CAR_SHARING:
                    return small ? R.drawable.tripleocomp_mobility_carsharing_small : R.drawable
                            .tripleocomp_mobility_carsharing;
                case COACH:
                    return small ? R.drawable.tripleocomp_mobility_coach_small : R.drawable
                            .tripleocomp_mobility_coach;
                // Covers the remaining types, such as RIDE_SHARING and UNDEFINED.
                default:
                    return small ? R.drawable.tripleocomp_mobility_unknown_small :
                            R.drawable.tripleocomp_mobility_unknown;
            }
        } else {
            return small ? R.drawable.tripleocomp_mobility_unknown_small : R.drawable
                    .tripleocomp_mobility_unknown;
        }
    }

    /**
     * Calculates the duration of a leg in minutes.
     *
     * @param leg the leg.
     * @return the duration.
     */
    public static int getMinuteDurationForLeg(Leg leg) {
        // The leg must be non-null. A missing time counts as 0 ms since the epoch, so a leg with
        // neither time yields 0.
        long startTime = leg.getRealOrPlanedDepartureTime() == null ? 0 : leg
                .getRealOrPlanedDepartureTime().getTimeInMillis();
        long endTime = leg.getRealOrPlanedArrivalTime() == null ? 0 : leg
                .getRealOrPlanedArrivalTime().getTimeInMillis();
        Double duration = Long.valueOf(endTime - startTime).doubleValue();
        // Rounds to the nearest minute: 150000 ms is 2.5 minutes, and Math.round gives 3. The long
        // result is cast to int.
        return (int) Math.round(duration / 60000.0);
    }

    /**
     * Calculates whether the duration of a leg is at least three minutes.
     *
     * @param leg the leg.
     * @return <code>true</code> if the duration >= 3 minutes.
     */
    public static boolean isMoreThan3Minutes(Leg leg) {
        // Reads times the same way as getMinuteDurationForLeg, including the 0 fallback for a
        // missing time.
        long startTime = leg.getRealOrPlanedDepartureTime() == null ? 0 : leg
                .getRealOrPlanedDepartureTime().getTimeInMillis();
        long endTime = leg.getRealOrPlanedArrivalTime() == null ? 0 : leg
                .getRealOrPlanedArrivalTime().getTimeInMillis();
        double duration = Long.valueOf(endTime - startTime).doubleValue();
        // Compares the unrounded minutes: 179999 ms is about 2.99998 minutes, so this returns
        // false, while getMinuteDurationForLeg would report 3 for the same leg.
        return duration / 60000.0 >= 3;
    }

    /**
     * A WALKING type is enough on its own. Otherwise the answer depends on whether the first
     * vehicle is a FUSSWEG, and a missing leg, vehicle or vehicle type gives false.
     */
    public static boolean isWalking(Leg leg, MobilitygroupType type) {
        if (type != null && MobilitygroupType.WALKING.equals(type)) {
            return true;
        }
        if (leg != null && leg.vehicles != null && !leg.vehicles.isEmpty()) {
            Vehicle vehicle = leg.vehicles.get(0);
            if (vehicle.vehicleType != null) {
                return Vehicle.Type.FUSSWEG.equals(vehicle.vehicleType);
            }
        }
        return false;
    }

    public static boolean isTrain(MobilitygroupType type) {
        return type != null && MobilitygroupType.RAIL.equals(type);
    }

    /**
     * Returns true at the first TAXI or CAR_SHARING route; routes with a null type are skipped and
     * an empty route list gives false. The trip and its route list must be non-null.
     */
    public static boolean isTaxiOrCarSharing(final Trip instance) {
        for (Route route : instance.routes) {
            if (route.mobilityGroupType != null) {
                if (MobilitygroupType.TAXI.equals(route.mobilityGroupType) ||
                        MobilitygroupType.CAR_SHARING.equals(route.mobilityGroupType)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * True only when at least one route is WALKING and no route has any of the listed non-walking
     * types; routes with a null type are ignored. Example: [WALKING, null] gives true, [WALKING,
     * RAIL] gives false, and an empty list gives false.
     */
    public static boolean isPedestrian(final Trip instance) {
        boolean isPedestrian = false;
        for (Route route : instance.routes) {
            if (route.mobilityGroupType != null) {
                if (MobilitygroupType.WALKING.equals(route.mobilityGroupType)) {
                    isPedestrian = true;
                } else if (MobilitygroupType.BIKE_SHARING.equals(route.mobilityGroupType)
                        || MobilitygroupType.CAR_RENTAL.equals(route.mobilityGroupType)
                        || MobilitygroupType.CAR_SHARING.equals(route.mobilityGroupType)
                        || MobilitygroupType.MYBIKE.equals(route.mobilityGroupType)
                        || MobilitygroupType.MYCAR.equals(route.mobilityGroupType)
                        || MobilitygroupType.PUBLIC_TRANSPORT.equals(route.mobilityGroupType)
                        || MobilitygroupType.BIKE_SHARING.equals(route.mobilityGroupType)
                        || MobilitygroupType.TAXI.equals(route.mobilityGroupType)
                        || MobilitygroupType.RIDE_SHARING.equals(route.mobilityGroupType)
                        || MobilitygroupType.FLIGHT.equals(route.mobilityGroupType)
                        || MobilitygroupType.COACH.equals(route.mobilityGroupType)
                        || MobilitygroupType.UNDEFINED.equals(route.mobilityGroupType)
                        || MobilitygroupType.RAIL.equals(route.mobilityGroupType)) {
                    // Any non-walking route makes the whole trip non-pedestrian at once, whatever
                    // routes come before or after it.
                    return false;
                }
            }
        }
        return isPedestrian;
    }

    /**
     * Counts both shared bikes and the user's own bike; the first match returns true.
     */
    public static boolean isBikeSharing(final Trip instance) {
        for (Route route : instance.routes) {
            if (route.mobilityGroupType != null) {
                if (MobilitygroupType.BIKE_SHARING.equals(route.mobilityGroupType) ||
                        MobilitygroupType.MYBIKE.equals(route.mobilityGroupType)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Checks whether the given time lies strictly inside a window of tolerance minutes on either
     * side of the device's current time. Example: with tolerance 5 at 12:00, only times strictly
     * between 11:55 and 12:05 give true, so either bound itself gives false. A negative tolerance
     * puts the lower bound after the upper one, so the result is false.
     */
    public static boolean isNow(Calendar now, int tolerance) {
        Calendar before = Calendar.getInstance();
        before.add(Calendar.MINUTE, -tolerance);
        Calendar after = Calendar.getInstance();
        after.add(Calendar.MINUTE, tolerance);
        return now.after(before) && now.before(after);
    }

    /**
     * True as soon as any route is bookable or allows a reservation; a trip with no routes gives
     * false.
     */
    public static boolean isTripBookable(Trip trip) {
        for (Route route : trip.routes) {
            if (route.bookable || route.reservationPossible) {
                return true;
            }
        }
        return false;
    }

    /**
     * True only if every checked route has no cost whose price type equals the name of
     * Price.Type.FIXED, and the trip has at least one PUBLIC_TRANSPORT route and one RAIL route.
     * Example: a public transport route and a rail route with no fixed price give true; a public
     * transport route alone gives false. Each route's costs and allCosts must be non-null.
     */
    public static boolean hasPartialFare(Trip trip) {
        boolean isPartialFare = true;

        boolean isPublicTransportRoute = false;
        boolean isRailRoute = false;

        for (Route route : trip.routes) {
            for (AllCost costs : route.costs.allCosts) {
                if (costs.price != null && costs.price.type != null) {
                    // The price type is held as a string, so it is compared with the enum
                    // constant's name rather than the constant itself.
                    if (costs.price.type.equals(Price.Type.FIXED.name())) {
                        isPartialFare = false;
                        // This break only leaves the cost loop; the check after it leaves the
                        // route loop, so routes after the first fixed price are never classified.
                        break;
                    }
                }
            }

            if (!isPartialFare) {
                break;
            }

            // A route counts towards the type flags only after its costs were found free of fixed
            // prices.
            if (MobilitygroupType.PUBLIC_TRANSPORT.equals(route.mobilityGroupType)) {
                isPublicTransportRoute = true;
            } else if (MobilitygroupType.RAIL.equals(route.mobilityGroupType)) {
                isRailRoute = true;
            }
        }

        // Uses non-short-circuit & on plain booleans; since all three are locals, the result
        // equals that of &&.
        return isPartialFare & isPublicTransportRoute & isRailRoute;
    }
}
