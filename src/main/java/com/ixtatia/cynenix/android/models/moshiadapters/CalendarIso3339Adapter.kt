/*
 * Maps JSON strings to Calendar and back, leaving parsing and formatting to
 * TimeUtils.fromFormat3339 and TimeUtils.toFormat3339.
 */
package com.ixtatia.cynenix.android.models.moshiadapters

import com.ixtatia.cynenix.android.utils.TimeUtils
import com.squareup.moshi.FromJson
import com.squareup.moshi.ToJson
import java.util.Calendar

class CalendarIso3339Adapter {
    @FromJson
    fun fromJson(string: String): Calendar {
        return TimeUtils.fromFormat3339(string)
    }

    @ToJson
    fun toJson(calendar: Calendar): String {
        return TimeUtils.toFormat3339(calendar)
    }
}
