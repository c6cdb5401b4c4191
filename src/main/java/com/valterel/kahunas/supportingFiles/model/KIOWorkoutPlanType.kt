package com.valterel.kahunas.supportingFiles.model

/** The kinds of workout plan (supplement plans use the same values), as the server numbers them. */
enum class KIOWorkoutPlanType(val value: String) {
    /**
     * Numbers as strings, exactly as the server sends the type.
     */
    Detailed("1"),
    Simple("2"),
    Documents("3")
}
