/*
 * Turns alarm broadcasts into posted notifications: onReceive stores the context in mContext, then
 * onHandleIntent registers two notification channels, reads the title, message, timestamp and
 * notificationId extras, and builds a tap intent that opens the coach or client screen. The
 * notificationId picks which case runs and which channel is used. initNotification writes the
 * built notification into the shared mNotification field, and onHandleIntent posts it right after
 * under the same id. mContext must be set before onHandleIntent runs, since both channel methods
 * dereference it with !!.
 */
package com.valterel.kahunas.supportingFiles.localNotificaitons

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.graphics.BitmapFactory
import android.media.RingtoneManager
import android.os.Build
import com.valterel.kahunas.R
import com.valterel.kahunas.client.ClientActivity
import com.valterel.kahunas.coach.CoachActivity
import com.valterel.kahunas.supportingFiles.DataManager
import java.util.Calendar

class AlarmReceiver : BroadcastReceiver() {

    /**
     * Set by onReceive on every broadcast; calling onHandleIntent directly while this is still
     * null fails at the first channel step.
     */
    var mContext: Context? = null
    /**
     * Assigned only by initNotification; reading it before that call throws because it is
     * lateinit.
     */
    private lateinit var mNotification: Notification

    companion object {
        const val CHANNEL_ID = "com.valterel.kahunas.CHANNEL_ID" // The id of the channel.
        const val CHANNEL_NAME = "Local Notification" // The user-visible name of the channel.
        const val CHANNEL_ID_LOG_WORKOUT = "com.valterel.kahunas.logworkout.CHANNEL_ID" // The id of the channel.
        const val CHANNEL_NAME_LOG_WORKOUT = "Log Workout Notificaions" // The user-visible name of the channel.

        const val mNotificationId = 1000
        const val mNotificationIdLogWorkout = 1001
    }

