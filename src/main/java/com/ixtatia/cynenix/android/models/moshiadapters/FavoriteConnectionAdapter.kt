/*
 * Builds a FavoriteConnection from FavoriteConnectionJson, turning the connectionState string into
 * a ConnectionState through parse and passing the other fields in constructor order.
 */
package com.ixtatia.cynenix.android.models.moshiadapters

import com.ixtatia.cynenix.android.models.v9.FavoriteConnection
import com.squareup.moshi.FromJson

class FavoriteConnectionAdapter {
    @FromJson
    fun fromJson(favJson: FavoriteConnectionJson): FavoriteConnection {
        return FavoriteConnection(FavoriteConnection.ConnectionState.parse(favJson.connectionState), favJson.tripOutbound, favJson.connectionId, favJson.orders, favJson.userId)
    }
}
