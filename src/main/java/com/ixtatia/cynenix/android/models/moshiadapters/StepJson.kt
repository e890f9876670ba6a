/*
 * Carries one trip-suggest step: start and end places, actual and scheduled departure times, and
 * hints, all nullable and read-only. It has field-by-field equality, a matching hash and a
 * readable dump, and StepAdapter converts it to and from Step.
 */
package com.ixtatia.cynenix.android.models.moshiadapters

import com.ixtatia.cynenix.android.models.PlaceMobilityPointAndTripSearch

import java.util.Calendar

/**
 * This Class is used by Moshi to deserialize the steps for the trip suggest.
 */
class StepJson @JvmOverloads constructor(
        val start: PlaceMobilityPointAndTripSearch?,
        val end: PlaceMobilityPointAndTripSearch?,
        val actualDepartureTime: Calendar?,
        val scheduledDepartureTime: Calendar?,
        val hints: String?
) {

    override fun equals(other: Any?): Boolean {
        if (this === other) {
            return true
        }
        if (other !is StepJson) {
            return false
        }
        // Calendar equality compares the instant and also settings such as time zone, so the same
        // moment held in different zones does not make equal steps.
        return (start == other.start
                && end == other.end
                && actualDepartureTime == other.actualDepartureTime
                && scheduledDepartureTime == other.scheduledDepartureTime
                && hints == other.hints)
    }

    override fun hashCode(): Int {
        // Uses the usual 31-multiplier fold, where a null field adds 0, so equal instances always
        // get equal hashes.
        var result = start?.hashCode() ?: 0
        result = 31 * result + (end?.hashCode() ?: 0)
        result = 31 * result + (actualDepartureTime?.hashCode() ?: 0)
        result = 31 * result + (scheduledDepartureTime?.hashCode() ?: 0)
        result = 31 * result + (hints?.hashCode() ?: 0)
        return result
    }

    override fun toString(): String {
        return "StepJson(start=$start, end=$end, actualDepartureTime=$actualDepartureTime, scheduledDepartureTime=$scheduledDepartureTime, hints=$hints)"
    }
}
