/*
 * Raw price fields as JSON gives them; each starts null, and outside code can read but not assign
 * them.
 */
package com.ixtatia.cynenix.android.models.moshiadapters

import java.util.Currency

class PriceJson {

    var currency: Currency? = null
        private set
    var priceType: String? = null
        private set
    var grossValue: Double? = null
        private set
    var netValue: Double? = null
        private set
    var vat : Double? = null
        private set
}
