package com.cynenix.network;

import com.cynenix.network.model.ErrorResponse;
import com.cynenix.network.model.Token;
import com.cynenix.network.model.UserInfo;

import io.reactivex.Single;

import retrofit2.Response;
import retrofit2.http.Body;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.POST;

/**
 * Four calls share /user/v1/auth/token and differ only in grant_type and their form fields.
 * aquireAccessToken and getUser return bare bodies, so with the RxJava2 adapter any non-2xx
 * arrives as an error. All other calls return Response, so every non-2xx reaches the success path
 * and callers must check isSuccessful themselves. emailLogin and emailRegistration never return a
 * token; only the mailed link leads to one through aquireAccessToken. Every token request sends
 * the device id, and the social logins also send the client locale. refreshToken is called
 * synchronously from CynenixProvider and needs only the grant type and the stored refresh token.
 * All calls use this interface's relative paths against the environment endpoint given to
 * createLoginService.
 */
interface CynenixLoginService {

    /**
     * Logs in a user by using it's email and a email token, the user probably received.
     *
     * @param grant_type  the grant-type (at the moment it's only email_token)
     * @param email       the email of the user
     * @param email_token the email token of the user
     * @param deviceId    (optional) the device id
     * @return the AccessTokenResponse this is a wrapper for the AccessToken and a RefreshToken
     */
    @FormUrlEncoded
    @POST("/user/v1/auth/token")
    Single<Token> aquireAccessToken(
            @Field("grant_type") String grant_type,
            @Field("username") String email,
            @Field("email_token") String email_token,
            @Field("device_id") String deviceId);

    /**
     * Loads the user's information using an AccessToken the user has previously acquired.
     *
     * @param authorization        the AUthorization 'Bearer $TOKEN'-Header value
     * @return the UserInfo of the user
     */
    @GET("/user/v1/users/me")
    Single<UserInfo> getUser(@Header("Authorization") String authorization);

    /**
     * Can be called when a user wants to login via email. A server request is sent to the server,
     * the server then sends an Email to the given address.
     *
     * @param emailRequest the {@link EmailRequest}
     * @return ok or error, but not the access token!
     */
    @POST("/user/v1/auth/email-token")
    Single<Response<ErrorResponse>> emailLogin(@Body EmailRequest emailRequest);

    /**
     * Can be used to acquire an access token by logging in via facebook
     *
     * @param grantType               the grand-type (at the moment it's only facebook_access_token)
     * @param facebookAccessToken     the access_token received via the facebook api
     * @param facebookAppId           the facebook app id of the facebook app
     * @param deviceId                (optional) the device id
     * @param clientLocale            the locale of the client
     * @return the AccessToken and a RefreshToken OR an ErrorResponse
     */
    @FormUrlEncoded
    @POST("/user/v1/auth/token")
    Single<Response<Token>> facebookLogin(
            @Field("grant_type") String grantType,
            @Field("facebook_access_token") String facebookAccessToken,
            @Field("facebook_app_id") String facebookAppId,
            @Field("device_id") String deviceId,
            @Field("client_locale") String clientLocale);

    /**
     * Can be used to acquire an access token by logging in via Google
     *
     * @param grantType               the grand-type (at the moment it's only google_id_token)
     * @param code                    the id token received from google
     * @param deviceId                (optional) the device id
     * @param clientLocale            the locale of the client
     * @return the AccessToken and a RefreshToken OR An ErrorResponse
     */
    @FormUrlEncoded
    @POST("/user/v1/auth/token")
    Single<Response<Token>> googleLogin(
            @Field("grant_type") String grantType,
            @Field("google_id_token") String code,
            @Field("device_id") String deviceId,
            @Field("client_locale") String clientLocale);

    /**
     * This is used to register a user via google
     *
     * @param request the {@link RegistrationRequest}
     * @return the AccessToken and a RefreshToken OR an error
     */
    @POST("/user/v1/registration/googleId")
    Single<Response<Token>> googleRegistration(@Body RegistrationRequest request);

    /**
     * This is used to register a user via facebook
     *
     * @param registrationRequest the {@link RegistrationRequest}
     * @return the AccessToken and a RefreshToken OR an error
     */
    @POST("/user/v1/registration/facebook")
    Single<Response<Token>> facebookRegistration(@Body RegistrationRequest registrationRequest);

    /**
     * This is for registration only, to acquire an access token call {@link #emailLogin(EmailRequest)}
     * This is used to register a user via email
     *
     * @param registrationRequest the {@link RegistrationRequest} OK or ERROR
     */
    @POST("/user/v1/registration/email")
    Single<Response<ErrorResponse>> emailRegistration(@Body RegistrationRequest registrationRequest);

    /**
     * Acquires a new access token using the refresh token.
     *
     * @param grantType    the type of the grant, always {@code refresh_token}
     * @param refreshToken the token which is sent to refresh the token
     * @return the new {@link Token} or an error {@link Response}
     */
    @FormUrlEncoded
    @POST("/user/v1/auth/token")
    Single<Response<Token>> refreshToken(
            @Field("grant_type") String grantType,
            @Field("refresh_token") String refreshToken);


}
