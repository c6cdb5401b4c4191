package com.valterel.kahunas.supportingFiles.model

import java.io.Serializable

/** One set of an exercise: what the coach set (default_reps) and what the client logged. */
data class KIOExerciseSet(
    var reps: Int? = null,
    var weight: Float? = null,
    var weight_unit: String? = null,
    var bodyweight: String? = null,
    var default_reps: Int? = null,
    var isMarkedComplete: Boolean? = null
) : Serializable {
    /**
     * Readies this set to be marked complete: empty reps and weight take the last session's set
     * (or the coach's reps). False when it still has no reps.
     */
    fun setCompleted(previous: KIOExerciseSet?): Boolean {
        // Only empty values are filled, so what the client entered stays.
        if (reps == null) reps = previous?.reps ?: default_reps
        if (weight == null) weight = previous?.weight
        // False when neither the set, the previous set nor the coach's reps gives any reps.
        return reps != null
    }
}
