package com.valterel.kahunas.logWorkout.stopwatch

import android.content.Context
import android.content.Intent

/** Controls the workout stopwatch service. */
class StopwatchServiceUtils(private val context: Context) {
    private fun serviceIntent() = Intent().setClassName(context, "com.valterel.kahunas.logWorkout.stopwatch.StopwatchService")

    fun stopTimerService() {
        context.stopService(serviceIntent())
    }
}
