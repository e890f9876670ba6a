/*
 * Declares the booking service endpoints as Retrofit methods that return RxJava Single or
 * Observable streams, each marked @Authenticated. Several methods share the same URL and method
 * and differ only in body or result type. The three car2go PUT calls on bookings/{id} even share
 * the body type, so the action they perform must come from the contents of the request object.
 */
package com.ixtatia.cynenix.android.networking.services;

import com.andretietz.retroauth.Authenticated;
import com.ixtatia.cynenix.android.models.booking.BookingCar2Go;
import com.ixtatia.cynenix.android.models.booking.BookingCar2goRequest;
import com.ixtatia.cynenix.android.models.booking.BookingMyTaxi;
import com.ixtatia.cynenix.android.models.booking.BookingMyTaxiRequest;
import com.ixtatia.cynenix.android.models.booking.BookingPrerequisitesResponse;
import com.ixtatia.cynenix.android.models.booking.BookingPublicTransport;
import com.ixtatia.cynenix.android.models.booking.dbahn.model.DBahnBookingIdResponse;
import com.ixtatia.cynenix.android.models.booking.dbahn.model.DBahnBookingRequest;
import com.ixtatia.cynenix.android.models.booking.dbahn.model.DBahnTicketOfferRequest;
import com.ixtatia.cynenix.android.models.booking.dbahn.model.OffersResponse;
import com.ixtatia.cynenix.android.models.booking.dbahn.model.TicketOfferResponse;
import com.ixtatia.cynenix.android.models.v9.FavoriteConnection;
import com.ixtatia.cynenix.android.models.v9.TicketBookingRequest;

import io.reactivex.Observable;
import io.reactivex.Single;

import java.util.List;

import okhttp3.ResponseBody;

import retrofit2.Response;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.PUT;
import retrofit2.http.Path;
import retrofit2.http.Query;

public interface BookingRestAdapter {

	/**
	 * Retrofit leaves a query parameter out of the URL when its value is null, so fail is sent
	 * only when given.
	 */
	@Authenticated
	@POST("book/v1/bookings/")
	Single<BookingPublicTransport> bookTickets(@Body TicketBookingRequest request, @Query("fail") String fail);

	/**
	 * Same GET path as getMyTaxiBooking and getBookingsId. The caller chooses the model the
	 * response is parsed into by picking the method.
	 */
	@Authenticated
	@GET("book/v1/bookings/{id}")
	Observable<BookingCar2Go> getCar2goBooking(@Path("id") String id);

	/**
	 * Open, finish and cancel below all PUT to this same path with a BookingCar2goRequest body.
	 */
	@Authenticated
	@PUT("book/v1/bookings/{id}")
	Observable<Response<ResponseBody>> openCar2go(@Path("id") String id,  @Body BookingCar2goRequest bookingCar2goRequest);

	@Authenticated
	@PUT("book/v1/bookings/{id}")
	Observable<Response<ResponseBody>> finishCar2goBooking(@Path("id") String id, @Body BookingCar2goRequest bookingCar2goRequest);

	@Authenticated
	@PUT("book/v1/bookings/{id}")
	Observable<Response<ResponseBody>> cancelCar2goBooking(@Path("id") String id, @Body BookingCar2goRequest bookingCar2goRequest);

	/**
	 * A raw Response result is emitted for any HTTP status rather than as an error, so callers
	 * must check the status code themselves.
	 */
	@Authenticated
	@POST("book/v1/bookings")
	Observable<Response<ResponseBody>> reserveCar2go(@Body BookingCar2goRequest bookingCar2goRequest);

	/**
	 * Posts to the lvc sub-resource of the booking with the given id.
	 */
	@Authenticated
	@POST("book/v1/bookings/{id}/lvc")
	Observable<Response<ResponseBody>> showCar2goLVC(@Path("id") String id, @Body BookingCar2goRequest request);

	/**
	 * The whole booking list is parsed as car2go bookings, whatever provider each entry belongs
	 * to.
	 */
	@Authenticated
	@GET("book/v1/bookings")
	Observable<List<BookingCar2Go>> getBookings();

	@Authenticated
	@PUT("book/v1/bookings/{id}")
	Observable<Response<ResponseBody>> cancelMytaxiBooking(@Path("id") String id, @Body BookingMyTaxiRequest bookingMyTaxiRequest);

	@Authenticated
	@GET("book/v1/bookings/{id}")
	Observable<BookingMyTaxi> getMyTaxiBooking(@Path("id") String id);

	/**
	 * Confirm sends a tip wrapper object. The reject call below sends a plain String body, whose
	 * encoding depends on the converter set on the Retrofit instance.
	 */
	@Authenticated
	@PUT("book/v1/bookings/{id}/confirm")
	Observable<Response<ResponseBody>> confirmPaymentDemand(@Path("id") String id, @Body BookingMyTaxi.TipWrapper tipWrapper);

	@Authenticated
	@PUT("book/v1/bookings/{id}/reject")
	Observable<Response<ResponseBody>> rejectPaymentDemand(@Path("id") String id, @Body String confirm);

	/**
	 * Same POST path as reserveCar2go and postBookings; only the body and the result wrapper
	 * differ.
	 */
	@Authenticated
	@POST("book/v1/bookings")
	Single<Response<ResponseBody>> createMyTaxiBooking(@Body BookingMyTaxiRequest bookingMyTaxiRequest);

	/**
	 *
	 * DB Bahn service
	 */
	@Authenticated
	@GET("book/v1/bookings-db/offers")
	Observable<OffersResponse> getBookingDBOffers(@Query("startStation") String startStation,
	                                              @Query("endStation") String endStation,
	                                              @Query("departureTime") long departureTime,
	                                              @Query("class") int serviceClass,
	                                              @Query("trains") String trains);

	/**
	 * Same endpoint as the preceding offers query, but departureTime is sent as a String rather
	 * than a long and bahnCard is added. A null bahnCard is left out of the URL.
	 */
	@Authenticated
	@GET("book/v1/bookings-db/offers")
	Observable<OffersResponse> getBookingDBOffersBahnCard(@Query("startStation") String startStation,
	                                                      @Query("endStation") String endStation,
	                                                      @Query("departureTime") String departureTime,
	                                                      @Query("bahnCard") String bahnCard,
	                                                      @Query("class") int serviceClass,
	                                                      @Query("trains") String trains);

	/**
	 * A Single emits exactly one parsed offer response or an error.
	 */
	@Authenticated
	@POST("book/v1/bookings-db/requests")
	Single<TicketOfferResponse> postBookingDBRequests(@Body DBahnTicketOfferRequest dBahnTicketOfferRequest);

	@Authenticated
	@GET("book/v1/bookings/{id}")
	Single<DBahnBookingIdResponse> getBookingsId(@Path("id") String id);

	@Authenticated
	@POST("book/v1/bookings")
	Observable<Response<ResponseBody>> postBookings(@Body DBahnBookingRequest dBahnBookingRequest);

	/**
	 * Favorite connections are read here from the orders path of the booking service, which
	 * differs from the favorites path used in FavoritesRestAdapter.
	 */
	@Authenticated
	@GET("book/v1/orders")
	Observable<List<FavoriteConnection>> getFavoriteConnections();

	/**
	 * Latitude and longitude are boxed Doubles, so passing null omits them from the query.
	 */
	@Authenticated
	@GET("book/v1/prerequisites")
	Observable<BookingPrerequisitesResponse> getPrerequisites(@Query("provider") String provider, @Query("latitude") Double latitude, @Query("longitude") Double longitude);

}
