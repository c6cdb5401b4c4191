/*
 * Shows a countdown to the saved goal date in a view. updateGoalStatus cancels any pending tick,
 * sets the title, then runs tick at once. tick redraws the time left and reposts itself every
 * second on the main looper until stopGoalCountdownTimer removes it.
 */
package com.valterel.kahunas.supportingFiles.checkIn

import android.os.Handler
import android.os.Looper
import android.view.View
import android.widget.TextView
import com.valterel.kahunas.R
import com.valterel.kahunas.supportingFiles.DataManager
import org.joda.time.DateTime
import org.joda.time.format.DateTimeFormat

/**
 * The countdown to the client's goal (the saved goal countdown, a date with or without a time) in
 * the goal timer view: its title and the days and time left, refreshed every second.
 */
class ClientGoalMoniter(var view: View?, var title: String?) {
    private val handler = Handler(Looper.getMainLooper())
    private val tick = object : Runnable {
        override fun run() {
            showTimeLeft()
            handler.postDelayed(this, 1000)
        }
    }

    fun updateGoalStatus() {
        // Removing first keeps repeated calls from stacking several one-second loops on the same
        // handler.
        stopGoalCountdownTimer()
        view?.visibility = View.VISIBLE
        view?.findViewById<TextView>(R.id.goal_title_text_view)?.text = title ?: ""
        tick.run()
    }

    fun stopGoalCountdownTimer() {
        handler.removeCallbacks(tick)
    }

    private fun showTimeLeft() {
        // With no readable goal, nothing is drawn, but tick still reposts, so a goal saved later
        // appears on the next second.
        val goal = goalDate(DataManager.shared.clientGoalCountdown) ?: return
        // Whole seconds left, clamped at zero: 90061 gives "1 days 01:01:01", and a past goal
        // shows "0 days 00:00:00".
        val left = maxOf(0L, (goal.millis - DateTime.now().millis) / 1000)
        view?.findViewById<TextView>(R.id.goal_countdown_text_view)?.text =
            String.format("%d days %02d:%02d:%02d", left / 86400, left % 86400 / 3600, left % 3600 / 60, left % 60)
    }

    companion object {
        fun goalDate(value: String?): DateTime? {
            if (value.isNullOrEmpty()) return null
            // Patterns run from most to least precise, and each one that fails throws and moves to
            // the next. A bare day fits only the last, and null means none fits.
            for (pattern in arrayOf("yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd HH:mm", "yyyy-MM-dd")) {
                try {
                    return DateTimeFormat.forPattern(pattern).parseDateTime(value)
                } catch (e: IllegalArgumentException) {
                }
            }
            return null
        }
    }
}
