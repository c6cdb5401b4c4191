/*
 * Runs a started service that keeps a workout stopwatch and a rest countdown timer. Both are
 * driven by intent actions handled in onStartCommand. The stopwatch resumes from a value saved in
 * DataManager, and on each tick it refreshes an ongoing notification and sends the formatted time
 * as a local broadcast. The countdown broadcasts each tick and, when it finishes, posts a separate
 * rest-done notification. The companion flags hold pause and running state outside any one
 * instance, and onCreate must build the stopwatch and the notification builders before any command
 * arrives.
 */
package com.valterel.kahunas.logWorkout.stopwatch

import android.app.Notification
import android.app.NotificationManager
import android.app.Service
import android.content.Intent
import android.os.Build
import android.os.IBinder
import android.widget.RemoteViews
import androidx.core.app.NotificationCompat
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import com.valterel.kahunas.R
import com.valterel.kahunas.supportingFiles.DataManager
import com.valterel.kahunas.supportingFiles.Extensions.convertRestTimerToDuration
import com.valterel.kahunas.supportingFiles.logWorkout.Constants
import com.valterel.kahunas.supportingFiles.timerx.core.Stopwatch
import com.valterel.kahunas.supportingFiles.timerx.core.Timer
import com.valterel.kahunas.supportingFiles.timerx.core.buildStopwatch
import com.valterel.kahunas.supportingFiles.timerx.core.buildTimer
import java.util.concurrent.TimeUnit
import java.util.regex.Matcher
import java.util.regex.Pattern

class StopwatchService : Service() {
    private val TAG = javaClass.simpleName
    private lateinit var localBroadcastManager: LocalBroadcastManager
    private lateinit var notification: Notification
    private lateinit var notificationBuilder: NotificationCompat.Builder
    private lateinit var countDownNotification: Notification
    private lateinit var countDownNotificationBuilder: NotificationCompat.Builder

    /**
     * Built once in onCreate and released when a stop action arrives, after which the service
     * stops itself.
     */
    private var stopwatch: Stopwatch? = null
    /**
     * Null until the first countdown start action, and replaced by a new timer on every later
     * start.
     */
    private var countDownTimer: Timer? = null

    lateinit var notificationManager: NotificationManager

    /**
     * Formatted stopwatch text from the latest tick; pause and stop save it to DataManager so a
     * later instance can resume from it.
     */
    var lastTimerValue: String = ""

    var lastCountdownTimerValue: String = ""

    /**
     * Static flags, so they outlive each instance and can be read without binding, which onBind
     * does not support.
     */
    companion object {
        var isTimerPaused: Boolean = false
        var isCountDownTimerRunning: Boolean = false
        var isCountDownTimerPaused: Boolean = false
        /** Whether an instance of the service exists (StopwatchServiceUtils only stops a running one). */
        var isRunning: Boolean = false
    }

    override fun onCreate() {
        super.onCreate()
        isRunning = true

        localBroadcastManager = LocalBroadcastManager.getInstance(this)

        // The stopwatch is only built here; it does not tick until a start command calls
        // startStopwatch.
        initStopwatch()

        initNotificationThings()
    }

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {

        // This runs on every command so that the lateinit notification exists before
        // startStopwatch passes it to startForeground.
        createTimerNotification()

        // A null intent throws here; with START_NOT_STICKY the system does not recreate the
        // service just to pass it a null intent.
        intent!!

        if (intent.action == Constants.timerServiceStopAction) {
            stopStopwatch()
        } else if (intent.action == Constants.timerServiceStartAction) {
            startStopwatch()
        }

        // This chain is separate from the stop/start chain above, so pause, resume and the
        // countdown actions are tested as well after a stop or start branch has run.
        if (intent.action == Constants.timerServicePauseAction) {
            pauseStopwatch()
        } else if (intent.action == Constants.timerServiceResumeAction) {
            resumeStopwatch()
        }

        // for count down timer.
        else if (intent.action == Constants.timerServiceCountdownStartAction) {
            startCountDownTimer(intent)
        } else if (intent.action == Constants.timerServiceCountdownPauseAction) {
            pauseCountDownTimer()
        } else if (intent.action == Constants.timerServiceCountdownResumeAction) {
            resumeCountDownTimer()
        } else if (intent.action == Constants.timerServiceCountdownStopAction) {
            stopCountDownTimer()
        }

        return START_NOT_STICKY
    }

