/*
 * Moshi target for cost JSON; @JvmSuppressWildcards keeps List<AllCost> free of wildcard types.
 */
package com.ixtatia.cynenix.android.models.moshiadapters

import com.ixtatia.cynenix.android.models.v9.AllCost

data class CostsJson(
    var allCosts: List<@JvmSuppressWildcards AllCost>? = null
)
