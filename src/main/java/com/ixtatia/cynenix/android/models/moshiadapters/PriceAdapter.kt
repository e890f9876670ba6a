/*
 * Reads a PriceJson into a Price, defaulting absent values.
 */
package com.ixtatia.cynenix.android.models.moshiadapters

import com.ixtatia.cynenix.android.models.v9.Price
import com.ixtatia.cynenix.android.utils.toBigDecimal
import com.squareup.moshi.FromJson
import java.io.IOException
import java.util.Currency
import java.util.Locale

class PriceAdapter {

    @FromJson
    @Throws(IOException::class)
    fun fromJson(string: PriceJson): Price {
        // With no currency given, uses the currency of Locale.GERMANY, the euro.
        val currency = string.currency ?: Currency.getInstance(Locale.GERMANY)
        // Absent gross, net or vat become zero: grossValue 11.9 alone yields gross 11.9, net 0,
        // vat 0.0.
        val price = Price(
                currency,
                string.grossValue?.toBigDecimal() ?: 0.0.toBigDecimal(),
                string.netValue?.toBigDecimal() ?: 0.0.toBigDecimal(),
                string.vat ?: 0.0,
                string.priceType)
        return price
    }
}
