/*
 * Holds the cardio entry's chosen date, time and type, with date and time defaulting to when the
 * view model is created.
 */
package com.valterel.kahunas.logWorkout.logCardio

import androidx.lifecycle.ViewModel
import java.text.SimpleDateFormat
import java.util.Date

class LogCardioViewModel : ViewModel() {
    private val simpleDateFormat = SimpleDateFormat("yyyy-MM-dd HH:mm:ss")
    private val simpleTimeFormat = SimpleDateFormat("HH:mm")

    /**
     * Both are kept as formatted strings: the date includes seconds, while the time keeps only
     * hours and minutes.
     */
    var selectedDate = simpleDateFormat.format(Date())
    var selectedTime = simpleTimeFormat.format(Date().time)
    var selectedType = 0


}
