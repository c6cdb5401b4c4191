// Stands in, for now, for src/main/java/.../logWorkout/LogWorkoutProvider.kt, which is still on
// app/pom.xml's exclude list: it needs the log-workout screen's missing classes (presenter, view
// model, stopwatch and rest-timer parts: the workout-logging issue). It holds only the members the
// exercise rows (ExercisesDataAdapter, LogSetAdapter) call, and there is no log screen to set
// `instance`, so they find none. Delete this file when the real provider comes into the build.
package com.valterel.kahunas.logWorkout

import androidx.localbroadcastmanager.content.LocalBroadcastManager

class LogWorkoutProvider {
    companion object {
        var instance: LogWorkoutProvider? = null
    }

    var localBroadcastManager: LocalBroadcastManager? = null

    fun saveWorkout() {}
}
