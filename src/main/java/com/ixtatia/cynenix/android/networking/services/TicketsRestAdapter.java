/*
 * Retrofit service with three overloads of the same GET for available tickets, each marked with
 * retroauth's Authenticated annotation for token handling. Every overload sends the provider, and
 * the longer ones add filter parameters.
 */
package com.ixtatia.cynenix.android.networking.services;

import com.andretietz.retroauth.Authenticated;
import com.ixtatia.cynenix.android.models.v9.Ticket;

import io.reactivex.Observable;

import java.util.List;

import retrofit2.http.GET;
import retrofit2.http.Query;

public interface TicketsRestAdapter {

    @Authenticated
    @GET("book/v1/tickets/available/")
    Observable<List<Ticket>> getTickets(
            @Query("provider") String provider
    );

    /**
     * Retrofit leaves out a query parameter whose value is null, so callers can pass null for any
     * Integer or String filter they don't need.
     */
    @Authenticated
    @GET("book/v1/tickets/available/")
    Observable<List<Ticket>> getTickets(
            @Query("provider") String provider,
            @Query("stations") Integer stations,
            @Query("scope") String scope,
            @Query("vehicles") String vehicles,
            @Query("distance") Integer distance
    );

    @Authenticated
    @GET("book/v1/tickets/available/")
    Observable<List<Ticket>> getTickets(
            @Query("provider") String provider,
            @Query("scope") String scope,
            @Query("zonesAmount") Integer zonesAmount
    );
}
