package com.valterel.kahunas.supportingFiles.model

/** A workout the client logged: when, how long (minutes), how hard (0-based) and its exercises. */
data class KIOLoggedWorkout(
    var id: String? = null,
    var uuid: String? = null,
    var name: String? = null,
    var created_date: String? = null,
    var total_time: String? = null,
    var difficulty_level: String? = null,
    var workout_form_uuid: String? = null,
    var workout_data: ArrayList<KIOLoggedExercise>? = null,
    /** The title of the plan it was logged from. */
    var title: String? = null
) {
    /** The weight moved over all sets, for example 10×50 and 8×60 give 980. */
    fun getTotalVolume(): Float = workout_data?.sumOf { it.getTotalWeight().toDouble() }?.toFloat() ?: 0f
}
