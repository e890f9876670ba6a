/*
 * Converts between FavoriteJson and Favorite in both directions; the JSON field abstractPlace
 * corresponds to Favorite.place, while label and placeId pass through unchanged.
 */
package com.ixtatia.cynenix.android.models.moshiadapters

import com.ixtatia.cynenix.android.models.v9.Favorite
import com.squareup.moshi.FromJson
import com.squareup.moshi.ToJson

class FavoriteAdapter {
    @FromJson
    fun fromJson(favJson: FavoriteJson): Favorite {
        return Favorite(favJson.abstractPlace, favJson.label, favJson.placeId)
    }

    @ToJson
    fun toJson(favorite: Favorite): FavoriteJson {
        return FavoriteJson(favorite.place, favorite.label, favorite.placeId)
    }

}
