/*
 * Authenticated endpoints under app/v1/favorites: reading favorite connections, and listing,
 * creating, updating and deleting saved favorite places.
 */
package com.ixtatia.cynenix.android.networking.services;

import com.andretietz.retroauth.Authenticated;
import com.ixtatia.cynenix.android.models.v9.Favorite;
import com.ixtatia.cynenix.android.models.v9.FavoriteConnection;
import com.ixtatia.cynenix.android.models.v9.FavoritePostResponse;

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

public interface FavoritesRestAdapter {

	@Authenticated
	@GET("app/v1/favorites/connections")
	Observable<List<FavoriteConnection>> getFavoritesConnections();

	@Authenticated
	@GET("app/v1/favorites/places")
	Observable<List<Favorite>> getFavoritePlaces();

	/**
	 * Creation returns a parsed FavoritePostResponse. Update and delete return raw responses whose
	 * HTTP status the caller must check.
	 */
	@Authenticated
	@POST("app/v1/favorites/places")
	Observable<FavoritePostResponse> postFavoritePlace(@Body Favorite favorite);

	/**
	 * The id in the URL comes from the path argument, independent of any id the Favorite body may
	 * carry.
	 */
	@Authenticated
	@PUT("app/v1/favorites/places/{id}")
	Observable<Response<ResponseBody>> putFavoritePlace(@Path("id") String id, @Body Favorite favorite);

	@Authenticated
	@DELETE("app/v1/favorites/places/{id}")
	Observable<Response<ResponseBody>> deleteFavoritePlace(@Path("id") String id);

}
