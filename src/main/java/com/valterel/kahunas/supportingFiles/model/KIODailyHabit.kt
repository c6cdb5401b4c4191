/*
 * Holds one habit question and its weekly answers. It flattens the first week into seven display
 * strings, Monday through Sunday, by taking the first entry of each day's "answers" JSON array.
 */
package com.valterel.kahunas.supportingFiles.model

import com.google.gson.JsonElement

data class KIODailyHabit(var questions: String? = null, var answers: ArrayList<KIODailyHabitWeek>? = null) {
    val answersArray: ArrayList<String> get() {
        val strArray: ArrayList<String> = ArrayList()
        // Always one entry per weekday, empty when there is no answer
        val week = answers?.firstOrNull()
        strArray.add(getStringAnswer(week?.monday) ?: "")
        strArray.add(getStringAnswer(week?.tuesday) ?: "")
        strArray.add(getStringAnswer(week?.wednesday) ?: "")
        strArray.add(getStringAnswer(week?.thursday) ?: "")
        strArray.add(getStringAnswer(week?.friday) ?: "")
        strArray.add(getStringAnswer(week?.saturday) ?: "")
        strArray.add(getStringAnswer(week?.sunday) ?: "")
        return strArray
    }

    /**
     * Returns null unless the element is a JSON object with an "answers" key. An empty array also
     * gives null, so {"answers":[]} gives null and {"answers":["yes"]} gives "yes".
     */
    private fun getStringAnswer(jsonElement: JsonElement?): String? {

        jsonElement?.let {
            if (jsonElement.isJsonObject) {
                val json = jsonElement.asJsonObject
                if (json.has("answers")) {
                    val answers = json.getAsJsonArray("answers")
                    return answers.firstOrNull()?.asString
                }
            }
        }
        return null
    }
}
