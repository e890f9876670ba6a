/*
 * Authenticated pay service endpoints for the user's addresses, payment profiles and payment
 * methods, plus requesting a new Braintree client token. Calls without a typed result return the
 * raw Response, which is emitted for any HTTP status, so callers check success themselves.
 */
package com.ixtatia.cynenix.android.networking.services;

import com.andretietz.retroauth.Authenticated;
import com.ixtatia.cynenix.android.models.v9.AbstractPaymentMethod;
import com.ixtatia.cynenix.android.models.v9.Address;
import com.ixtatia.cynenix.android.models.v9.BraintreeClientTokenResponse;
import com.ixtatia.cynenix.android.models.v9.PaymentMethodApiRequest;
import com.ixtatia.cynenix.android.models.v9.PaymentProfile;
import com.ixtatia.cynenix.android.models.v9.PaymentProfileRequest;

import io.reactivex.Observable;

import java.util.List;

import okhttp3.ResponseBody;

import retrofit2.Response;
import retrofit2.http.Body;
import retrofit2.http.DELETE;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.PUT;
import retrofit2.http.Path;

public interface PayRestAdapter {

	/**
	 * Here the body comes before the id in the argument list. The order affects only callers, not
	 * the request that is sent.
	 */
	@Authenticated
	@PUT("pay/v1/my/addresses/{addressId}")
	Observable<Response<ResponseBody>> updateAddress(@Body Address address, @Path("addressId") String addressId);

	@Authenticated
	@POST("pay/v1/my/addresses")
	Observable<Address> addAddress(@Body Address address);

	/**
	 * Fetches one address by id; the list of all the user's addresses comes from getMyAddresses.
	 */
	@Authenticated
	@GET("pay/v1/my/addresses/{id}")
	Observable<Address> getAddress(@Path("id") String id);

	@Authenticated
	@DELETE("pay/v1/my/addresses/{id}")
	Observable<Response<ResponseBody>> deleteAddress(@Path("id") String id);

	@Authenticated
	@GET("pay/v1/my/addresses")
	Observable<List<Address>> getMyAddresses();

	/**
	 * Profiles are written as a PaymentProfileRequest and read back as PaymentProfile, both on
	 * create and on edit.
	 */
	@Authenticated
	@POST("pay/v1/my/payment-profiles")
	Observable<PaymentProfile> addPaymentProfile(@Body PaymentProfileRequest paymentProfile);

	@Authenticated
	@GET("pay/v1/my/payment-profiles")
	Observable<List<PaymentProfile>> getMyPaymentProfiles();

	@Authenticated
	@PUT("pay/v1/my/payment-profiles/{id}")
	Observable<PaymentProfile> editPaymentProfile(@Body PaymentProfileRequest paymentProfile, @Path("id") String id);

	@Authenticated
	@DELETE("pay/v1/my/payment-profiles/{id}")
	Observable<Response<ResponseBody>> deletePaymentProfile(@Path("id") String id);

	/**
	 * Deletes the address sub-resource of the profile with this id, a different URL from
	 * deletePaymentProfile.
	 */
	@Authenticated
	@DELETE("pay/v1/my/payment-profiles/{id}/address")
	Observable<Response<ResponseBody>> removeAddressFromProfile(@Path("id") String id);

	@Authenticated
	@GET("pay/v1/my/payment-methods")
	Observable<List<AbstractPaymentMethod>> getMyPaymentMethods();

	@Authenticated
	@DELETE("pay/v1/my/payment-methods/{id}")
	Observable<Response<ResponseBody>> deletePaymentMethods(@Path("id") String id);

	/**
	 * Methods are added with a PaymentMethodApiRequest and parsed back as the abstract method
	 * type. The converter must be able to build the concrete subtype from the response.
	 */
	@Authenticated
	@POST("pay/v1/my/payment-methods")
	Observable<AbstractPaymentMethod> addPaymentMethod(@Body PaymentMethodApiRequest paymentMethodApiRequest);

	/**
	 * A PUT whose body and response share the BraintreeClientTokenResponse type.
	 */
	@Authenticated
	@PUT("pay/v1/braintree/new-client-token")
	Observable<BraintreeClientTokenResponse> newClientToken(@Body BraintreeClientTokenResponse clientToken);

}
