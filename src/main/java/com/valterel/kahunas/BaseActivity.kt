/*
 * Base screen for the app's activities. On creation it applies the app theme and turns on
 * shake-to-report feedback through Gleap. checkScreenCache reopens a screen whose unfinished data
 * is still saved in DataManager. onBackPressed guards the workout log and both check-in screens
 * with a Save, Cancel or Delete dialog before leaving them, and the Delete paths clear those
 * screens' static view model caches. Push notifications that arrive through onNewIntent carry JSON
 * that is parsed and acted on after a delay.
 */
package com.valterel.kahunas

import android.content.Intent
import android.os.Bundle
import android.os.Handler
import androidx.appcompat.app.AppCompatActivity
import cn.jzvd.JZVideoPlayer
import com.valterel.kahunas.chat.chat.holders.VoiceMessageHelper
import com.valterel.kahunas.checkIn.dailyCheckIn.FillDailyCheckInViewModel
import com.valterel.kahunas.checkIn.fillCheckIn.FillCheckInViewModel
import com.valterel.kahunas.logWorkout.LogWorkoutFragment
import com.valterel.kahunas.logWorkout.LogWorkoutViewModel
import com.valterel.kahunas.logWorkout.stopwatch.StopwatchServiceUtils
import com.valterel.kahunas.supportingFiles.DataManager
import com.valterel.kahunas.supportingFiles.Extensions.navigateTo
import com.valterel.kahunas.supportingFiles.Extensions.showAlert
import com.valterel.kahunas.supportingFiles.Extensions.topNavController
import com.valterel.kahunas.supportingFiles.KIOThemeManager
import com.valterel.kahunas.supportingFiles.localNotificaitons.LocalNotificationsHelper
import com.valterel.kahunas.supportingFiles.model.KIONotification
import com.valterel.kahunas.viewPlanContainer.ViewPlanContainerViewModel
import com.google.gson.Gson
import io.gleap.Gleap
import io.gleap.GleapActivationMethod

open class BaseActivity : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        KIOThemeManager.shared.setAppTheme()
        Gleap.initialize("YOUR_GLEAP_API_KEY", application)
        Gleap.getInstance().activationMethods = arrayOf(GleapActivationMethod.SHAKE)
    }

    /**
     * A saved workout takes precedence: when both keys hold text, only the workout log opens and
     * the plan check is skipped. When neither key holds text, navigation is left untouched. Any
     * exception is printed and swallowed.
     */
    fun checkScreenCache() {
        try {
            val logWorkoutCurrentWorkout = DataManager.shared.getSavedString("LogWorkout.currentWorkout")
            if (!logWorkoutCurrentWorkout.isNullOrEmpty()) {
                topNavController().navigateTo(R.id.logWorkoutFragment)
                return
            }

            val viewPlanContainerCurrentPlan = DataManager.shared.getSavedString("ViewPlanContainer.currentPlan")
            if (!viewPlanContainerCurrentPlan.isNullOrEmpty()) {
                topNavController().navigateTo(R.id.viewPlanContainerFragment)
                return
            }
        } catch (ex: Exception) {
            ex.printStackTrace()
        }
    }

    /**
     * The voice player is released on every back press, before any branch runs. When the video
     * player reports that it handled the press, the method stops there. Otherwise the current
     * destination picks the dialog, and Cancel in each dialog only closes it, leaving the user on
     * the screen.
     */
    override fun onBackPressed() {
        VoiceMessageHelper.releasePlayer()
        if (JZVideoPlayer.backPress()) {
            return
        }
        if (topNavController().currentDestination?.id == R.id.logWorkoutFragment) {
            // Save and Delete both stop the timer service and cancel the scheduled workout
            // notification. Only Delete also wipes the saved timer and workout state.
            showAlert("Close workout", "Save this workout log for later?", "Save", { dialog, _ ->
                StopwatchServiceUtils(this).stopTimerService()
                // Resets the static edit flag so the next visit to the workout log does not start
                // in edit mode.
                LogWorkoutFragment.isEditMode = false
                LocalNotificationsHelper().removeScheduledNotification(this, LocalNotificationsHelper.LogWorkoutNotificationId)
                dialog.dismiss()
                // Calls the superclass directly, which skips this override and so does not raise
                // the dialog again.
                super.onBackPressed()
            },
                    "Cancel", { dialog, _ ->
                dialog.dismiss()
            }, "Delete", { dialog, _ ->
                StopwatchServiceUtils(this).stopTimerService()
                LogWorkoutFragment.isEditMode = false
                LocalNotificationsHelper().removeScheduledNotification(this, LocalNotificationsHelper.LogWorkoutNotificationId)
                dialog.dismiss()
                super.onBackPressed()
                // The saved timer value and the workout cache are cleared half a second after the
                // back step is issued, not before it.
                Handler().postDelayed({
                    DataManager.shared.clearLogWorkoutTimerValue()
                    LogWorkoutViewModel.clearScreenCache()
                }, 500)
            })
        } else if (topNavController().currentDestination?.id == R.id.fillCheckInFragment) {
            // Save leaves with the check-in cache kept; Delete leaves and clears that cache after
            // 500 ms.
            showAlert("Save this check in for later?", okLabel = "Save", okHandler = { dialog, _ ->
                dialog.dismiss()
                super.onBackPressed()
            }, cancelLabel = "Cancel", cancelHandler = { dialog, _ ->
                dialog.dismiss()
            }, dangerLabel = "Delete", dangerHandler = { dialog, _ ->
                dialog.dismiss()
                super.onBackPressed()
                Handler().postDelayed({
                    FillCheckInViewModel.clearScreenCache()
                }, 500)
            })
        } else if (topNavController().currentDestination?.id == R.id.fillDailyCheckInFragment) {
            // Same dialog as the check-in branch above, but Delete clears the daily check-in view
            // model's cache.
            showAlert("Save this check in for later?", okLabel = "Save", okHandler = { dialog, _ ->
                dialog.dismiss()
                super.onBackPressed()
            }, cancelLabel = "Cancel", cancelHandler = { dialog, _ ->
                dialog.dismiss()
            }, dangerLabel = "Delete", dangerHandler = { dialog, _ ->
                dialog.dismiss()
                super.onBackPressed()
                Handler().postDelayed({
                    FillDailyCheckInViewModel.clearScreenCache()
                }, 500)
            })
        } else {
            // Every other destination drops the plan container's cache before the normal back
            // step.
            clearScreenCache()
            super.onBackPressed()
        }
    }

    fun clearScreenCache() {
        ViewPlanContainerViewModel.clearScreenCache()
    }

    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        handlePushNotification(intent)
    }

    /**
     * The push_notification extra holds a KIONotification as JSON. Its action runs one second
     * later through a Handler on this thread's looper. A parse failure is printed and ignored.
     */
    fun handlePushNotification(intent: Intent?) {
        try {
            if (intent != null && intent.hasExtra("push_notification")) {
                val json = intent.getStringExtra("push_notification")
                val notification = Gson().fromJson<KIONotification>(json, KIONotification::class.java)
                Handler().postDelayed({ notification.performAction(this) }, 1000)
            }
        } catch (ex: Exception) {
            ex.printStackTrace()
        }
    }
}
