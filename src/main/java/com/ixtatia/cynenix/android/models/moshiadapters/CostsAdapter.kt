/*
 * Unwraps CostsJson into Costs, passing its allCosts list, which may be null, unchanged.
 */
package com.ixtatia.cynenix.android.models.moshiadapters

import com.ixtatia.cynenix.android.models.v9.Costs
import com.squareup.moshi.FromJson

class CostsAdapter {
    @FromJson
    fun fromJson(costsJson: CostsJson): Costs {
        return Costs(costsJson.allCosts)
    }
}
