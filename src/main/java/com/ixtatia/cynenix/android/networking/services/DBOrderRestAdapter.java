/*
 * Posts raw XML order bodies to paths the caller chooses, using either a single-segment path or a
 * three-segment path, without the @Authenticated marker.
 */
package com.ixtatia.cynenix.android.networking.services;

import io.reactivex.Observable;

import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import retrofit2.Response;
import retrofit2.http.Body;
import retrofit2.http.Headers;
import retrofit2.http.POST;
import retrofit2.http.Path;

public interface DBOrderRestAdapter {

	@Headers("Content-Type:text/xml")
	@POST("/{urlPath}")
	Observable<Response<ResponseBody>> order(@Body RequestBody body, @Path("urlPath") String urlPath);


	@Headers("Content-Type:text/xml")
	@POST("/{path1}/{path2}/{path3}")
	Observable<Response<ResponseBody>> order3(@Body RequestBody body,
	                                          @Path("path1") String path1,
	                                          @Path("path2") String path2,
	                                          @Path("path3") String path3);

}
