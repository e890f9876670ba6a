/*
 * Retrofit service for the user's own account: driver's licence status and validation, reading and
 * updating personal data, checking, setting and verifying a PIN, requesting a login email and
 * logging out. requestNewLoginMail is the only call without the retroauth Authenticated
 * annotation. Calls that return Response<ResponseBody> give the caller the HTTP status and leave
 * the body unparsed.
 */
package com.ixtatia.cynenix.android.networking.services;

import com.andretietz.retroauth.Authenticated;
import com.ixtatia.cynenix.android.models.user.AddDriversLicenseValidationRequest;
import com.ixtatia.cynenix.android.models.user.DriversLicenseStatusResponse;
import com.ixtatia.cynenix.android.models.user.EmailRequest;
import com.ixtatia.cynenix.android.models.user.Pin;
import com.ixtatia.cynenix.android.models.user.PinResponse;
import com.ixtatia.cynenix.android.models.user.VerifyPinResponse;
import com.ixtatia.cynenix.android.models.v9.PersonalData;

import io.reactivex.Observable;

import okhttp3.ResponseBody;

import retrofit2.Response;
import retrofit2.http.Body;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.Headers;
import retrofit2.http.POST;
import retrofit2.http.PUT;

public interface UserRestAdapter {

    @Authenticated
    @GET("user/v1/driverlicense/me/status")
    Observable<DriversLicenseStatusResponse> driversLicenseStatus();

    @Authenticated
    @GET("user/v1/users/me")
    Observable<PersonalData> getPersonalData();

    @Authenticated
    @PUT("user/v1/users/me")
    Observable<PersonalData> changePersonalData(
            @Body PersonalData personalData
    );

    @Authenticated
    @GET("user/v1/users/me/pin/exists")
    Observable<PinResponse> hasPin();

    /**
     * setPin and verifyPin send the same Pin body: the PUT stores it, while the POST to verify
     * returns a parsed VerifyPinResponse.
     */
    @Authenticated
    @PUT("user/v1/users/me/pin")
    Observable<Response<ResponseBody>> setPin(
            @Body Pin pin
    );

    @Authenticated
    @POST("user/v1/users/me/pin/verify")
    Observable<VerifyPinResponse> verifyPin(
            @Body Pin pin
    );

    @Authenticated
    @POST("user/v1/driverlicense/me/validations")
    Observable<Response<ResponseBody>> addDriversLicenseValidation(
            @Body AddDriversLicenseValidationRequest addDriversLicenseValidationRequest
    );

    /**
     * Hits the same GET user/v1/users/me as getPersonalData but keeps the raw Response, so the
     * caller sees the HTTP status instead of a parsed PersonalData.
     */
    @Authenticated
    @GET("user/v1/users/me")
    Observable<Response<ResponseBody>> ownStatus();

    @POST("user/v1/auth/email-token")
    Observable<Response<ResponseBody>> requestNewLoginMail(
            @Body EmailRequest emailRequest
    );

    /**
     * Sends the token as the form field last_access_token. FormUrlEncoded makes Retrofit build a
     * form body, and Retrofit requires at least one Field parameter for it.
     */
    @Authenticated
    @FormUrlEncoded
    @POST("user/v1/auth/logout")
    @Headers({"Accept: application/json",
            "Content-Type: application/x-www-form-urlencoded"})
    Observable<Response<ResponseBody>> performLogoutString(
            @Field("last_access_token") String access_token
    );

}
