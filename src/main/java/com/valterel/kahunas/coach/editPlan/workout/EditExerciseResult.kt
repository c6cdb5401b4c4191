package com.valterel.kahunas.coach.editPlan.workout

import com.valterel.kahunas.supportingFiles.model.KIOExercise

/**
 * The exercise editor's result for the workout day page ("destination") that opened it: the
 * exercise at "position" of the day's list. It travels as JSON under RESULT_FROM_EDIT_EXERCISE.
 */
data class EditExerciseResult(val exercise: KIOExercise, val topPosition: Int?, val position: Int?, val destination: Int?)
