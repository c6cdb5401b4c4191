/*
 * Takes only broadcasts carrying the timer service's action and passes each tick's formatted time
 * and milliseconds to the callback given at construction.
 */
package com.valterel.kahunas.supportingFiles.logWorkout

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent

/** Forwards the stopwatch's tick broadcasts (formatted time and millis) to the callback. */
class LogWorkoutBroadcastReceiver(val callback: LogWorkoutBroadcastCallback) : BroadcastReceiver() {
    interface LogWorkoutBroadcastCallback {
        fun onGetTimeValue(time: String, mills: Long)
    }

    override fun onReceive(context: Context?, intent: Intent?) {
        if (Constants.timerServiceBroadcastAction == intent?.action) {
            // A tick without a time string is dropped, and a missing millis extra arrives as 0.
            val time = intent.getStringExtra(Constants.timerServiceBroadcastExtraKey) ?: return
            callback.onGetTimeValue(time, intent.getLongExtra(Constants.timerServiceBroadcastExtraMillisKey, 0L))
        }
    }
}
