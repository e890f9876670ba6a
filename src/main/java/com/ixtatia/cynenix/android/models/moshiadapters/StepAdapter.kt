/*
 * Lets Moshi turn a StepJson into a Step when reading and a Step back into a StepJson when
 * writing. Start, end, actual and scheduled departure times and hints are passed across
 * positionally in the same order both ways.
 */
package com.ixtatia.cynenix.android.models.moshiadapters

import com.ixtatia.cynenix.android.models.v9.Step
import com.squareup.moshi.FromJson
import com.squareup.moshi.ToJson

import java.io.IOException

class StepAdapter {

    /**
     * Moshi (Json) -> Cynenix Api (Java)
     */
    @FromJson
    @Throws(IOException::class)
    fun fromJson(stepJson: StepJson): Step {
        // A null end reaches Step as null on either branch, so both branches pass the same
        // arguments.
        return if (stepJson.end == null) {
            Step(stepJson.start, null, stepJson.actualDepartureTime,
                    stepJson.scheduledDepartureTime, stepJson.hints)

        } else {
            Step(stepJson.start, stepJson.end, stepJson.actualDepartureTime,
                    stepJson.scheduledDepartureTime, stepJson.hints)

        }
    }

    /**
     * Cynenix Api (Java) -> Moshi (Json)
     */
    @ToJson
    @Throws(IOException::class)
    fun toJson(step: Step): StepJson {
        return StepJson(step.start, step.end, step.actualDepartureTime,
                step.scheduledDepartureTime, step.hints)
    }
}
