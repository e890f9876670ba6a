/*
 * Converts a Location to and from a JSON array of two numeric strings.
 */
package com.ixtatia.cynenix.android.models.moshiadapters

import com.ixtatia.cynenix.android.models.v1.Location
import com.squareup.moshi.FromJson
import com.squareup.moshi.ToJson
import java.io.IOException

class LocationAdapter {

    /**
     * Passes the elements to Location in list order; a shorter list or non-numeric text throws.
     */
    @FromJson
    @Throws(IOException::class)
    fun fromJson(location: List<String>): Location =
            Location(location[0].toDouble(), location[1].toDouble())

    @ToJson
    @Throws(IOException::class)
    fun toJson(location: Location): List<String> =
            listOf(location.lng.toString(), location.lat.toString())
}