    private fun initNotificationThings() {
        notificationManager = getSystemService(NOTIFICATION_SERVICE) as NotificationManager
        notificationBuilder = NotificationCompat.Builder(this, Constants.timerServiceNotificationChannelId)
        // Both notifications use the same channel, but each has its own builder, so the rest-done
        // settings (auto-cancel, timeout) never reach the ongoing stopwatch notification.
        countDownNotificationBuilder = NotificationCompat.Builder(this, Constants.timerServiceNotificationChannelId)
    }

    private fun initStopwatch() {

        val timerStart: String? = DataManager.shared.logWorkOutOnSaveTimerValue
        // Past one hour the saved value reads "HH:MM:SS": the hours are added to the m:ss part.
        val parts = timerStart?.split(":")
        // Once past an hour the saved text has three parts: for "1:05:30" the hours give 3600,
        // plus what convertRestTimerToDuration returns for "05:30". A non-numeric hour counts as
        // 0, and a null saved value gives a start time of 0.
        val startTimerInDuration = if (parts != null && parts.size > 2) (parts[0].toIntOrNull() ?: 0) * 3600 + parts.drop(1).joinToString(":").let { it.convertRestTimerToDuration(it) }
            else timerStart?.convertRestTimerToDuration(timerStart)


        stopwatch = buildStopwatch {
            useExactDelay(true)
            startTime(startTimerInDuration?.toLong() ?: 0L, TimeUnit.SECONDS)
            startFormat(Constants.simpleTimeFormat)
            // Past one hour the text switches to the extended format, which is why initStopwatch
            // handles three-part values when it reads the saved text back.
            changeFormatWhen(1L, TimeUnit.HOURS, Constants.extendedTimeFormat)
            // The value is stored first so that a pause or stop always saves the latest text that
            // was shown and broadcast.
            onTick { tick, formattedTime ->
                lastTimerValue = formattedTime.toString()
                updateNotificationView(formattedTime)
                sendBroadcast(formattedTime, tick)
            }
        }
    }

    private fun initCountDownTimer(restPeriod: String?) {

        var restTimerSeconds: Long

        val overrideRestTimerSwitch = DataManager.shared.overrideRestTimerSwitchStatus
        // When the override switch is on, the user's own rest value wins over the rest text passed
        // in with the intent.
        if (overrideRestTimerSwitch) {
            val timerValue = DataManager.shared.restTimerValue
            restTimerSeconds = timerValue?.convertRestTimerToDuration(timerValue)?.toLong() ?: 0L
        } else {
            // A null rest period becomes an empty string, which has no digits, so parseRestTimer
            // returns null and the timer starts at 0.
            restTimerSeconds = parseRestTimer(restPeriod ?: "")?.toLong() ?: 0L
        }

        countDownTimer = buildTimer {
            startTime(restTimerSeconds, TimeUnit.SECONDS)
            startFormat(Constants.simpleTimeFormat)
            onTick { tick, formattedTime ->
                lastCountdownTimerValue = formattedTime.toString()
                sendCountdownBroadcast(formattedTime)
            }

            onFinish {
                isCountDownTimerPaused = false
                sendCountdownTimerCompleteBroadcast()

                // This uses a different id from timerServiceId, so the rest-done alert appears
                // next to the stopwatch notification instead of replacing it.
                notificationManager.notify(Constants.countDownNotificationId, createRestTimerNotification())
            }
        }

        // The new timer is reset and then started, so it always counts down from restTimerSeconds.
        countDownTimer?.reset()
        countDownTimer?.start()
    }

    override fun onDestroy() {
        isRunning = false
        super.onDestroy()
    }

    override fun onBind(intent: Intent?): IBinder? {
        return null
    }

    private fun createTimerNotification(): Notification {
        val contentView = RemoteViews(
            packageName,
            R.layout.log_workout_stopwatch_notification
        )

        // Below S the custom view is wrapped in DecoratedCustomViewStyle; on S and newer no style
        // is set. The builder is reused, so settings from earlier calls stay in place.
        notification = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            notificationBuilder.setOnlyAlertOnce(true)
                .setOngoing(true)
                .setAutoCancel(false)
                .setCustomContentView(contentView)
                .setContentTitle(getString(R.string.app_name))
                .setSmallIcon(R.mipmap.ic_launcher)
                .build()
        } else {
            notificationBuilder.setOngoing(true)
                .setAutoCancel(false)
                .setOnlyAlertOnce(true)
                .setCustomContentView(contentView)
                .setStyle(NotificationCompat.DecoratedCustomViewStyle())
                .setContentTitle(getString(R.string.app_name))
                .setSmallIcon(R.mipmap.ic_launcher)
                .build()
        }

