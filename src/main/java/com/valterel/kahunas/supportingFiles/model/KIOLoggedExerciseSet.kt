package com.valterel.kahunas.supportingFiles.model

/** One logged set as the server sends it back ("1" in bodyweight marks a bodyweight set). */
data class KIOLoggedExerciseSet(
    var reps: String? = null,
    var weight: String? = null,
    var bodyweight: String? = null,
    var weight_unit: String? = null
)
