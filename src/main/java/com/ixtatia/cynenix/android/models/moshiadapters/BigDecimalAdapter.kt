/*
 * Reads decimal numbers from JSON strings into BigDecimal and writes them back with toString.
 */
package com.ixtatia.cynenix.android.models.moshiadapters

import com.squareup.moshi.FromJson
import com.squareup.moshi.ToJson
import java.math.BigDecimal

class BigDecimalAdapter {

    @FromJson
    fun fromJson(string: String): BigDecimal {
        // Every comma is stripped before parsing, so "1,234.50" becomes 1234.50.
        val cleanString = string.replace(Regex(","), "")
        return BigDecimal(cleanString)
    }

    @ToJson
    fun toJson(bigDecimal: BigDecimal): String {
        return bigDecimal.toString()
    }
}
