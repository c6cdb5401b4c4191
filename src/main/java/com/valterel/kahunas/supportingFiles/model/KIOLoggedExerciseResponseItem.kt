/*
 * Flat record of one logged day's sets, reps, weight and unit, all optional.
 */
package com.valterel.kahunas.supportingFiles.model

data class KIOLoggedExerciseResponseItem (var day_title: String? = null, var sets: Int? = null, var reps: Int? = null, var date: String? = null, var weight: Float? = null, var weight_unit: String? = null)
