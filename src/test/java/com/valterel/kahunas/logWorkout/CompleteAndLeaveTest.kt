/*
 * Covers finishing a workout and leaving one, using LogWorkoutScreens helpers and the fake
 * server's workout_logs. The helper starts a workout from the plan, completes its first set and
 * opens the complete screen, where the tests set a time and difficulty or leave before the save
 * answers. Other tests check the leave prompt's buttons and a coach viewing as a client, and they
 * confirm through dataManager that the saved current-workout key, and for the coach the client
 * uuid, are cleared.
 */
package com.valterel.kahunas.logWorkout

import android.app.Dialog
import android.view.View
import android.widget.TextView
import com.shawnlin.numberpicker.NumberPicker
import com.valterel.kahunas.R
import com.valterel.kahunas.client.ClientActivity
import com.valterel.kahunas.logWorkout.completeWorkout.CompleteWorkoutFragment
import com.valterel.kahunas.supportingFiles.model.KIOWorkoutPlan
import com.valterel.kahunas.viewPlanContainer.ViewPlanContainerFragment
import com.warkiz.widget.IndicatorSeekBar
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.shadows.ShadowDialog
import android.os.Looper
import com.valterel.kahunas.logWorkout.stopwatch.StopwatchService
import org.robolectric.Shadows.shadowOf

/** Jobs 5 and 7: completing with a chosen time and difficulty, leaving the log, and the coach leaving a client's. */
class CompleteAndLeaveTest : LogWorkoutScreens() {

    /** A workout started from the plan with its first set done, then its complete screen. */
    private fun openCompleteScreen(): ClientActivity {
        val activity = startFromPlan()
        // Waits for the three set rows, so the first set's complete button exists before it is
        // clicked.
        waitFor("the sets") { setRows(activity, 0).childCount == 3 }
        setRows(activity, 0).getChildAt(0).findViewById<View>(R.id.complete_button).performClick()
        screen(activity).findViewById<View>(R.id.complete_workout_button).performClick()
        waitFor("the complete screen") { shown(activity) is CompleteWorkoutFragment }
        return activity
    }

    @Test
    fun theTimeAndDifficultyChosenOnCompletingAreLogged() {
        val activity = openCompleteScreen()

        screen(activity).findViewById<View>(R.id.workout_time_picker_container).performClick()
        val picker = ShadowDialog.getLatestDialog() as Dialog
        picker.findViewById<NumberPicker>(R.id.duration_hours_picker).value = 1
        picker.findViewById<NumberPicker>(R.id.duration_mins_picker).value = 35
        picker.findViewById<View>(R.id.duration_done_button).performClick()
        // 1 hour and 35 minutes are shown as "1h 35min" and stored below as 60 + 35 = 95.
        assertEquals("1h 35min", screen(activity).findViewById<TextView>(R.id.workout_time_time).text.toString())
        screen(activity).findViewById<IndicatorSeekBar>(R.id.workout_difficulty_emoji_slider).setProgress(4f)

        screen(activity).findViewById<View>(R.id.complete_workout_finish).performClick()
        waitFor("the saved alert") { latestDialogMessage() == "Workout saved successfully" }
        val log = server.collection("workout_logs").map { it.asJsonObject }.last()
        assertEquals("95", log["total_time"].asString)
        // Slider progress 4 is stored as difficulty level 3.
        assertEquals("3", log["difficulty_level"].asString)
    }

    @Test
    fun leavingBeforeTheWorkoutIsSavedStillEndsTheStopwatch() {
        val activity = openCompleteScreen()
        // Starts the stopwatch service first, so there is a running stopwatch for the late save to
        // stop.
        runService()
        synchronized(server) { // the save answers only once the user has left
            screen(activity).findViewById<View>(R.id.complete_workout_finish).performClick()
            screen(activity).findViewById<View>(R.id.back_button).performClick()
            shadowOf(Looper.getMainLooper()).idle()
        }
        // Each poll runs the service again, so it can see that the stopwatch should end and stop
        // itself.
        waitFor("the stopwatch to stop") { runService(); !StopwatchService.isRunning }
        // Three logs are stored, so the save was kept even though the user left before it
        // answered.
        assertEquals(3, server.collection("workout_logs").size())
    }

    @Test
    fun leavingTheLogAsksToSaveItKeepLoggingOrDeleteIt() {
        val activity = startFromPlan()
        back(activity)
        assertEquals("Save this workout log for later?", latestDialogMessage())
        // Cancel keeps the user on the log screen.
        pressAlertButton("Cancel")
        assertTrue(shown(activity) is LogWorkoutFragment)

        back(activity)
        pressAlertButton("Delete")
        waitFor("the plan") { shown(activity) is ViewPlanContainerFragment }
        // Lets one more step pass after returning to the plan, and then the saved current workout
        // is expected to be gone.
        pass(1)
        assertNull(dataManager.getSavedString(LogWorkoutViewModel.currentWorkoutKey))
    }

    @Test
    fun theCoachViewingAsTheClientLeavesTheLogWithTheViewAsClientButton() {
        val activity = startSignedIn(COACH_EMAIL, "coach-pass", ClientActivity::class.java)
        // Stores the client's uuid under the key the app reads for view-as-client mode, before the
        // workout starts.
        dataManager.saveString(CLIENT_UUID, "viewAsClientUUID")
        LogWorkoutViewModel.startWorkout(null, KIOWorkoutPlan(uuid = HOME_ROUTINE, title = "Home Routine"), activity)
        waitFor("the log screen") { shown(activity) is LogWorkoutFragment }
        // In this mode the workout title header is hidden and the view-as-client back button is
        // shown.
        assertEquals(View.GONE, screen(activity).findViewById<View>(R.id.header_workout_title).visibility)
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.view_as_client_back_button).visibility)

        screen(activity).findViewById<View>(R.id.header_view_as_client_button).performClick()
        waitFor("the log left") { shown(activity) !is LogWorkoutFragment }
        // Leaving through the header button clears both the view-as-client uuid and the saved
        // current workout.
        assertNull(dataManager.viewAsClientUUID)
        assertNull(dataManager.getSavedString(LogWorkoutViewModel.currentWorkoutKey))
    }
}
