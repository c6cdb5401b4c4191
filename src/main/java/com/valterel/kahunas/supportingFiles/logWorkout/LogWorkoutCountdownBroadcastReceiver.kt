/*
 * Routes countdown broadcasts to a callback by their intent action. A tick passes on the time
 * text, a start may pass a rest period, and completion passes nothing. Any other action, or a
 * `null` intent, is ignored.
 */
package com.valterel.kahunas.supportingFiles.logWorkout

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent

class LogWorkoutCountdownBroadcastReceiver(val callback: LogWorkoutCountdownBroadcastCallback) : BroadcastReceiver() {
    private val TAG = javaClass.simpleName
    interface LogWorkoutCountdownBroadcastCallback {
        fun onGetCountdownTimeValue(time:String)
        fun onCountdownTimerCompleted()
        fun onCountdownTimerStart(restPeriod:String? = null)
    }

    override fun onReceive(context: Context?, intent: Intent?) {
        if (Constants.timerServiceCountdownBroadcastAction == intent?.action){
            val extra = intent.extras?.getString(Constants.timerServiceCountdownBroadcastExtraKey)
            // The `!!` throws if the extra is missing or is not a `String`, so every sender of
            // this action must include it.
            callback.onGetCountdownTimeValue(extra!!)

        }else if (Constants.timerServiceCountdownStartBroadcastAction == intent?.action){
            // This is `null` when the sender omits the extra, and it is passed through unchanged.
            val restPeriod = intent.getStringExtra(Constants.coachRestPeriodExtra)
            callback.onCountdownTimerStart(restPeriod)
        }else if (Constants.timerServiceCountdownCompletedBroadcastAction == intent?.action){
            callback.onCountdownTimerCompleted()
        }
    }
}
