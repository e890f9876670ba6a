/*
 * Authenticated order endpoints. Orders are created from a connection, from a stored connection id
 * or from a mobility point, then updated and fetched. Ticket offers can be recalculated or looked
 * up in detail.
 */
package com.ixtatia.cynenix.android.networking.services;

import com.andretietz.retroauth.Authenticated;
import com.ixtatia.cynenix.android.models.v9.Order;
import com.ixtatia.cynenix.android.models.v9.OrderViaConnection;
import com.ixtatia.cynenix.android.models.v9.OrderViaMobilityPoint;
import com.ixtatia.cynenix.android.models.v9.Route;
import com.ixtatia.cynenix.android.models.v9.TicketOffer;
import com.ixtatia.cynenix.android.models.v9.TicketOfferRecalculationRequest;

import io.reactivex.Observable;

import java.util.List;

import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.PUT;
import retrofit2.http.Path;
import retrofit2.http.Query;

public interface OrdersRestAdapter {

	@Authenticated
	@POST("app/v1/orders/connection")
	Observable<Order> createBooking(@Body OrderViaConnection orderRequest);

	/**
	 * The whole order is PUT to the collection path with no id in the URL, so the server must
	 * identify it from the body.
	 */
	@Authenticated
	@PUT("app/v1/orders")
	Observable<Order> updateBooking(@Body Order order);

	@Authenticated
	@POST("app/v1/orders/connection/{connectionId}")
	Observable<Order> createBookingFromConnection(@Path("connectionId") Integer connectionId, @Body OrderViaConnection orderRequest);

	@Authenticated
	@POST("app/v1/orders/mobilitypoint")
	Observable<Order> createMobilitypointBooking(@Body OrderViaMobilityPoint orderViaMobilityPoint);

	@Authenticated
	@GET("app/v1/orders/{id}")
	Observable<Order> getOrder(@Path("id") String orderId);

	/**
	 * Posts a recalculation request and receives a list of routes, not offers.
	 */
	@Authenticated
	@POST("app/v1/orders/ticketOffers")
	Observable<List<Route>> recalculateTickets(@Body TicketOfferRecalculationRequest orderViaConnection);

	/**
	 * The journeyId argument is sent as the offerId query parameter.
	 */
	@Authenticated
	@GET("app/v1/orders/ticketDetails")
	Observable<List<TicketOffer>> getTicketOfferDetails(@Query("providerId") String providerId, @Query("offerId") String journeyId);

}
