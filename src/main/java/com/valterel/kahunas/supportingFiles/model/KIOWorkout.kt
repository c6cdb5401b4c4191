package com.valterel.kahunas.supportingFiles.model

/** One day of a workout plan: its title and its exercises. */
data class KIOWorkout(
    var day: String? = null,
    var uuid: String? = null,
    var name: String? = null,
    var created_date: String? = null,
    var exercises_list: ArrayList<KIOExercise>? = null
) {
    /** The day as the plan save sends it: its title and its exercises. */
    val dict: HashMap<String, Any?>
        get() = hashMapOf("day" to day, "uuid" to uuid, "exercises_list" to exercises_list)
}
