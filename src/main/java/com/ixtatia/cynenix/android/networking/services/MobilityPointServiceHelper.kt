/*
 * Passes the four bounding-box corner coordinates unchanged to the mobility point REST adapter and
 * returns its observable as is, without setting schedulers.
 */
package com.ixtatia.cynenix.android.networking.services

import com.ixtatia.cynenix.android.models.v9.Mobilitypoint

import io.reactivex.Observable

class MobilityPointServiceHelper(private val mobilitypointRestAdapter: MobilitypointsRestAdapter) {

    fun getMobilitypoints(southWestLat: Double, southWestLng: Double, northEastLat: Double, northEastLng: Double): Observable<List<Mobilitypoint>> {
        return mobilitypointRestAdapter.getMobilitypoints(southWestLat, southWestLng, northEastLat, northEastLng)
    }
}
