package com.valterel.kahunas.supportingFiles.model

/** The foods of a plan meal, which the server nests under the meal's meal_id. */
data class KIOMealFood(
    var food: ArrayList<KIODietFood>? = null
)
