/*
 * Builds two static lookup tables of Android resource ids when the class loads: one keyed by
 * mobility group type, the other by provider name string. Each entry is a ResourceProvider that
 * bundles the icon, color, label text, inverted icon and text style ids. Callers pass a type to
 * getResourcesForMobilityType and read the ids from the holder it returns.
 */
package com.ixtatia.cynenix.android.utils;

import com.ixtatia.cynenix.android.R;
import com.ixtatia.cynenix.android.models.v9.MobilitygroupType;

import java.util.HashMap;
import java.util.Map;

public class ProviderUtil {

    private static Map<MobilitygroupType, ResourceProvider> resourceMap;
    private static Map<String, ResourceProvider> providerIconMap;


    static {
        // Runs once at class initialization, so both tables are filled before any static method
        // can read them.
        resourceMap = initResources();
        providerIconMap = initProviderIconMap();
    }

    private static HashMap<MobilitygroupType, ResourceProvider> initResources() {
        HashMap<MobilitygroupType, ResourceProvider> map = new HashMap<>();

        map.put(MobilitygroupType.BIKE_SHARING, new ResourceProvider(R.drawable.ic__service_bicycle, R.color.bike, R.string.mobility_type_bike_sharing, R.drawable.ic__service_bicycle_reverse, R.style.TextBikeSharing));

        map.put(MobilitygroupType.CAR_RENTAL, new ResourceProvider(R.drawable.ic__service_car, R.color.car, R.string.mobility_type_car_rental, R.drawable.ic__service_car_reverse, R.style.TextCarRental));
        map.put(MobilitygroupType.COACH, new ResourceProvider(R.drawable.ic__service_coach, R.color.bus, R.string.mobility_type_coach, R.drawable.ic__service_coach_reverse, R.style.TextRegular));

        map.put(MobilitygroupType.CAR_SHARING, new ResourceProvider(R.drawable.ic__service_carsharing, R.color.carsharing, R.string.mobility_type_car_sharing, R.drawable.ic__service_carsharing_reverse, R.style.TextCarSharing));
        map.put(MobilitygroupType.FLIGHT, new ResourceProvider(R.drawable.ic__service_flight, R.color.flight, R.string.mobility_type_flight, R.drawable.ic__service_flight_reverse, R.style.TextRegular));

        // MYBIKE and MYCAR share the mybike_bg color but keep their own icons.
        map.put(MobilitygroupType.MYBIKE, new ResourceProvider(R.drawable.ic__myrides_bicycle, R.color.mybike_bg, R.string.mobility_type_mybike, R.drawable.ic__myrides_bicycle_reverse, R.style.TextRegular));
        map.put(MobilitygroupType.MYCAR, new ResourceProvider(R.drawable.ic_car_red, R.color.mybike_bg, R.string.mobility_type_mycar, R.drawable.ic_car_reverse, R.style.TextRegular));

        map.put(MobilitygroupType.PUBLIC_TRANSPORT, new ResourceProvider(R.drawable.ic__service_bus, R.color.pubtrans, R.string.mobility_type_public_transport, R.drawable.ic__service_bus_reverse, R.style.TextPublicTransport));
        map.put(MobilitygroupType.RAIL, new ResourceProvider(R.drawable.ic__service_train, R.color.train, R.string.mobility_type_rail, R.drawable.ic__service_train_reverse, R.style.TextRail));

        map.put(MobilitygroupType.RIDE_SHARING, new ResourceProvider(R.drawable.ic__service_ridesharing, R.color.ridesharing, R.string.mobility_type_ride_sharing, R.drawable.ic__service_ridesharing_reverse, R.style.TextRideSharing));
        map.put(MobilitygroupType.TAXI, new ResourceProvider(R.drawable.ic__service_taxi, R.color.taxi, R.string.mobility_type_taxi, R.drawable.ic__service_taxi_reverse, R.style.TextTaxi));

        // UNDEFINED has null icon, text and inverted icon ids, so callers must null-check these
        // before passing them to resource lookups. WALKING uses 0 as its text id instead of null.
        map.put(MobilitygroupType.UNDEFINED, new ResourceProvider(null, R.color.undefined, null, null, R.style.TextRegular));
        map.put(MobilitygroupType.WALKING, new ResourceProvider(R.drawable.ic__service_walking, R.color.walking, 0, R.drawable.ic__service_walking_reverse, R.style.TextRegular));


        return map;
    }


    private static Map<String, ResourceProvider> initProviderIconMap() {
        Map<String, ResourceProvider> providerIconMap = new HashMap<>();

        // Keys are matched exactly and case-sensitively by the HashMap. Several entries use the
        // same drawable for both the normal and the inverted icon.
        providerIconMap.put("mytaxi", new ResourceProvider(R.drawable.ic_labels_taxi, R.color.taxi, R.string.mobility_type_taxi, R.drawable.ic__service_taxi_reverse, R.style.TextTaxi));
        providerIconMap.put("car2go", new ResourceProvider(R.drawable.starlogo_medium_inverted, R.color.car, R.string.mobility_type_car_rental, R.drawable.starlogo_medium_inverted, R.style.TextCarSharing));
        providerIconMap.put("carpooling", new ResourceProvider(R.drawable.ic_taxonomy_ridesharing, R.color.carpooling, R.string.mobility_type_car_sharing, R.drawable.ic_taxonomy_ridesharing, R.style.TextRideSharing));
        providerIconMap.put("metropolradruhr", new ResourceProvider(R.drawable.ic_logo_radruhr, R.color.ruhr, R.string.mobility_type_public_transport, R.drawable.ic_logo_radruhr, R.style.TextRegular));
        providerIconMap.put("nextbike", new ResourceProvider(R.drawable.ic_logo_nextbike, R.color.nextbike, R.string.mobility_type_bike_sharing, R.drawable.ic_logo_nextbike, R.style.TextBikeSharing));
        providerIconMap.put("db", new ResourceProvider(R.drawable.ic_taxonomy_train, R.color.db, R.string.mobility_type_public_transport, R.drawable.ic_taxonomy_train, R.style.TextRail));

        //default provider
        providerIconMap.put("default", new ResourceProvider(R.drawable.ic__service_bus, R.color.undefined, null, R.drawable.ic__service_bus_reverse, R.style.TextPublicTransport));
        return providerIconMap;
    }

    /**
     * Returns null for a type with no entry. The returned holder is the shared table instance, and
     * its fields are public and mutable, so a change made by one caller is seen by every later
     * lookup.
     */
    public static ResourceProvider getResourcesForMobilityType(MobilitygroupType mobilitygroupType) {
        return resourceMap.get(mobilitygroupType);
    }

    /**
     * The fields are boxed Integers so that a missing resource can be stored as null.
     */
    public static class ResourceProvider {
        public Integer iconId;
        public Integer colorId;
        public Integer textId;
        public Integer invertedIconId;
        public Integer styleId;

        /**
         * Arguments come in the order icon, color, text, inverted icon, style, which both tables
         * above follow.
         */
        public ResourceProvider(Integer iconId, Integer colorId, Integer textId, Integer invertedIconId, Integer styleId) {
            this.iconId = iconId;
            this.colorId = colorId;
            this.textId = textId;
            this.invertedIconId = invertedIconId;
            this.styleId = styleId;

        }
    }


}
