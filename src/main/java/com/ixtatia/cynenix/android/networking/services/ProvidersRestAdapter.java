/*
 * Retrofit service that loads the Provider list for a service type, which Retrofit substitutes
 * into the providermetadata/providers/{serviceType} path.
 */
package com.ixtatia.cynenix.android.networking.services;

import com.ixtatia.cynenix.android.models.v9.Provider;

import io.reactivex.Observable;

import java.util.List;

import retrofit2.http.GET;
import retrofit2.http.Path;

public interface ProvidersRestAdapter {

    @GET("app/v1/providermetadata/providers/{serviceType}")
    Observable<List<Provider>> getProviders(
            @Path("serviceType") String serviceType
    );


}
