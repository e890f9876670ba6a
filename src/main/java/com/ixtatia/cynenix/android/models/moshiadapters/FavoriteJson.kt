/*
 * JSON form of a favourite, with the place held under the key abstractPlace.
 */
package com.ixtatia.cynenix.android.models.moshiadapters

import com.ixtatia.cynenix.android.models.PlaceSearch

data class FavoriteJson(
        val abstractPlace: PlaceSearch?,
        val label: String?,
        val placeId: String?
)
