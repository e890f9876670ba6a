/*
 * Returns the price of the first PRICE-type cost; a null list, null entries or no match give null.
 */
package com.ixtatia.cynenix.android.utils

import com.ixtatia.cynenix.android.models.v9.AllCost
import com.ixtatia.cynenix.android.models.v9.CostType
import com.ixtatia.cynenix.android.models.v9.Price

object PriceUtils {
    fun getPrice(allCostsList: List<AllCost?>?): Price? {
        allCostsList?.forEach { it ->
            if (it?.costType == CostType.PRICE) {
                return it.price
            }
        }
        return null
    }
}
