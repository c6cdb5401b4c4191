/*
 * Covers local reminders: LocalNotificationsHelper scheduling an alarm, AlarmReceiver posting the
 * reminder, removing it, and which notification ids the receiver posts for. The alarm and
 * notification shadows are fetched afresh on each access. fire calls onReceive directly with the
 * extras the receiver reads, bypassing the alarm manager.
 */
package com.valterel.kahunas.supportingFiles.localNotificaitons

import android.app.AlarmManager
import android.app.NotificationManager
import android.content.Context
import android.content.Intent
import com.valterel.kahunas.AppTestCase
import com.valterel.kahunas.coach.CoachActivity
import com.valterel.kahunas.login.LoginActivity
import com.valterel.kahunas.supportingFiles.model.KIOUser
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf

class RemindersTest : AppTestCase() {

    /**
     * Custom getters, so each use fetches the current shadow rather than one held from earlier.
     */
    private val alarms get() = shadowOf(context.getSystemService(Context.ALARM_SERVICE) as AlarmManager)
    private val notifications get() = shadowOf(context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager)

    private fun fire(id: Int, timestamp: Long = 1L) = AlarmReceiver().onReceive(context, Intent(context, AlarmReceiver::class.java)
        .putExtra("title", "Title $id").putExtra("message", "Message").putExtra("timestamp", timestamp).putExtra("notificationId", id))

    @Test
    fun theDailyCheckInReminderFiresAndCanBeRemoved() {
        val activity = start(LoginActivity::class.java)
        // Two hours ahead, 2 × 3600 × 1000 = 7,200,000 ms after now; the scheduled alarm must
        // carry this exact time.
        val fireAt = System.currentTimeMillis() + 2 * 3600 * 1000
        LocalNotificationsHelper.shared.scheduleNotification(activity, "Time for your daily checkin", "Checkin each day", 7878, fireAt)
        val alarm = alarms.peekNextScheduledAlarm()!!
        assertEquals(fireAt, alarm.triggerAtTime)

        // Sending the alarm's PendingIntent delivers the scheduled broadcast to the receiver.
        alarm.operation!!.send()
        waitFor("the reminder") { notifications.getNotification(LocalNotificationsHelper.DailyCheckInNotificationId) != null }
        val posted = notifications.getNotification(7878)
        assertEquals("Time for your daily checkin", shadowOf(posted).contentTitle)
        assertEquals(AlarmReceiver.CHANNEL_ID, posted.channelId)

        // Removing by the same id cancels the alarm, leaving none scheduled.
        LocalNotificationsHelper.shared.removeScheduledNotification(activity, 7878)
        assertNull(alarms.peekNextScheduledAlarm())
    }

    @Test
    fun onlyTheTwoReminderIdsPostAndTheTapOpensTheUsersHome() {
        // The stored user's type decides which activity the posted notification opens; a coach's
        // tap should open CoachActivity.
        dataManager.saveCurrentUser(KIOUser(uuid = "c", user_type = "coach"))
        // Neither a zero timestamp nor an id outside the reminder ids posts anything.
        fire(7878, timestamp = 0)
        fire(1000)
        assertTrue(notifications.allNotifications.isEmpty())

        fire(LocalNotificationsHelper.LogWorkoutNotificationId)
        val posted = notifications.getNotification(7879)
        assertEquals(AlarmReceiver.CHANNEL_ID_LOG_WORKOUT, posted.channelId)
        assertEquals(CoachActivity::class.java.name, shadowOf(posted.contentIntent).savedIntent.component?.className)
        // Only the log-workout reminder was posted across the three fires.
        assertEquals(1, notifications.allNotifications.size)
    }
}
