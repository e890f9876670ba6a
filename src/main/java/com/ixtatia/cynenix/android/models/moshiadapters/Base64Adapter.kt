/*
 * Converts between JSON strings and byte arrays with Android Base64, with no line breaks in the
 * encoded text.
 */
package com.ixtatia.cynenix.android.models.moshiadapters

import android.util.Base64
import com.squareup.moshi.FromJson
import com.squareup.moshi.ToJson

@Suppress("unused")
class Base64Adapter {

    @FromJson
    internal fun fromJson(string: String): ByteArray {
        // Malformed Base64 input makes decode throw IllegalArgumentException.
        return Base64.decode(string, Base64.NO_WRAP)
    }

    @ToJson
    fun toJson(bytes: ByteArray): String {
        return Base64.encodeToString(bytes, Base64.NO_WRAP)
    }
}
