/*
 * Retrofit service that sends the platform, the app version and the product to
 * app/v1/compatibility and returns the raw response, leaving status and body handling to the
 * caller.
 */
package com.ixtatia.cynenix.android.networking.services;

import io.reactivex.Observable;

import okhttp3.ResponseBody;

import retrofit2.Response;
import retrofit2.http.GET;
import retrofit2.http.Query;

public interface VersionRestAdapter {

    @GET("app/v1/compatibility")
    Observable<Response<ResponseBody>> getVersion(
            @Query("platform") String platform,
            @Query("version") String version,
            @Query("product") String product
    );

}
