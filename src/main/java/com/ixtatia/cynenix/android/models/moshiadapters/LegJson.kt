/*
 * Holds one travel leg in its JSON shape. It carries the start and end places, the travel mode,
 * scheduled and actual arrival and departure times, and the route both as a point list and as an
 * encoded string. It also holds the leg's steps, line, agencies, vehicles, costs and driver info.
 */
package com.ixtatia.cynenix.android.models.moshiadapters

import com.ixtatia.cynenix.android.models.PlaceMobilityPointAndTripSearch
import com.ixtatia.cynenix.android.models.v9.Agency
import com.ixtatia.cynenix.android.models.v9.Costs
import com.ixtatia.cynenix.android.models.v9.DriverInfo
import com.ixtatia.cynenix.android.models.v9.Line
import com.ixtatia.cynenix.android.models.v9.SerializableLatLng
import com.ixtatia.cynenix.android.models.v9.Step
import com.ixtatia.cynenix.android.models.v9.TravelMode
import com.ixtatia.cynenix.android.models.v9.Vehicle
import java.util.Calendar

/**
 * All properties are nullable, so any key may be absent; alarms and hints keep untyped elements.
 */
data class LegJson(
    val alarms: List<Any>?,
    val hints: List<Any>?,
    val costs: Costs?,
    val steps: List<Step>?,
    val agencies: List<Agency>?,
    val line: Line?,
    val vehicles: List<Vehicle>?,
    val driverInfo: DriverInfo?,
    val path: List<SerializableLatLng>?,
    val end: PlaceMobilityPointAndTripSearch?,
    val start: PlaceMobilityPointAndTripSearch?,
    val travelMode: TravelMode?,
    val label: String?,
    val scheduledArrivalTime: Calendar?,
    val arrivalTime: Calendar?,
    val scheduledDepartureTime: Calendar?,
    val departureTime: Calendar?,
    val encodedPath: String?
)
