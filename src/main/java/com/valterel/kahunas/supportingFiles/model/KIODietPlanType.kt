package com.valterel.kahunas.supportingFiles.model

/** The kinds of diet plan, as the server numbers them; Documents is the same value as for workouts. */
enum class KIODietPlanType(val value: String) {
    /**
     * value is the server's text, so compare it with a plan's type as a string.
     */
    Full("1"),
    MacrosOnly("2"),
    Documents("3"),
    TotalForDay("4")
}
