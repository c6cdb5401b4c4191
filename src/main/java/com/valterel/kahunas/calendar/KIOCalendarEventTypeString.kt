package com.valterel.kahunas.calendar

/** The event types the calendar treats specially, by the title the server gives them. */
enum class KIOCalendarEventTypeString(val value: String) {
    /**
     * Each value must match the server's title exactly, case and spaces included.
     */
    Cardio("Cardio"),
    MenstrualCycle("Menstrual Cycle"),
    PredictedMenstrualCycle("Predicted Menstrual Cycle")
}
