package com.valterel.kahunas.supportingFiles.model

import java.io.Serializable

/**
 * An exercise of a workout day, or of the exercise library. A superset is a top exercise with its
 * sub_exercise list.
 */
data class KIOExercise(
    var uuid: String? = null,
    var id: String? = null,
    var exercises: String? = null,
    var name: String? = null,
    var sets: String? = null,
    var reps: String? = null,
    var rir: String? = null,
    var rest_period: String? = null,
    var intensity: String? = null,
    var rpe: String? = null,
    var tempo: String? = null,
    var notes: String? = null,
    var video: String? = null,
    var video_value: String? = null,
    var image: String? = null,
    var tags: String? = null,
    var sub_exercise: ArrayList<KIOExercise>? = null,
    var logged_sets: ArrayList<KIOExerciseSet>? = null,
    var previous_sets: ArrayList<KIOExerciseSet>? = null,
    var userNotes: String? = null,
    var bodyweight: Boolean? = null
) : Serializable {

    /** The coach's targets for the more-info dialog, one "Label: value" line each that is set. */
    val moreInfoString: String
        get() = listOf("Sets" to sets, "Reps" to reps, "RIR" to rir, "Rest" to rest_period, "Intensity" to intensity,
            "RPE" to rpe, "Tempo" to tempo, "Notes" to notes)
            .filter { !it.second.isNullOrEmpty() }
            .joinToString("<br>") { "${it.first}: ${it.second}" }

    /**
     * Whether a completed set of this exercise rests at all: every exercise's does. How long (the
     * coach's period, else the override's) is the log's rule, not this.
     */
    val needRest: Boolean?
        get() = true

    /** The unit of the logged sets; setting it sets it on every logged set. */
    var weightUnit: String?
        get() = logged_sets?.firstOrNull()?.weight_unit
        set(value) {
            // With no logged sets this does nothing, and the getter stays null.
            logged_sets?.forEach { it.weight_unit = value }
        }

    /**
     * Creates the list on first use.
     */
    fun addSubExercise(exercise: KIOExercise) {
        (sub_exercise ?: ArrayList<KIOExercise>().also { sub_exercise = it }).add(exercise)
    }

    /** The sets to log: the ones kept, else one a coach's set (at least one), in the saved unit. */
    fun readyToLog(unit: String) {
        // Logged sets already there are kept, so calling this again loses nothing entered.
        if (logged_sets.isNullOrEmpty()) {
            // One set per coach set, at least one. "3" gives three sets; "0" or unreadable text
            // gives one. Each set takes the coach's reps when they read as a number.
            logged_sets = ArrayList((1..(sets?.toIntOrNull() ?: 1).coerceAtLeast(1)).map {
                KIOExerciseSet(default_reps = reps?.toIntOrNull(), weight_unit = unit)
            })
        }
        // Subs are readied too, in the same unit.
        sub_exercise?.forEach { it.readyToLog(unit) }
    }

    /** This exercise as a log entry: its completed sets as strings ("1" marks bodyweight), then its subs. */
    fun logDict(isSub: Boolean, parentId: String?): Map<String, Any?> = linkedMapOf(
        "excname" to (exercises ?: name),
        "excId" to (uuid ?: id),
        "notes" to userNotes,
        "is_sub_exercise" to isSub,
        "parentexc_id" to parentId,
        "workout_data" to (logged_sets ?: arrayListOf()).filter { it.isMarkedComplete == true }.map { set ->
            linkedMapOf(
                "reps" to set.reps?.toString(),
                "weight" to set.weight?.toString(),
                "bodyweight" to if (bodyweight == true || set.bodyweight == "1") "1" else "0",
                "weight_unit" to set.weight_unit
            )
        },
        "sub_exercise" to (sub_exercise ?: arrayListOf()).map { it.logDict(true, uuid ?: id) }
    )

    /** Adds a set to log, in the unit of the set before it. */
    fun addSet() {
        // Creates the list on first use.
        val sets = logged_sets ?: ArrayList<KIOExerciseSet>().also { logged_sets = it }
        // The first set added to an empty list has no unit, since there is no set before it.
        sets.add(KIOExerciseSet(default_reps = reps?.toIntOrNull(), weight_unit = sets.lastOrNull()?.weight_unit))
    }
}
