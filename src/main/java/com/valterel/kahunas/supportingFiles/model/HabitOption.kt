/*
 * Three habit answers, each carrying fixed text; `NotToday`'s text differs from its name.
 */
package com.valterel.kahunas.supportingFiles.model

enum class HabitOption(val value: String) {
    Yes("Yes"),
    No("No"),
    NotToday("Not Required Today")
}