        return notification
    }

    /**
     * The notification auto-cancels when tapped and is removed after
     * Constants.countDownNotificaionTimeOut milliseconds, as setTimeoutAfter expects.
     */
    fun createRestTimerNotification(): Notification {
        val contentText =
            resources.getString(R.string.rest_timer_done_notification)
        countDownNotification = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            countDownNotificationBuilder.setOnlyAlertOnce(true)
                .setAutoCancel(true)
                .setContentTitle(getString(R.string.app_name))
                .setContentText(contentText)
                .setSmallIcon(R.mipmap.ic_launcher)
                .setTimeoutAfter(Constants.countDownNotificaionTimeOut)
                .build()
        } else {
            countDownNotificationBuilder.setAutoCancel(true)
                .setOnlyAlertOnce(true)
                .setStyle(NotificationCompat.DecoratedCustomViewStyle())
                .setContentTitle(getString(R.string.app_name))
                .setContentText(contentText)
                .setSmallIcon(R.mipmap.ic_launcher)
                .setTimeoutAfter(Constants.countDownNotificaionTimeOut)
                .build()
        }

        return countDownNotification
    }

    /**
     * A fresh RemoteViews is built on every tick and posted under timerServiceId, which replaces
     * the foreground notification in place. setOnlyAlertOnce from createTimerNotification keeps
     * these updates silent.
     */
    fun updateNotificationView(time: CharSequence) {
        val contentView = RemoteViews(
            packageName,
            R.layout.log_workout_stopwatch_notification
        )

        contentView.setTextViewText(R.id.notification_timer_text, time)
        notificationBuilder.setCustomContentView(contentView)
        notificationManager.notify(Constants.timerServiceId, notificationBuilder.build())
    }

    /**
     * The broadcast stays inside the app's process and carries both the text and the raw tick
     * value.
     */
    private fun sendBroadcast(formattedTime: CharSequence, tick: Long) {
        val intent = Intent(Constants.timerServiceBroadcastAction)
        intent.putExtra(Constants.timerServiceBroadcastExtraKey, formattedTime.toString())
        intent.putExtra(Constants.timerServiceBroadcastExtraMillisKey, tick)
        localBroadcastManager.sendBroadcast(intent)
    }

    /**
     * Countdown ticks carry only the formatted text.
     */
    fun sendCountdownBroadcast(formattedTime: CharSequence) {
        val intent = Intent(Constants.timerServiceCountdownBroadcastAction)
        intent.putExtra(
            Constants.timerServiceCountdownBroadcastExtraKey,
            formattedTime.toString()
        )

        localBroadcastManager.sendBroadcast(intent)
    }

    fun sendCountdownTimerCompleteBroadcast() {
        val intent = Intent(Constants.timerServiceCountdownCompletedBroadcastAction)

        localBroadcastManager.sendBroadcast(intent)
    }

    private fun startStopwatch() {
        // The service is put in the foreground before the stopwatch starts, so the first tick
        // updates a notification that is already showing.
        startForeground(Constants.timerServiceId, notification)

        stopwatch?.start()

        isTimerPaused = false
    }

    private fun stopStopwatch() {
        // The value is saved before reset and release, so the next instance's initStopwatch starts
        // from where this one stopped.
        DataManager.shared.saveLogWorkOutOnSaveTimerValue(lastTimerValue)

        stopwatch?.reset()

        stopwatch?.release()

        stopCountDownTimer()
        // Passing true removes the notification. stopSelf then leads to onDestroy, which clears
        // isRunning.
        stopForeground(true)

        stopSelf()
    }

    private fun pauseStopwatch() {
        stopwatch?.stop()

        // The pause value goes to a different DataManager store than the one initStopwatch reads
        // from.
        DataManager.shared.saveLastTimerValue(lastTimerValue)

        isTimerPaused = true
    }

    private fun resumeStopwatch() {
        stopwatch?.start()

        isTimerPaused = false
    }


    private fun startCountDownTimer(intent: Intent) {
        val restPeriod = intent.getStringExtra(Constants.coachRestPeriodExtraService)


        // A running countdown is stopped and reset before it is replaced, so two timers never tick
        // at once.
        if (!isCountDownTimerRunning) {
            initCountDownTimer(restPeriod)
        } else {
            countDownTimer?.stop()
            countDownTimer?.reset()
            initCountDownTimer(restPeriod)
        }

        isCountDownTimerRunning = true
    }

    private fun pauseCountDownTimer() {
        DataManager.shared.saveLastRestTimerValue(lastCountdownTimerValue)
        countDownTimer?.stop()

        // Running stays true while paused, so the next start action takes the stop-and-replace
        // path.
        isCountDownTimerRunning = true
        isCountDownTimerPaused = true
    }

    private fun resumeCountDownTimer() {
        countDownTimer?.start()

        isCountDownTimerPaused = false
        isCountDownTimerRunning = true
    }

    private fun stopCountDownTimer() {
        countDownTimer?.stop()
        countDownTimer?.release()

        isCountDownTimerPaused = false
        isCountDownTimerRunning = false
    }

    /**
     * Converts free-text rest advice to seconds. "no rest" or "no need" in any case gives 0. Text
     * with no dot is read by its digit runs; text with a dot is read as decimal minutes. A return
     * of null means the text could not be read.
     */
    internal fun parseRestTimer(restTimer: String): Int? {
        var restTimerSec: Int? = null

        val pattern: Pattern = Pattern.compile("\\d+")

        val matcher: Matcher = pattern.matcher(restTimer)

        val valuesList = mutableListOf<String>()

        if (restTimer.contains("no rest", true)
            || restTimer.contains(
                "no need",
                true
            )
        ) {
            restTimerSec = 0
        } else if (!restTimer.contains(".")) {
            while (matcher.find()) {
                valuesList.add(matcher.group())
            }

            if (valuesList.size == 1) {
                val sec = valuesList[0]

                // A single number below 10 is minutes ("3 min" gives 180); 10 or more is seconds
                // ("90 sec" gives 90).
                if (sec.toInt() < 10) {
                    restTimerSec = sec.toInt() * 60
                } else if (sec.toInt() > 6) {

                    restTimerSec = sec.toInt()
                }
            }

            if (valuesList.size == 2) {
                // Two small numbers are read as a range of minutes and the upper end is used: "2-3
                // min" gives 180.
                if (valuesList[0].toInt() < 10 && valuesList[1].toInt() < 10) {
                    restTimerSec = valuesList[1].toInt() * 60
                    valuesList.clear()
                    return restTimerSec
                }

                // A small number followed by a number above 10 is minutes and seconds: "1:30"
                // gives 90.
                if (valuesList[0].toInt() < 10 && valuesList[1].toInt() > 10) {
                    restTimerSec = valuesList[0].toInt() * 60 + valuesList[1].toInt()
                    valuesList.clear()
                    return restTimerSec
                }

                // Two numbers above 10 are read as a range of seconds and the upper end is used:
                // "60-90 sec" gives 90. Other pairs, such as one of them being exactly 10, and
                // three or more numbers all give null.
                if (valuesList[0].toInt() > 10 && valuesList[1].toInt() > 10) {
                    restTimerSec = valuesList[1].toInt()
                }
            }

            valuesList.clear()
        } else if (restTimer.contains(".")) {

            // Only the text on either side of the first dot is used.
            val parts = restTimer.split(".")
            if (parts.count() > 1) {
                val wholePart = parts[0]
                val fractionPart = parts[1]

                val wholeLastChar = wholePart.lastOrNull()
                // Text that ends in a dot, such as "5.", returns null here.
                val fractionFirstChar = fractionPart.firstOrNull() ?: return null
                // "1.5 min" is one and a half minutes: 90 seconds.
                if (wholeLastChar?.isDigit() == true && fractionFirstChar.isDigit()) {
                    // Only the digits touching the dot are kept: "Rest 2.25mins" gives 2.25
                    // minutes, which is 135 seconds.
                    val minutes = "${wholePart.takeLastWhile { it.isDigit() }}.${fractionPart.takeWhile { it.isDigit() }}".toDouble()
                    restTimerSec = (minutes * 60).toInt()
                }
            } else {
                restTimerSec = 0
            }
        }

        return restTimerSec
    }

}
