/*
 * Converts PlaceSearch to and from PlaceJson, mapping fields one to one by name.
 */
package com.ixtatia.cynenix.android.models.moshiadapters

import com.ixtatia.cynenix.android.models.PlaceSearch
import com.squareup.moshi.FromJson
import com.squareup.moshi.ToJson
import java.io.IOException

class PlaceAdapter {

    @FromJson
    @Throws(IOException::class)
    fun fromJson(placeJson: PlaceJson): PlaceSearch {
        // Constructor argument order differs from PlaceJson's; persistenceType is not carried over
        // when reading.
        return PlaceSearch(placeJson.id, placeJson.name, placeJson.dataProvider, placeJson.types,
                placeJson.location, placeJson.address)
    }

    @ToJson
    @Throws(IOException::class)
    fun toJson(place: PlaceSearch): PlaceJson {
        // The persistence type is written as its name, or null when unset.
        return PlaceJson(place.id, place.name, place.location, place.address, place.types, place.dataProvider,
                place.persistenceType?.name)
    }
}
