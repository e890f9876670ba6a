/*
 * JSON shape of a place; persistenceType is private, so it is written out but PlaceAdapter cannot
 * read it back.
 */
package com.ixtatia.cynenix.android.models.moshiadapters

import com.ixtatia.cynenix.android.models.v1.Location
import com.ixtatia.cynenix.android.models.v9.PostalAddress

data class PlaceJson(
        val id: String?,
        val name: String?,
        val location: Location?,
        val address: PostalAddress?,
        val types: List<String>?,
        val dataProvider: String?,
        private val persistenceType: String?
)
