package com.valterel.kahunas.supportingFiles.model

import com.google.gson.JsonElement

/** One week of a daily habit's answers: each day is { "answers": [String] }. */
data class KIODailyHabitWeek(
    var monday: JsonElement? = null,
    var tuesday: JsonElement? = null,
    var wednesday: JsonElement? = null,
    var thursday: JsonElement? = null,
    var friday: JsonElement? = null,
    var saturday: JsonElement? = null,
    var sunday: JsonElement? = null
)
