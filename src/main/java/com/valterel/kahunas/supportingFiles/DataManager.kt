/*
 * Wraps one private SharedPreferences file in typed getters and setters, reached through the lazy
 * singleton shared. initialize must run before any other instance member, since prefs is lateinit
 * and a read before it throws; isDebuggable likewise needs applicationContext to be set. Values
 * are stored in simple forms: the user as Gson JSON, the home sections as comma-joined enum names,
 * timer values under keys from Constants, and rest timer numbers and switches as ints and
 * booleans. Every write uses apply, so it returns before the change reaches disk, while later
 * reads in the same process already see the change.
 */
package com.valterel.kahunas.supportingFiles

import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.content.pm.ApplicationInfo
import android.net.Uri
import android.text.SpannableStringBuilder
import android.text.style.ClickableSpan
import android.text.style.URLSpan
import android.view.View
import com.valterel.kahunas.supportingFiles.logWorkout.Constants
import com.valterel.kahunas.supportingFiles.model.KIOUser
import com.valterel.kahunas.uiUtils.Section
import com.google.gson.Gson

/**
 * The app's saved state, kept in SharedPreferences: the signed-in user, the dev-mode choices,
 * screen drafts saved under their own keys, and the workout and rest timer values.
 */
class DataManager {

    companion object {
        private const val PREFS_NAME = "com.valterel.kahunas.prefs"
        private const val CURRENT_USER = "currentUser"
        private const val CREDENTIALS_USERNAME = "credentials.username"
        private const val CREDENTIALS_PASSWORD = "credentials.password"
        private const val LAST_USERNAME = "lastUsername"
        private const val DEV_MODE_UUID = "devMode.uuid"
        private const val DEV_MODE_TYPE = "devMode.userType"
        private const val DEV_MODE_SERVER = "devMode.server"
        private const val WEIGHT_UNIT = "weightUnit"
        private const val VIEW_AS_CLIENT = "viewAsClientUUID"
        private const val SECTIONS_LIST = "sectionsList"
        private const val CLIENT_GOAL_COUNTDOWN = "clientGoalCountdown"

        lateinit var applicationContext: Context

        val shared: DataManager by lazy { DataManager() }

        /** Dev mode is a setting of the build's host: the system property kahunas.devMode. */
        fun isDevMode(): Boolean = System.getProperty("kahunas.devMode") == "true"

        /**
         * Reads the debuggable flag of the running app from its application info.
         */
        fun isDebuggable(): Boolean =
            (applicationContext.applicationInfo.flags and ApplicationInfo.FLAG_DEBUGGABLE) != 0
    }

    private lateinit var prefs: SharedPreferences

    fun initialize(context: Context) {
        prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
    }

    // Generic store

    fun getSavedString(key: String): String? = prefs.getString(key, null)

    /**
     * A null value removes the key, since SharedPreferences treats putString with null as a
     * removal.
     */
    fun saveString(value: String?, key: String) = prefs.edit().putString(key, value).apply()

    fun deleteSavedString(key: String) = prefs.edit().remove(key).apply()

    // Current user

    val currentUser: KIOUser?
        get() = getSavedString(CURRENT_USER)?.let { Gson().fromJson(it, KIOUser::class.java) }

    /**
     * Kept as Gson JSON; currentUser parses it anew on every read, so a change to a user read from
     * there is kept only if it is saved again here.
     */
    fun saveCurrentUser(user: KIOUser) = saveString(Gson().toJson(user), CURRENT_USER)

    /**
     * Only one username and password pair is kept; a new sign-in replaces the previous one.
     */
    fun saveCurrentUserCredentials(username: String, password: String) {
        saveString(username, CREDENTIALS_USERNAME)
        saveString(password, CREDENTIALS_PASSWORD)
    }

    /** The credentials saved at the last sign-in of this username, for the fingerprint sign-in. */
    fun savedPassword(username: String): String? =
        if (getSavedString(CREDENTIALS_USERNAME).equals(username, true)) getSavedString(CREDENTIALS_PASSWORD) else null

    val lastUsername: String?
        get() = getSavedString(LAST_USERNAME)

    fun saveLastUsername(username: String) = saveString(username, LAST_USERNAME)

    /**
     * Drops the user and everything saved for them. The last username and its credentials stay, for
     * the next login and the fingerprint sign-in.
     */
    fun logoutUser() {
        // Values are read before the clear; a null one is not written back.
        val kept = listOf(LAST_USERNAME, CREDENTIALS_USERNAME, CREDENTIALS_PASSWORD).associateWith { getSavedString(it) }
        // SharedPreferences applies clear before the puts in the same editor, whatever the call
        // order, so the kept keys survive it.
        val editor = prefs.edit().clear()
        kept.forEach { (key, value) -> value?.let { editor.putString(key, it) } }
        editor.apply()
    }

    // Dev mode

    val devModeUserType: String?
        get() = getSavedString(DEV_MODE_TYPE)

    val devModeServer: String?
        get() = getSavedString(DEV_MODE_SERVER)

    fun saveDevModeUserUUID(uuid: String) = saveString(uuid, DEV_MODE_UUID)

