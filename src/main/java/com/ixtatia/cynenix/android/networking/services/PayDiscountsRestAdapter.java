/*
 * Reads the user's discount balance summary from the pay discounts service with one authenticated
 * GET.
 */
package com.ixtatia.cynenix.android.networking.services;

import com.andretietz.retroauth.Authenticated;
import com.ixtatia.cynenix.android.models.v9.DiscountBalanceSummary;

import io.reactivex.Observable;

import retrofit2.http.GET;

public interface PayDiscountsRestAdapter {

	@Authenticated
	@GET("pay/discounts/v1/my/discount-balances-summary")
	Observable<DiscountBalanceSummary> getDiscountBalanceSummary();

}
