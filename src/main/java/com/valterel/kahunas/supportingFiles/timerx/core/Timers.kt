package com.valterel.kahunas.supportingFiles.timerx.core

import android.os.Handler
import android.os.Looper
import android.os.SystemClock
import java.util.concurrent.TimeUnit

/**
 * The project's own small timer package, written from StopwatchService's calls: a stopwatch that
 * counts up and a timer that counts down, both ticking on the main thread once a second with the
 * time formatted as "HH:MM:SS" / "MM:SS" (the letters name the fields; anything else is kept).
 */
private fun format(millis: Long, pattern: String): String {
    // Milliseconds are cut to whole seconds, so 59 999 ms shows as 00:59.
    val totalSec = TimeUnit.MILLISECONDS.toSeconds(millis)
    val hasHours = pattern.contains("HH")
    val hours = totalSec / 3600
    // Without an HH field, minutes run past 59: 3 725 000 ms is "62:05" with "MM:SS" and
    // "01:02:05" with "HH:MM:SS".
    val mins = if (hasHours) (totalSec % 3600) / 60 else totalSec / 60
    val secs = totalSec % 60
    return pattern.replace("HH", "%02d".format(hours)).replace("MM", "%02d".format(mins)).replace("SS", "%02d".format(secs))
}

/** What the two builders share: start time, start format, format changes and the tick listener. */
open class TimerSettings {
    internal var exactDelay = false
    internal var startMillis = 0L
    internal var startFormat = "MM:SS"
    /**
     * Kept sorted by threshold so that formatted() can take the last one at or below the time.
     */
    internal val formatChanges = sortedMapOf<Long, String>()
    internal var tick: ((Long, CharSequence) -> Unit)? = null

    fun useExactDelay(exact: Boolean) { exactDelay = exact }
    fun startTime(time: Long, unit: TimeUnit) { startMillis = unit.toMillis(time) }
    fun startFormat(format: String) { startFormat = format }
    fun changeFormatWhen(time: Long, unit: TimeUnit, format: String) { formatChanges[unit.toMillis(time)] = format }
    fun onTick(block: (millis: Long, formatted: CharSequence) -> Unit) { tick = block }

    /**
     * Example: changeFormatWhen(1, HOURS, "HH:MM:SS") applies from 3 600 000 ms. Below the first
     * threshold, startFormat applies.
     */
    internal fun formatted(millis: Long): String =
        format(millis, formatChanges.entries.lastOrNull { millis >= it.key }?.value ?: startFormat)
}

class TimerBuilder : TimerSettings() {
    internal var finish: (() -> Unit)? = null
    fun onFinish(block: () -> Unit) { finish = block }
}

/** Ticks every second while started; the value is kept across stop/start and dropped by reset. */
abstract class TimerBase(private val settings: TimerSettings) {
    private val handler = Handler(Looper.getMainLooper())
    /**
     * A Timer counts down from startTime and a Stopwatch counts up from it.
     */
    protected var millis = settings.startMillis
    private var lastUptime = 0L
    private var running = false

    private val runnable = object : Runnable {
        override fun run() {
            if (!running) return
            val now = SystemClock.uptimeMillis()
            // The time actually elapsed between runs is added, so a late post doesn't slow the
            // count. uptimeMillis stops during deep sleep.
            advance(now - lastUptime)
            lastUptime = now
            // advance may have halted a Timer at zero. In that case there is no tick and no
            // repost.
            if (running) {
                settings.tick?.invoke(millis, settings.formatted(millis))
                handler.postDelayed(this, 1000)
            }
        }
    }

    protected abstract fun advance(elapsed: Long)

    fun start() {
        if (running) return
        running = true
        lastUptime = SystemClock.uptimeMillis()
        // Ticks at once so the listener shows the current value without waiting a second.
        settings.tick?.invoke(millis, settings.formatted(millis))
        handler.postDelayed(runnable, 1000)
    }

    fun stop() {
        // Adds the part-second since the last tick, so a stop and restart loses no time.
        if (running) advance(SystemClock.uptimeMillis() - lastUptime)
        running = false
        handler.removeCallbacks(runnable)
    }

    fun reset() {
        stop()
        // Reset doesn't tick. The listener sees the start value on the next start.
        millis = settings.startMillis
    }

    fun release() {
        stop()
        // Drops the listener, so later starts tick to no one.
        settings.tick = null
    }

    protected fun halt() {
        // Like stop but without advancing, because advance itself calls this.
        running = false
        handler.removeCallbacks(runnable)
    }
}

class Stopwatch internal constructor(settings: TimerSettings) : TimerBase(settings) {
    override fun advance(elapsed: Long) { millis += elapsed }
}

class Timer internal constructor(private val builder: TimerBuilder) : TimerBase(builder) {
    override fun advance(elapsed: Long) {
        // Never goes below zero. At zero it halts before calling finish, so no tick follows.
        millis = (millis - elapsed).coerceAtLeast(0)
        if (millis == 0L) {
            halt()
            builder.finish?.invoke()
        }
    }
}

fun buildStopwatch(block: TimerSettings.() -> Unit): Stopwatch = Stopwatch(TimerSettings().apply(block))

fun buildTimer(block: TimerBuilder.() -> Unit): Timer = Timer(TimerBuilder().apply(block))
