/*
 * Prepares process-wide state when the app starts. DataManager receives this application as its
 * context and initialises its stored preferences, the time zone saved in account settings is
 * reapplied, and a high-importance notification channel is registered. Any error while creating
 * the channel is printed and does not stop startup.
 */
package com.valterel.kahunas

import android.app.Application
import android.app.NotificationChannel
import android.app.NotificationManager
import com.valterel.kahunas.profile.settings.AccountSettingsFragment
import com.valterel.kahunas.supportingFiles.DataManager

class KahunasApp : Application() {
    override fun onCreate() {
        super.onCreate()
        // Context and preferences are set first because the time zone read below goes through
        // DataManager.shared.
        initContext()
        initPrefs()
        // The time zone chosen in the account settings stays in force from one start to the next.
        DataManager.shared.getSavedString(AccountSettingsFragment.timezoneKey)?.let { AccountSettingsFragment.applyTimezone(it) }
        try {
            createNotificationChannel()
        } catch (ex: Exception) {
            ex.printStackTrace()
        }
    }

    private fun initContext() {
        DataManager.applicationContext = this
    }

    private fun initPrefs() {
        DataManager.shared.initialize(this)
    }

    private fun createNotificationChannel() {
        val name = "com.valterel.kahunas.timer.notification.channel.name"
        val importance = NotificationManager.IMPORTANCE_HIGH
        val channel = NotificationChannel("com.valterel.kahunas.timer.notification.channel.id", name, importance)

        val notificationManager = getSystemService(NotificationManager::class.java)
        notificationManager.createNotificationChannel(channel)
    }
}
