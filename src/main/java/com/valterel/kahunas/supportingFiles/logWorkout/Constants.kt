/*
 * Holds compile-time constants for the timer service, its broadcasts and the workout-log screens:
 * intent action strings, extra keys, stored-value keys and two integer ids. Because each is a
 * `const val`, its value is inlined wherever it is used, so callers only pick up a change when
 * they are rebuilt. A sender and a receiver match only when both use the identical string.
 * `LogWorkoutCountdownBroadcastReceiver`, for example, compares `intent.action` with these values.
 */
package com.valterel.kahunas.supportingFiles.logWorkout

class Constants {
    companion object {
        const val timerServiceId: Int = 1330
        const val timerServiceNotificationChannelId: String = "com.valterel.kahunas.timer.notification.channel.id"
        const val timerServiceNotificationChannelName: String = "com.valterel.kahunas.timer.notification.channel.name"
        /**
         * These four commands drive the elapsed timer and are distinct from the countdown commands
         * below, so whoever dispatches on them can tell the two timers apart by action alone.
         */
        const val timerServiceStartAction: String = "com.valterel.kahunas.timer.action.start"
        const val timerServicePauseAction: String = "com.valterel.kahunas.timer.action.pause"
        const val timerServiceResumeAction: String = "com.valterel.kahunas.timer.action.resume"
        const val timerServiceStopAction: String = "com.valterel.kahunas.timer.action.stop"

        /**
         * The receiver matches this exact action and then reads the remaining-time text stored
         * under `timerServiceCountdownBroadcastExtraKey`.
         */
        const val timerServiceCountdownBroadcastAction: String = "com.valterel.kahunas.countdown.timer.action"
        const val timerServiceCountdownStartAction: String = "com.valterel.kahunas.countdown.timer.action.start"
        const val timerServiceCountdownStopAction: String = "com.valterel.kahunas.countdown.timer.action.stop"
        const val timerServiceCountdownPauseAction: String = "com.valterel.kahunas.countdown.timer.action.pause"
        const val timerServiceCountdownResumeAction: String = "com.valterel.kahunas.countdown.timer.action.resume"

        const val timerServiceBroadcastAction: String = "com.valterel.kahunas.timer.action"
        const val timerServiceBroadcastExtraKey: String = "com.valterel.kahunas.timer.extra.key"
        const val timerServiceBroadcastExtraMillisKey: String = "com.valterel.kahunas.timer.extra.key.millis"
        /**
         * The receiver expects this extra on every countdown tick and reads it as a `String`, so
         * senders must always set it with a `String` value.
         */
        const val timerServiceCountdownBroadcastExtraKey: String = "com.valterel.kahunas.countdown.timer.broadcast.extra.key"

        /**
         * This broadcast needs no extras, because the receiver only signals completion to its
         * callback.
         */
        const val timerServiceCountdownCompletedBroadcastAction: String = "com.valterel.kahunas.countdown.completed.timer.action"

        /**
         * The start broadcast may carry `coachRestPeriodExtra`, and the receiver passes that value
         * to its callback.
         */
        const val timerServiceCountdownStartBroadcastAction: String = "com.valterel.kahunas.countdown.start.timer.action"

        const val extendedTimeFormat: String = "HH:MM:SS"
        const val simpleTimeFormat: String = "MM:SS"
        const val saveWorkoutLogTimerValueKey: String = "com.valterel.kahunas.workout.log.timer.value.key"
        const val lastTimerValueKey: String = "com.valterel.kahunas.timer.last.key"
        const val countDownNotificaionTimeOut: Long = 1000
        const val restTimerValueKey: String = "com.valterel.kahunas.rest.timer.value.key"
        const val restTimerCustomValueKey: String = "com.valterel.kahunas.rest.timer.custom.key"
        const val defaultRestTimerValueKey: String = "com.valterel.kahunas.rest.timer.default.value.key"
        const val lastRestTimerValueKey: String = "com.valterel.kahunas.rest.timer.last.key"
        const val restTimerSwitchKey: String = "com.valterel.kahunas.workout.log.rest.timer.switch"
        const val overriderRestTimerSwitchKey: String = "com.valterel.kahunas.workout.log.rest.timer.override.switch"
        /**
         * This `String` extra is optional on the countdown start broadcast, and the receiver
         * forwards `null` when it is absent.
         */
        const val coachRestPeriodExtra: String = "com.valterel.kahunas.workout.log.rest.timer.coach.extra"
        const val coachRestPeriodExtraService: String = "com.valterel.kahunas.workout.log.rest.timer.coach.extra.service"
        const val countDownNotificationId: Int = 1331

    }
}
