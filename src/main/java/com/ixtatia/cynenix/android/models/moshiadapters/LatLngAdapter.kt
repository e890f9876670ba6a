/*
 * Encodes map coordinates as a two-element JSON array of strings, latitude first and longitude
 * second.
 */
package com.ixtatia.cynenix.android.models.moshiadapters

import com.google.android.gms.maps.model.LatLng
import com.squareup.moshi.FromJson
import com.squareup.moshi.ToJson

class LatLngAdapter {
    @FromJson
    fun fromJson(latLng: List<String>): LatLng {
        // Fewer than two entries throw IndexOutOfBoundsException, extra entries are ignored, and
        // non-numeric text throws NumberFormatException.
        return LatLng(latLng[0].toDouble(), latLng[1].toDouble())
    }

    @ToJson
    fun toJson(location: LatLng): List<String> {
        return listOf(location.latitude.toString(), location.longitude.toString())
    }
}