    override fun onReceive(context: Context, intent: Intent) {
        // Any exception from building or posting is printed and dropped, so the broadcast ends
        // with no notification.
        try {
            this.mContext = context
            onHandleIntent(intent)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

  
    private fun createChannel() {
      

        // Create the NotificationChannel, but only on API 26+
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val importance = NotificationManager.IMPORTANCE_HIGH
            // Register the channel with the system
            val notificationManager = mContext!!.applicationContext.getSystemService(
                Context.NOTIFICATION_SERVICE
            ) as NotificationManager
            // Registering a channel whose id already exists adds no duplicate, so this runs on
            // every broadcast without piling up channels.
            val notificationChannel = NotificationChannel(CHANNEL_ID, CHANNEL_NAME, importance)


            notificationChannel.enableVibration(true)
            notificationChannel.setShowBadge(false)
            notificationChannel.description = "kahunas_admin_channel_description"
            // Public visibility lets the full content show on the lock screen.
            notificationChannel.lockscreenVisibility = Notification.VISIBILITY_PUBLIC
            notificationManager.createNotificationChannel(notificationChannel)
        }
    }


    /**
     * Uses the same settings as createChannel but a separate id and name, so log-workout alerts
     * appear as their own channel in system settings.
     */
    private fun createChannelLogWorkout() {

        // Create the NotificationChannel, but only on API 26+
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val importance = NotificationManager.IMPORTANCE_HIGH

            // Register the channel with the system
            val notificationManager = mContext!!.applicationContext.getSystemService(
                Context.NOTIFICATION_SERVICE
            ) as NotificationManager
            val notificationChannel =
                NotificationChannel(CHANNEL_ID_LOG_WORKOUT, CHANNEL_NAME_LOG_WORKOUT, importance)


            notificationChannel.enableVibration(true)
            notificationChannel.setShowBadge(false)
            notificationChannel.description = "kahunas_admin_channel_description"
            notificationChannel.lockscreenVisibility = Notification.VISIBILITY_PUBLIC
            notificationManager.createNotificationChannel(notificationChannel)
        }
    }

  
    fun onHandleIntent(intent: Intent?) {
        createChannel()
        createChannelLogWorkout()

        // Missing extras give timestamp 0 and an empty title and message; getLong also returns 0
        // when only the key is absent.
        val timestamp =
            if (intent != null && intent.extras != null) intent.extras!!.getLong("timestamp") else 0L
        val message =
            if (intent != null && intent.extras != null) intent.extras!!.getString("message")
                .orEmpty() else ""
        val title =
            if (intent != null && intent.extras != null) intent.extras!!.getString("title")
                .orEmpty() else ""
        // Stays 1000 when there are no extras or no notificationId extra; 1000 matches neither
        // case below (7878 or 7879), so nothing is posted.
        var notificationId = mNotificationId
        if (intent != null && intent.extras != null)
            notificationId =
                intent.extras?.getInt("notificationId", mNotificationId) ?: mNotificationId

        val context = mContext?.applicationContext
        var mNotificationManager: NotificationManager? = null

        // A null current user or a non-coach opens ClientActivity; only isCoach == true opens
        // CoachActivity.
        val resultIt =
            if (DataManager.shared.currentUser?.isCoach == true) Intent(
                mContext,
                CoachActivity::class.java
            )
            else Intent(mContext, ClientActivity::class.java)

        resultIt.putExtra("title", title)
        resultIt.putExtra("message", message)
        resultIt.putExtra("notification", true)
        // The tap intent starts an activity from outside any activity, which requires a new task.
        resultIt.flags = Intent.FLAG_ACTIVITY_NEW_TASK

        when (notificationId) {
            LocalNotificationsHelper.DailyCheckInNotificationId -> {
                // Handle daily check in.
                if (timestamp > 0) {
                    val date = Calendar.getInstance()
                    date.timeInMillis = timestamp

                    // The request code is the notification id, so with FLAG_UPDATE_CURRENT a
                    // later notification of another id keeps its own tap intent's extras.
                    val contentIntent = PendingIntent.getActivity(
                        context,
                        notificationId,
                        resultIt,
                        PendingIntent.FLAG_IMMUTABLE or PendingIntent.FLAG_UPDATE_CURRENT
                    )
                    // Must run before notify below, because it assigns mNotification, which notify
                    // reads.
                    initNotification(title, message, contentIntent, CHANNEL_ID)
                    mNotificationManager =
                        mContext?.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
                    // Posting under an id that is already showing replaces that notification, so
                    // repeated alarms with one id leave a single entry.
                    mNotificationManager!!.notify(notificationId, mNotification)
                }
            }
            // Unlike the check-in case, this posts regardless of the timestamp, and it uses the
            // log-workout channel.
            LocalNotificationsHelper.LogWorkoutNotificationId -> {
                val contentIntent = PendingIntent.getActivity(
                    context,
                    notificationId,
                    resultIt,
                    PendingIntent.FLAG_IMMUTABLE or PendingIntent.FLAG_UPDATE_CURRENT
                )
                initNotification(title, message, contentIntent, CHANNEL_ID_LOG_WORKOUT)
                mNotificationManager =
                    mContext?.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
                mNotificationManager!!.notify(notificationId, mNotification)
            }
        }
    }


    
    private fun initNotification(
        title: String,
        message: String,
        contentIntent: PendingIntent,
        channelID: String
    ) {
        val res = mContext?.resources
        val alarmSound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION)

        // On API 26+ the channel supplies importance and sound, so only the older branch sets
        // maximum priority and the default notification sound.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            mNotification = Notification.Builder(mContext, channelID)
                .setContentIntent(contentIntent)
                .setSmallIcon(R.drawable.ic_notificaiton)
                .setLargeIcon(BitmapFactory.decodeResource(res, R.drawable.ic_notificaiton))
                .setAutoCancel(true)
                .setContentTitle(title)
                .setStyle(Notification.BigTextStyle().bigText(message))
                .setContentText(message).build()
        } else {
            mNotification =
                Notification.Builder(mContext)

                    .setContentIntent(contentIntent)
                    .setSmallIcon(R.drawable.ic_notificaiton)
                    .setLargeIcon(BitmapFactory.decodeResource(res, R.drawable.ic_notificaiton))
                    .setAutoCancel(true).setPriority(Notification.PRIORITY_MAX)
                    .setContentTitle(title)
                    .setStyle(Notification.BigTextStyle().bigText(message))
                    .setSound(alarmSound).setContentText(message)
                    .build()
        }

    }
}
