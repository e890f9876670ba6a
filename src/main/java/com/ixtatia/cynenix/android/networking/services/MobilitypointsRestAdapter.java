/*
 * Queries mobility points inside a map bounding box, single points by id and provider, and
 * provider images, all without the @Authenticated marker.
 */
package com.ixtatia.cynenix.android.networking.services;

import android.graphics.Bitmap;

import com.ixtatia.cynenix.android.models.v9.Mobilitypoint;

import io.reactivex.Observable;

import java.util.List;

import retrofit2.http.GET;
import retrofit2.http.Query;

public interface MobilitypointsRestAdapter {

	/**
	 * The box is given by its south-west and north-east corners. Example: south 48.1, west 11.5,
	 * north 48.2, east 11.6 spans a small rectangle.
	 */
	@GET("app/v1/mobilitypoints")
	Observable<List<Mobilitypoint>> getMobilitypoints(@Query("southWestLat") double southLatitude, @Query("southWestLng") double westLongitude,
	                                                  @Query("northEastLat") double northLatitude, @Query("northEastLng") double eastLongitude);

	@GET("app/v1/mobilitypoint")
	Observable<Mobilitypoint> getMobilitypoint(@Query("mobilityPointId") String id, @Query("providerId") String providerId);


	/**
	 * Same endpoint as getMobilitypoint with a period window added. Null period values are left
	 * out of the query.
	 */
	@GET("app/v1/mobilitypoint")
	Observable<Mobilitypoint> getMobilitypointUpdate(@Query("mobilityPointId") String id, @Query("providerId") String providerId, @Query("periodStart") String periodStart, @Query("periodEnd") String periodEnd);


	/**
	 * A Bitmap result needs a converter that can decode image bytes, registered on the Retrofit
	 * instance.
	 */
	@GET("app/v1/mobilitypoints/image")
	Observable<Bitmap> getImage(@Query("imageUrl") String url, @Query("providerId") String providerId);

}
