/*
 * Holds one logged exercise with its sets kept as strings and optional nested sub-exercises, and
 * converts it either to a reps-times-weight total or to a KIOExercise whose previous sets carry
 * the parsed numbers.
 */
package com.valterel.kahunas.supportingFiles.model

import com.valterel.kahunas.supportingFiles.Extensions.floatOrNull

data class KIOLoggedExercise(
    var workout_data: ArrayList<KIOLoggedExerciseSet>? = null,
    var excname: String? = null,
    var uuid: String? = null,
    var excId: String? = null,
    var created_on: String? = null,
    var notes: String? = null,
    var sub_exercise: ArrayList<KIOLoggedExercise>? = null,
    var is_sub_exercise: Boolean? = null,
    var parentexc_id: String? = null,
) {
    fun getTotalWeight(): Float {
        var totalWeight = 0f
        this.workout_data?.forEach {
            // Each set adds reps times weight, and a null or unparsable value counts as 0, so reps
            // "10" with weight "20.5" adds 205 while reps "x" adds nothing.
            totalWeight += (it.reps?.floatOrNull() ?: 0f) * (it.weight?.floatOrNull() ?: 0f)
        }
        return totalWeight
    }

    fun getExercise(): KIOExercise {
        val exercise = KIOExercise()
        exercise.uuid = this.uuid
        exercise.exercises = this.excname
        exercise.notes = this.notes
        // When workout_data is null, the set lists stay as KIOExercise leaves them.
        if (this.workout_data != null) {
            exercise.logged_sets = arrayListOf()
            exercise.previous_sets = arrayListOf()
            // Logged sets are exposed as the exercise's previous sets
            this.workout_data?.forEach {
                val set = KIOExerciseSet()
                set.bodyweight = it.bodyweight
                set.weight_unit = it.weight_unit
                // Reps must parse as a whole number: "8" sets 8, while "8.5" leaves the set's
                // default.
                it.reps?.toIntOrNull()?.let { reps ->
                    set.reps = reps
                }
                it.weight?.floatOrNull()?.let { weight ->
                    set.weight = weight
                }
                exercise.previous_sets?.add(set)
            }
        }
        return exercise
    }
}
