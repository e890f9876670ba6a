/*
 * Converts between LegJson and Leg in both directions, copying alarms, hints, costs, steps, times,
 * agencies, line, vehicles, driver info, path, start and end points, travel mode, label and
 * encoded path.
 */
package com.ixtatia.cynenix.android.models.moshiadapters

import com.ixtatia.cynenix.android.models.v9.Leg
import com.squareup.moshi.FromJson
import com.squareup.moshi.ToJson

class LegAdapter {
    @FromJson
    fun fromJson(legJson: LegJson): Leg {
        return Leg(legJson.alarms, legJson.hints, legJson.costs, legJson.steps, legJson.scheduledArrivalTime, legJson.arrivalTime, legJson.scheduledDepartureTime, legJson.departureTime, legJson.agencies, legJson.line, legJson.vehicles, legJson.driverInfo, legJson.path, legJson.start, legJson.end, legJson.travelMode, legJson.label, legJson.encodedPath)
    }

    @ToJson
    fun toJson(leg: Leg): LegJson {
        // Arguments are positional and LegJson's constructor order differs from Leg's, placing the
        // four times after label, so reordering either class's parameters means checking this
        // call.
        return LegJson(leg.alarms, leg.hints, leg.costs, leg.steps, leg.agencies, leg.line, leg.vehicles, leg.driverInfo, leg.path, leg.end, leg.start, leg.travelMode, leg.label, leg.scheduledArrivalTime, leg.arrivalTime, leg.scheduledDepartureTime, leg.departureTime, leg.encodedPath)
    }

}
