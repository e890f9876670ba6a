package com.ixtatia.cynenix.android.models.moshiadapters

import com.squareup.moshi.FromJson
import com.squareup.moshi.ToJson

import java.io.IOException
import java.net.URL

class URLAdapter {

    /**
     * Moshi (Json) -> Cynenix Api (Java)
     */
    @FromJson
    @Throws(IOException::class)
    fun fromJson(string: String): URL {
        // A malformed string makes URL throw MalformedURLException, an IOException, which fails
        // the read.
        return URL(string)
    }

    /**
     * Cynenix Api (Java) -> Moshi (Json)
     */
    @ToJson
    @Throws(IOException::class)
    fun toJson(url: URL): String {
        return url.toString()
    }
}
