/*
 * Schedules, cancels and dismisses local notifications by giving AlarmReceiver a broadcast
 * PendingIntent whose request code is the caller's identifier, so each identifier maps to one
 * alarm and one notification id. The title, message, fire time and identifier travel as extras
 * that the receiver reads back.
 */
package com.valterel.kahunas.supportingFiles.localNotificaitons

import android.app.AlarmManager
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.os.SystemClock
import androidx.appcompat.app.AppCompatActivity

class LocalNotificationsHelper {

    /**
     * Static - Shared instance
     */
    companion object {



        /**
         * AlarmReceiver posts only for these two ids; any other identifier produces no
         * notification.
         */
        const val DailyCheckInNotificationId = 7878
        const val LogWorkoutNotificationId = 7879

        val shared: LocalNotificationsHelper by lazy { LocalNotificationsHelper() }
    }

    /**
     *  Schedule Local notification
     */
    fun scheduleNotification(
        activity: AppCompatActivity?,
        title: String,
        message: String,
        identifier: Int,
        fireDate: Long
    ) {
        // A null activity makes the cast to AlarmManager throw, since the safe call yields null.
        val am = activity?.getSystemService(Context.ALARM_SERVICE) as AlarmManager
        // RTC_WAKEUP reads fireDate as wall-clock epoch milliseconds; scheduling again with the
        // same identifier replaces the earlier alarm, because the PendingIntent matches.
        am.set(
            AlarmManager.RTC_WAKEUP,
            fireDate,
            notificationPendingIntent(activity, title, message, identifier, fireDate)
        )
    }

    /**
     *  Pending intent for current notification
     */
    private fun notificationPendingIntent(
        activity: AppCompatActivity?,
        title: String = "",
        message: String = "",
        identifier: Int,
        endTime: Long = 0
    ): PendingIntent {
        val notificationIntent = Intent(activity?.applicationContext, AlarmReceiver::class.java)
        notificationIntent.putExtra("reason", "notification")
        notificationIntent.putExtra("title", title)
        notificationIntent.putExtra("message", message)
        // The receiver posts a daily check-in only when this value is above 0; callers that omit
        // endTime send 0.
        notificationIntent.putExtra("timestamp", endTime)
        notificationIntent.putExtra("notificationId", identifier)
        return PendingIntent.getBroadcast(
            activity, identifier, notificationIntent, PendingIntent.FLAG_IMMUTABLE or PendingIntent.FLAG_UPDATE_CURRENT
        )
    }

    /**
     * Remove Scheduled notification
     */
    fun removeScheduledNotification(activity: AppCompatActivity?, identifier: Int) {
        val am = activity?.getSystemService(Context.ALARM_SERVICE) as AlarmManager
        // Intent matching ignores extras, so this intent built with default values still finds the
        // alarm set for the same identifier and cancels it.
        am.cancel(notificationPendingIntent(activity, identifier = identifier))
    }

    /**
     * Close delivered Notifications
     */
    fun removeDeliveredNotification(activity: AppCompatActivity?, identifier: Int) {
        // Unlike the other methods, a null activity here only prints the exception.
        try {
            val mNotifyMgr =
                activity?.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
            mNotifyMgr.cancel(identifier)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }


    fun scheduleRepeatingNotification(
        activity: AppCompatActivity?,
        title: String,
        message: String,
        identifier: Int
    ) {
        val am = activity?.getSystemService(Context.ALARM_SERVICE) as AlarmManager

        val pending = notificationPendingIntent(activity, title, message, identifier)

        // First trigger 15 minutes from now
        val firstTriggerAt = SystemClock.elapsedRealtime() + AlarmManager.INTERVAL_FIFTEEN_MINUTES


        // Repeat the alarm every 15 minutes
        am.setRepeating(
            AlarmManager.ELAPSED_REALTIME_WAKEUP,
            firstTriggerAt,
            AlarmManager.INTERVAL_FIFTEEN_MINUTES,
            pending
        )
    }
}
