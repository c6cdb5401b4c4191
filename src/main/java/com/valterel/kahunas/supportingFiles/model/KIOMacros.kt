package com.valterel.kahunas.supportingFiles.model

/** Calories and the three macros of a food, a meal or a day. */
data class KIOMacros(
    var calories: Float? = null,
    var protein: Float? = null,
    var carbs: Float? = null,
    var fat: Float? = null
) {
    companion object {
        fun zero(): KIOMacros = KIOMacros(0f, 0f, 0f, 0f)
    }
}
