/*
 * Fetches the user's invoices, filtered by the from, to and states query values.
 */
package com.ixtatia.cynenix.android.networking.services;

import com.andretietz.retroauth.Authenticated;
import com.ixtatia.cynenix.android.models.v9.Invoice;

import io.reactivex.Observable;

import java.util.List;

import retrofit2.http.GET;
import retrofit2.http.Query;

public interface InvoiceRestAdapter {

	@Authenticated
	@GET("pay/v1/my/invoices?size=10000")
	Observable<List<Invoice>> getInvoices(@Query("from") String from, @Query("to") String to, @Query("states") String states);

}
