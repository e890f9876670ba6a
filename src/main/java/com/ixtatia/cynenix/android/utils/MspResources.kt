/*
 * Maps vehicle types, provider ids, languages and charge levels to drawable resource ids through
 * stateless lookups on one object. Most methods are a single when expression, and all are marked
 * @JvmStatic so Java code can call them without going through INSTANCE. Unmatched inputs fall back
 * to a generic drawable, or to 0 where a provider has no logo, so callers must treat 0 as no
 * drawable.
 */
package com.ixtatia.cynenix.android.utils

import com.ixtatia.cynenix.android.R
import com.ixtatia.cynenix.android.models.v9.MobilitygroupType
import com.ixtatia.cynenix.android.models.v9.Vehicle
import com.ixtatia.cynenix.android.models.v9.Vehicle.Type

object MspResources {
    /**
     * Several types share a drawable, e.g. BAHN and RBAHN both use circle_rails_background;
     * NACHTBUS and AUTO have no entry, so get() on them gives null.
     */
    private val grouptypeIconsLight = hashMapOf(
            Type.UNKNOWN to R.drawable.ic_help_outline_black_24dp,
            Type.ANRUFSAMMELTAXI to R.drawable.ic_local_taxi,
            Type.BAHN to R.drawable.circle_rails_background,
            Type.BUS to R.drawable.circle_bus_background,
            Type.FAEHRE to R.drawable.circle_ferry_background,
            Type.FAHRRAD to R.drawable.circle_bike_blue_background,
            Type.FUSSWEG to R.drawable.circle_walking_background,
            Type.METROTRAM to R.drawable.circle_12_background,
            Type.RBAHN to R.drawable.circle_rails_background,
            Type.SBAHN to R.drawable.circle_12_background,
            Type.SCHIFF to R.drawable.circle_ferry_background,
            Type.SCHWEBEBAHN to R.drawable.circle_aline_background,
            Type.SEILBAHN to R.drawable.circle_aline_background,
            Type.STADTBAHN to R.drawable.circle_12_background,
            Type.STRASSENBAHN to R.drawable.circle_12_background,
            Type.TAXI to R.drawable.ic_local_taxi,
            Type.TRAM to R.drawable.circle_12_background,
            Type.UBAHN to R.drawable.circle_12_background,
            Type.USTADTBAHN to R.drawable.circle_12_background,
            Type.ZAHNRADBAHN to R.drawable.circle_12_background,
            Type.OTHER to R.drawable.ic_help_outline_black_24dp
    )

    /**
     * Same keys as the light map, with a separate icon set.
     */
    private val grouptypeIconsDark = hashMapOf(
            Type.UNKNOWN to R.drawable.ic_service,
            Type.ANRUFSAMMELTAXI to R.drawable.ic_local_taxi_white_24dp,
            Type.BAHN to R.drawable.ic_train_white_24dp,
            Type.BUS to R.drawable.ic_directions_bus_white_24dp,
            Type.FAEHRE to R.drawable.ic_ferry_white_24dp,
            Type.FAHRRAD to R.drawable.ic_bike_white_24dp,
            Type.FUSSWEG to R.drawable.ic_walk_white,
            Type.METROTRAM to R.drawable.ic_sbahn,
            Type.RBAHN to R.drawable.ic_train_white_24dp,
            Type.SBAHN to R.drawable.ic_sbahn,
            Type.SCHIFF to R.drawable.ic_ferry_white_24dp,
            Type.SCHWEBEBAHN to R.drawable.ic_aline,
            Type.SEILBAHN to R.drawable.ic_aline,
            Type.STADTBAHN to R.drawable.ic_sbahn,
            Type.STRASSENBAHN to R.drawable.ic_sbahn,
            Type.TAXI to R.drawable.ic_local_taxi,
            Type.TRAM to R.drawable.ic_sbahn,
            Type.UBAHN to R.drawable.ic_sbahn,
            Type.USTADTBAHN to R.drawable.ic_sbahn,
            Type.ZAHNRADBAHN to R.drawable.ic_sbahn,
            Type.OTHER to R.drawable.ic_service
    )

