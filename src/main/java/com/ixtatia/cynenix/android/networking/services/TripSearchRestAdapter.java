/*
 * Retrofit service for trip searches that sends the time, the origin and the destination as query
 * parameters. All values are strings, coordinates included. It returns the raw response as a
 * Flowable and leaves parsing the body to the caller.
 */
package com.ixtatia.cynenix.android.networking.services;

import io.reactivex.Flowable;

import okhttp3.ResponseBody;

import retrofit2.Response;
import retrofit2.http.GET;
import retrofit2.http.Query;

public interface TripSearchRestAdapter {

    @GET("app/v1/trips/search")
    Flowable<Response<ResponseBody>> getTrips(
            @Query("tripTime") String tripTime,
            @Query("departure") String departure,
            @Query("originType") String originType,
            @Query("originPlaceId") String originPlaceId,
            @Query("originLat") String originLat,
            @Query("originLong") String originLong,
            @Query("destPlaceId") String destPlaceId,
            @Query("destLat") String destLat,
            @Query("destLong") String destLong,
            @Query("language") String language
    );
}
