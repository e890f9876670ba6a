/*
 * Holds five journey fields that Moshi reads from JSON, with the key class mapped to trainClass,
 * and reports whether all of them are set.
 */
package com.ixtatia.cynenix.android.models

import com.squareup.moshi.Json
import java.io.Serializable

data class DBParams(
    var trains: String? = null,
    @Json(name = "class")
    var trainClass: Int = 0,
    var endStation: String? = null,
    var startStation: String? = null,
    var departureTime: String? = null
) : Serializable {

    fun areDBParamsAvailable(): Boolean {
        // trainClass is a non-null Int, so only the four strings decide the result.
        return listOf(trains, trainClass, endStation, startStation, departureTime).all { it != null }
    }
}
