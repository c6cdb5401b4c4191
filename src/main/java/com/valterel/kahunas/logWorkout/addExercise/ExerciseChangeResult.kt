package com.valterel.kahunas.logWorkout.addExercise

import com.valterel.kahunas.supportingFiles.model.KIOExercise

/** An exercise picked in the library and where it goes in the workout being logged. */
data class ExerciseChangeResult(
    var exercise: KIOExercise?,
    var topPosition: Int?,
    var position: Int? = null,
    var destination: Int? = null
)
