/*
 * Retrofit service that fetches timetable entries for one point, putting the point id and the
 * provider ids into path segments of app/v1/timetables.
 */
package com.ixtatia.cynenix.android.networking.services;

import com.ixtatia.cynenix.android.models.v9.TimeTableItem;

import io.reactivex.Observable;

import java.util.List;

import retrofit2.http.GET;
import retrofit2.http.Path;

public interface TimetablesRestAdapter {

    @GET("app/v1/timetables/{pointId}/{providerIds}")
    Observable<List<TimeTableItem>> getTimetables(
            @Path("pointId") String pointId,
            @Path("providerIds") String providerIds
    );

}