    fun saveDevModeUserType(type: String) = saveString(type, DEV_MODE_TYPE)

    fun saveDevModeUserServer(server: String) = saveString(server, DEV_MODE_SERVER)

    // Coach viewing the app as one of their clients

    val viewAsClientUUID: String?
        get() = getSavedString(VIEW_AS_CLIENT)

    /**
     * Removing the key ends viewing as a client; viewAsClientUUID then reads null.
     */
    fun stopViewAsClient() = deleteSavedString(VIEW_AS_CLIENT)

    // Client home

    fun getSectionsList(): ArrayList<Section>? =
        getSavedString(SECTIONS_LIST)?.let { saved -> ArrayList(saved.split(",").mapNotNull { name -> Section.values().firstOrNull { it.name == name } }) }

    /**
     * Null removes the key. An empty list stores "", which hasCustomSectionsList treats as no list
     * and getSectionsList reads back as an empty list, because names that match no Section are
     * dropped.
     */
    fun saveSectionsList(sections: ArrayList<Section>?) = saveString(sections?.joinToString(",") { it.name }, SECTIONS_LIST)

    fun hasCustomSectionsList(): Boolean = !getSavedString(SECTIONS_LIST).isNullOrEmpty()

    fun saveClientGoalCountdown(value: String) = saveString(value, CLIENT_GOAL_COUNTDOWN)

    val clientGoalCountdown: String?
        get() = getSavedString(CLIENT_GOAL_COUNTDOWN)

    /** Opens the span's URL in a browser when it is tapped, in place of the plain URL span. */
    fun makeLinkClickable(strBuilder: SpannableStringBuilder, span: URLSpan, context: Context?) {
        // Start, end and flags are read before the URL span is removed, so the clickable span
        // covers exactly the same range with the same behaviour.
        val start = strBuilder.getSpanStart(span)
        val end = strBuilder.getSpanEnd(span)
        val flags = strBuilder.getSpanFlags(span)
        val clickable = object : ClickableSpan() {
            override fun onClick(view: View) {
                // With no context, a tap does nothing.
                context?.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(span.url)))
            }
        }
        strBuilder.setSpan(clickable, start, end, flags)
        strBuilder.removeSpan(span)
    }

    // Workout log timer

    var weightUnit: String
        get() = getSavedString(WEIGHT_UNIT) ?: "kg"
        set(value) = saveString(value, WEIGHT_UNIT)

    /**
     * Unset reads as an empty string here, but as null in logWorkOutOnSaveTimerValue.
     */
    val savedTimerValue: String
        get() = getSavedString(Constants.lastTimerValueKey) ?: ""

    fun saveLastTimerValue(value: String) = saveString(value, Constants.lastTimerValueKey)

    val logWorkOutOnSaveTimerValue: String?
        get() = getSavedString(Constants.saveWorkoutLogTimerValueKey)

    fun saveLogWorkOutOnSaveTimerValue(value: String) = saveString(value, Constants.saveWorkoutLogTimerValueKey)

    /**
     * Removes both workout timer keys; the rest timer keys stay.
     */
    fun clearLogWorkoutTimerValue() {
        deleteSavedString(Constants.lastTimerValueKey)
        deleteSavedString(Constants.saveWorkoutLogTimerValueKey)
    }

    // Rest timer

    val lastRestTimerValue: String
        get() = getSavedString(Constants.lastRestTimerValueKey) ?: ""

    fun saveLastRestTimerValue(value: String) = saveString(value, Constants.lastRestTimerValueKey)

    val restTimerValue: String?
        get() = getSavedString(Constants.restTimerValueKey)

    fun saveRestTimerValue(value: String) = saveString(value, Constants.restTimerValueKey)

    /**
     * Unset reads as 0, as defaultRestTimerValue does; the two switches below read false when
     * unset.
     */
    val restTimerCustomSelectedValue: Int
        get() = prefs.getInt(Constants.restTimerCustomValueKey, 0)

    /**
     * Written as an int, so it must be read with getInt, as restTimerCustomSelectedValue does.
     */
    fun saveRestTimerCutomSelectedValue(value: Int) = prefs.edit().putInt(Constants.restTimerCustomValueKey, value).apply()

    val defaultRestTimerValue: Int
        get() = prefs.getInt(Constants.defaultRestTimerValueKey, 0)

    fun saveDefaultRestTimerValue(value: Int) = prefs.edit().putInt(Constants.defaultRestTimerValueKey, value).apply()

    val restTimerSwitchStatus: Boolean
        get() = prefs.getBoolean(Constants.restTimerSwitchKey, false)

    fun saveRestTimerSwitchStatus(value: Boolean) = prefs.edit().putBoolean(Constants.restTimerSwitchKey, value).apply()

    val overrideRestTimerSwitchStatus: Boolean
        get() = prefs.getBoolean(Constants.overriderRestTimerSwitchKey, false)

    fun saveOverrideRestTimerSwitchStatus(value: Boolean) = prefs.edit().putBoolean(Constants.overriderRestTimerSwitchKey, value).apply()
}
