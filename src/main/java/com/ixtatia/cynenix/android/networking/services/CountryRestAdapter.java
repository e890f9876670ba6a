/*
 * Reads the places service's my-country endpoint without the @Authenticated marker, leaving the
 * response untyped as Object.
 */
package com.ixtatia.cynenix.android.networking.services;

import io.reactivex.Observable;

import retrofit2.http.GET;

public interface CountryRestAdapter {

	@GET("v1/places/my-country")
	Observable<Object> getCountry();

}
