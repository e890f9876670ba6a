/*
 * Maps JSON currency-code strings to java.util.Currency and back; getInstance throws
 * IllegalArgumentException for codes it does not recognise.
 */
package com.ixtatia.cynenix.android.models.moshiadapters

import com.squareup.moshi.FromJson
import com.squareup.moshi.ToJson
import java.util.Currency

class CurrencyAdapter {

    @FromJson
    fun fromJson(string: String): Currency {
        return Currency.getInstance(string)
    }

    @ToJson
    fun toJson(currency: Currency): String {
        return currency.currencyCode
    }
}
