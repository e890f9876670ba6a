/*
 * Builds an AllCost from Moshi-parsed AllCostJson by passing its five fields positionally, in
 * AllCost's constructor order.
 */
package com.ixtatia.cynenix.android.models.moshiadapters

import com.ixtatia.cynenix.android.models.v9.AllCost
import com.squareup.moshi.FromJson

class AllCostAdapter {
    @FromJson
    fun fromJson(costsJson: AllCostJson): AllCost {
        return AllCost(costsJson.costType, costsJson.valueAsLong, costsJson.valueAsDouble, costsJson.price, costsJson.reservationPrice)
    }
}
