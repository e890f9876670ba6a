/*
 * Intermediate shape Moshi reads cost JSON into before AllCostAdapter converts it; absent numbers
 * default to zero and absent objects to null.
 */
package com.ixtatia.cynenix.android.models.moshiadapters

import com.ixtatia.cynenix.android.models.v9.CostType
import com.ixtatia.cynenix.android.models.v9.Price
import com.ixtatia.cynenix.android.models.v9.ReservationPrice

data class AllCostJson(
    var costType: CostType? = null,
    var valueAsLong: Long = 0,
    var valueAsDouble: Double = 0.0,
    var price: Price? = null,
    var reservationPrice: ReservationPrice? = null
)
