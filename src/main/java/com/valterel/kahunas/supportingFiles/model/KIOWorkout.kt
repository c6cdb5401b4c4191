package com.valterel.kahunas.supportingFiles.model

/** One day of a workout plan: its title and its exercises; while logged, also the log's own fields. */
data class KIOWorkout(
    var day: String? = null,
    var uuid: String? = null,
    var name: String? = null,
    var created_date: String? = null,
    var exercises_list: ArrayList<KIOExercise>? = null,
    var prevWorkoutData: KIOLoggedWorkout? = null,
    /** Minutes. */
    var total_time: String? = null,
    /** 0-based. */
    var difficulty_level: String? = null
) {
    /**
     * Puts the exercise at (top, sub): sub -1 is the top exercise itself (its superset stays with
     * the new one), sub n its n-th sub exercise (0-based).
     */
    fun replaceExercise(top: Int, sub: Int, exercise: KIOExercise) {
        // With no list, nothing is replaced.
        val list = exercises_list ?: return
        if (sub < 0) {
            // The new top exercise takes over the old one's sub list, so its superset stays in
            // place.
            exercise.sub_exercise = list[top].sub_exercise
            list[top] = exercise
        } else {
            // A top exercise with no sub list is left as it is. An out-of-range top throws
            // IndexOutOfBoundsException.
            list[top].sub_exercise?.set(sub, exercise)
        }
    }

    /**
     * What is sent as the log's workout_data, read when sent (so total_time and difficulty_level
     * set on the complete screen go with it): the day, time, difficulty and each exercise with its
     * completed sets.
     */
    val logDict: Any?
        get() = linkedMapOf(
            "name" to (name ?: day),
            "total_time" to total_time,
            "difficulty_level" to difficulty_level,
            "exercises" to (exercises_list ?: arrayListOf()).map { it.logDict(false, null) }
        )

    /** The day as the plan save sends it: its title and its exercises. */
    val dict: HashMap<String, Any?>
        get() = hashMapOf("day" to day, "uuid" to uuid, "exercises_list" to exercises_list)
}
