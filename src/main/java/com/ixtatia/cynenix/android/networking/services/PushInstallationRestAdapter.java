/*
 * Retrofit service for push installations: register POSTs a PushInstallation as the request body,
 * and unregister sends a DELETE by numeric installation id.
 */
package com.ixtatia.cynenix.android.networking.services;

import com.ixtatia.cynenix.android.models.v9.PushInstallation;

import io.reactivex.Observable;

import okhttp3.ResponseBody;

import retrofit2.Response;
import retrofit2.http.Body;
import retrofit2.http.DELETE;
import retrofit2.http.POST;
import retrofit2.http.Path;

public interface PushInstallationRestAdapter {

    /**
     * Both calls return the raw Response with an unconverted ResponseBody, so the status code is
     * available and no model type is parsed.
     */
    @POST("push/v1/device/register")
    Observable<Response<ResponseBody>> register(
            @Body PushInstallation pushInstallation
    );

    @DELETE("push/v1/pushinstallations/{pushInstallationId}")
    Observable<Response<ResponseBody>> unregister(
            @Path("pushInstallationId") Long pushInstallationId
    );

}
