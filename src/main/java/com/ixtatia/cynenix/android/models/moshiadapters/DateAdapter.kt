/*
 * Reads and writes Date values as strings through Iso8601Utils, whose parsing and formatting
 * decide what input is accepted and produced.
 */
package com.ixtatia.cynenix.android.models.moshiadapters

import com.ixtatia.cynenix.android.utils.Iso8601Utils
import com.squareup.moshi.FromJson
import com.squareup.moshi.ToJson
import java.util.Date

@Suppress("unused")
class DateAdapter {

    @FromJson
    fun fromJson(string: String): Date {
        return Iso8601Utils.toDate(string)
    }

    @ToJson
    fun toJson(value: Date): String {
        return Iso8601Utils.format(value)
    }
}
