/*
 * Names the two kinds of item the chooser sheet can list and load.
 */
package com.valterel.kahunas.calendar.editEvent

enum class ChooseItemType {
    Client, WorkoutPlan
}