    @JvmStatic
    fun getVehicleIcon(type: Type?, providerId: String?): Int {
        // A null type skips the when and reaches ic_service at the end; providerId is read only
        // for FAHRRAD and TAXI.
        type?.let {
            return when (it) {
                // NACHTBUS and AUTO appear only here, not in the icon maps above.
                Vehicle.Type.BUS, Vehicle.Type.ANRUFSAMMELTAXI, Vehicle.Type.NACHTBUS ->
                    R.drawable.ic_directions_bus_white_24dp
                Vehicle.Type.SBAHN, Vehicle.Type.UBAHN, Vehicle.Type.USTADTBAHN ->
                    R.drawable.ic_sbahn_white_24dp
                Vehicle.Type.TRAM, Vehicle.Type.STADTBAHN, Vehicle.Type.STRASSENBAHN,
                Vehicle.Type.SCHWEBEBAHN, Vehicle.Type.METROTRAM ->
                    R.drawable.ic_sbahn
                Vehicle.Type.BAHN, Vehicle.Type.RBAHN ->
                    R.drawable.ic_bahn_white_24dp
                Vehicle.Type.FAEHRE, Vehicle.Type.SCHIFF ->
                    R.drawable.ic_boat_white_24dp
                Vehicle.Type.ZAHNRADBAHN ->
                    R.drawable.ic_rack_railway_white_24dp
                Vehicle.Type.SEILBAHN ->
                    R.drawable.ic_aline
                Vehicle.Type.FUSSWEG ->
                    R.drawable.ic_walk_white
                // Only the three listed provider ids get the generic bike icon; any other id, null
                // included, gets the other bike drawable.
                Vehicle.Type.FAHRRAD -> when (providerId) {
                    "metropolradruhr", "nextbike", "norisbike" ->
                        R.drawable.ic_bike_white_24dp
                    else ->
                        R.drawable.ic_bike_logo_car2go
                }
                // Only one provider id gets its own taxi drawable; null or any other id gets
                // ic_local_taxi_white_24dp.
                Vehicle.Type.TAXI -> when (providerId) {
                    "mytaxi" ->
                        R.drawable.ic_taxi_mytaxi
                    else ->
                        R.drawable.ic_local_taxi_white_24dp
                }
                Vehicle.Type.AUTO ->
                    R.drawable.ic_directions_car_white_24dp
                Vehicle.Type.UNKNOWN, Vehicle.Type.OTHER ->
                    R.drawable.ic_service
            }
        }
        return R.drawable.ic_service
    }

    @JvmStatic
    fun getPSpotIcon(
            stationType: String
    ) = when (stationType) {
        "CHARGING_STATION" ->
            R.drawable.ic_ecopoint_default
        else ->
            R.drawable.ic_ecopoint_default
    }

    /**
     * The match is exact, so only "de" gets the _de drawable; a regional code such as "de-DE"
     * falls back to the _en one.
     */
    @JvmStatic
    fun getGreyStampFeinstaubResource(language: String) = when (language) {
        "de" -> R.drawable.imageselector_grey_stamp_feinstaub_de
        "en" -> R.drawable.imageselector_grey_stamp_feinstaub_en
        else -> R.drawable.imageselector_grey_stamp_feinstaub_en
    }

    /**
     * Same language rule as the grey variant.
     */
    @JvmStatic
    fun getWhiteStampFeinstaubResource(language: String) = when (language) {
        "de" -> R.drawable.imageselector_white_stamp_feinstaub_de
        "en" -> R.drawable.imageselector_white_stamp_feinstaub_en
        else -> R.drawable.imageselector_white_stamp_feinstaub_en
    }

    @JvmStatic
    fun getPoweredByDrawableForProvider(providerId: String, type: MobilitygroupType?) = when (providerId) {
        "car2go" -> R.drawable.by_car2go
        "db" -> {
            // For this provider a logo is shown only for RAIL groups; any other or null type gives
            // 0.
            when (type) {
                MobilitygroupType.RAIL -> R.drawable.by_db
                else -> 0
            }
        }
        "hvv" -> R.drawable.by_hvv
        "mvv" -> R.drawable.by_mvv
        "mytaxi" -> R.drawable.by_mytaxi
        "nextbike" -> R.drawable.by_nextbike
        "vbb" -> R.drawable.by_vbb
        "vgn" -> R.drawable.by_vgn
        "vrr" -> R.drawable.by_vrr
        "vvs" -> R.drawable.by_vvs
        else -> 0
    }

    /**
     * Same ids as getPoweredByDrawableForProvider, but the group type is ignored and one id maps
     * to a separate logo drawable instead of its by_ drawable.
     */
    @JvmStatic
    fun getTicketLogo(providerId: String) = when (providerId) {
        "car2go" -> R.drawable.by_car2go
        "db" -> R.drawable.by_db
        "hvv" -> R.drawable.by_hvv
        "mvv" -> R.drawable.by_mvv
        "mytaxi" -> R.drawable.by_mytaxi
        "nextbike" -> R.drawable.by_nextbike
        "vbb" -> R.drawable.by_vbb
        "vgn" -> R.drawable.by_vgn
        "vrr" -> R.drawable.by_vrr
        "vvs" -> R.drawable.vvs_logo
        else -> 0
    }

    @JvmStatic
    fun getValidProviders() = listOf("CHARGING_STATION", "hvv", "vvs", "vbb", "vrr", "mvv", "vgn", "db", 
            "nextbike", "metropolradruhr", "norisbike", "car2go", "mytaxi")

    @JvmStatic
    fun getCar2goChargingIcon(charging: Int) = when {
        charging >= 80 -> R.drawable.ic_charging_full
        charging > 60 -> R.drawable.ic_charging_high
        charging > 45 -> R.drawable.ic_charging_mid
        charging > 35 -> R.drawable.ic_charging_low
        else -> R.drawable.ic_charging
    }
}
