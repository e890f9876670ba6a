/*
 * Retrofit service with one GET to app/v11/taxiruf that sends a coordinate as lat and lng query
 * parameters and returns a list of TaxirufResponse.
 */
package com.ixtatia.cynenix.android.networking.services;

import com.ixtatia.cynenix.android.models.v1.TaxirufResponse;

import io.reactivex.Observable;

import java.util.List;

import retrofit2.http.GET;
import retrofit2.http.Query;

public interface TaxirufRestAdapter {

    @GET("app/v11/taxiruf")
    Observable<List<TaxirufResponse>> getTaxiruf(
            @Query("lat") double lat,
            @Query("lng") double lng
    );

}
