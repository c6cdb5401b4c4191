package com.valterel.kahunas.coach.editPlan.diet

import com.valterel.kahunas.supportingFiles.model.KIODietMeal

/**
 * A meal editor's result for the day page ("destination") that opened it: the meal at "position",
 * or null when the meal was deleted. It travels as JSON under RESULT_FROM_EDIT_MEAL.
 */
data class EditMealResult(val meal: KIODietMeal?, val position: Int?, val destination: Int?)
