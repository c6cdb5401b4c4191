package com.valterel.kahunas.logWorkout.stopwatch

import android.content.Context
import android.content.Intent
import android.os.Build
import com.valterel.kahunas.supportingFiles.logWorkout.Constants

/**
 * Controls the workout stopwatch service: each call sends the service its action. Only start puts
 * it in the foreground (the service calls startForeground on that action alone).
 */
class StopwatchServiceUtils(private val context: Context) {
    /**
     * Each call is an explicit intent to StopwatchService; the rest period is added only when
     * given.
     */
    private fun send(action: String, restPeriod: String? = null, foreground: Boolean = false) {
        val intent = Intent(context, StopwatchService::class.java).setAction(action)
        restPeriod?.let { intent.putExtra(Constants.coachRestPeriodExtraService, it) }
        // From Android O, a service that will go to the foreground must be started with
        // startForegroundService, and it must then call startForeground soon.
        if (foreground && Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) context.startForegroundService(intent)
        else context.startService(intent)
    }

    fun startTimerService() = send(Constants.timerServiceStartAction, foreground = true)

    fun pauseTimerService() = send(Constants.timerServicePauseAction)

    fun resumeTimerService() = send(Constants.timerServiceResumeAction)

    /** Stops a running stopwatch (it saves its value); with no service running there is nothing to stop. */
    fun stopTimerService() {
        // Checked first because startService would create a stopped service just to send it stop.
        if (StopwatchService.isRunning) send(Constants.timerServiceStopAction)
    }

    /**
     * A null rest period sends the action with no extra.
     */
    fun startCountdownTimerService(restPeriod: String?) = send(Constants.timerServiceCountdownStartAction, restPeriod)

    fun pauseCountdownTimerService() = send(Constants.timerServiceCountdownPauseAction)

    fun resumeCountdownTimerService() = send(Constants.timerServiceCountdownResumeAction)

    fun stopCountdownTimerService() = send(Constants.timerServiceCountdownStopAction)
}
