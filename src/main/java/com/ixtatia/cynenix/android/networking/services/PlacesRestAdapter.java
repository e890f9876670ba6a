/*
 * Retrofit service for place lookups, each returning an RxJava Observable: free-text search with
 * or without a location, reverse geocoding from a location alone, and fetching one place by id.
 * Every call sends a language query parameter.
 */
package com.ixtatia.cynenix.android.networking.services;

import com.ixtatia.cynenix.android.models.PlaceSearch;
import com.ixtatia.cynenix.android.models.v1.Location;

import io.reactivex.Observable;

import java.util.List;

import retrofit2.http.GET;
import retrofit2.http.Path;
import retrofit2.http.Query;

public interface PlacesRestAdapter {

    @GET("v1/places")
    Observable<List<PlaceSearch>> searchPlaces(
            @Query("q") String query,
            @Query("location") Location location,
            @Query("language") String language
    );

    @GET("v1/places")
    Observable<List<PlaceSearch>> searchPlaces(
            @Query("q") String query,
            @Query("language") String language
    );

    /**
     * Sends the same GET v1/places with q and language as the two-argument searchPlaces overload
     * above.
     */
    @GET("v1/places")
    Observable<List<PlaceSearch>> searchPlacesSearch(
            @Query("q") String query,
            @Query("language") String language
    );

    @GET("v1/places/geocode")
    Observable<List<PlaceSearch>> searchPlaces(
            @Query("location") Location location,
            @Query("language") String language
    );

    @GET("v1/places/{id}")
    Observable<PlaceSearch> searchPlace(
            @Path("id") String id,
            @Query("language") String language
    );

}
