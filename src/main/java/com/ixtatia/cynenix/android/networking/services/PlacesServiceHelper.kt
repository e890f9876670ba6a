/*
 * Wraps PlacesRestAdapter place searches by text or by location, passing the language through.
 */
package com.ixtatia.cynenix.android.networking.services

import com.ixtatia.cynenix.android.models.PlaceSearch
import com.ixtatia.cynenix.android.models.v1.Location

import io.reactivex.Observable

class PlacesServiceHelper(
        private val placesRestAdapter: PlacesRestAdapter
) {

    fun searchPlace(searchTerm: String, language: String): Observable<List<PlaceSearch>> {
        return placesRestAdapter.searchPlaces(searchTerm, language)
    }

    /**
     * Empty result lists are dropped, so a location with no matches emits nothing rather than an
     * empty list.
     */
    fun searchPlace(location: Location, language: String): Observable<List<PlaceSearch>> {
        return placesRestAdapter.searchPlaces(location, language)
                .filter { places -> !places.isEmpty() }
    }

}
