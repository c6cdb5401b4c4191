package com.valterel.kahunas.logWorkout.restTimer

/** Told which rest value was picked: its index, its "m:ss" label, and whether it is the custom picker's. */
interface RestTimerValueListener {
    /**
     * value is already a label, for example 90 seconds as "1:30".
     */
    fun onRestTimerValueSelected(index: Int, value: String, isCustomTimer: Boolean)
}
