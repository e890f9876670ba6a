package com.ixtatia.cynenix.android.models.moshiadapters

import com.squareup.moshi.FromJson
import com.squareup.moshi.ToJson

import java.util.UUID

class UUIDAdapter {

    /**
     * Moshi (Json) -> Cynenix Api (Java)
     */
    @FromJson fun fromJson(uuid: String): UUID {
        // A string not in UUID form throws IllegalArgumentException and fails the read.
        return UUID.fromString(uuid)
    }

    /**
     * Cynenix Api (Java) -> Moshi (Json)
     */
    @ToJson fun toJson(uuid: UUID): String {
        return uuid.toString()
    }
}
