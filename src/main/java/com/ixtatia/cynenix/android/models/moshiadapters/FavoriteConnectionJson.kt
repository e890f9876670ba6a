/*
 * Raw JSON shape of a favourite connection; connectionState stays a string until the adapter
 * parses it, and orders are keyed by string.
 */
package com.ixtatia.cynenix.android.models.moshiadapters

import com.ixtatia.cynenix.android.models.v9.Order
import com.ixtatia.cynenix.android.models.v9.Trip

data class FavoriteConnectionJson(
    var connectionId: Int? = null,
    var userId: String? = null,
    var tripOutbound: Trip? = null,
    var connectionState: String? = null,
    var orders: Map<String, @JvmSuppressWildcards Order>? = null
)
