/*
 * Retrofit service that fetches the Agency list for one provider. The provider goes into the URL
 * path, and the coordinate is sent as the lat and lng query parameters.
 */
package com.ixtatia.cynenix.android.networking.services;

import com.ixtatia.cynenix.android.models.v9.Agency;

import io.reactivex.Observable;

import java.util.List;

import retrofit2.http.GET;
import retrofit2.http.Path;
import retrofit2.http.Query;

public interface ProviderInformationRestAdapter {

    @GET("app/v1/info/agencies/{provider}")
    Observable<List<Agency>> getAgencies(
            @Path("provider") String provider,
            @Query("lat") double lat,
            @Query("lng") double lng
    );

}
