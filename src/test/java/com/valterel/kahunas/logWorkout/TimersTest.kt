/*
 * Tests the workout stopwatch and the rest countdown through the log screen. Time moves only
 * through pass. pass hands StopwatchService the starts queued so far, idles the main looper for
 * the given seconds, and then hands it any new ones. Stopwatch checks read the header's time and
 * notification 1330. Rest checks turn the rest timer on through the header dialog, complete a set,
 * then read the rest panel and notification 1331. The base class resets the service's static flags
 * after each test.
 */
package com.valterel.kahunas.logWorkout

import android.app.Dialog
import android.app.NotificationManager
import android.content.Context
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.google.gson.Gson
import com.valterel.kahunas.R
import com.valterel.kahunas.client.ClientActivity
import com.valterel.kahunas.supportingFiles.model.KIOWorkoutPlan
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Test
import com.valterel.kahunas.logWorkout.stopwatch.StopwatchService
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

/** Jobs 2 and 3: the workout stopwatch, and the rest countdown between sets with its settings. */
class TimersTest : LogWorkoutScreens() {

    private fun shownTime(activity: ClientActivity) =
        screen(activity).findViewById<TextView>(R.id.log_workout_timer_textview).text.toString()

    /**
     * A getter, so each read looks up the notification manager's shadow anew.
     */
    private val notifications
        get() = shadowOf(context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager)

    /** The Strength Block's Upper day (Bench Press, rest "2 min"; Pull Up with Face Pull) opened to log. */
    fun startUpperDay(): ClientActivity {
        val activity = client()
        val plan = Gson().fromJson(server.collection("workout_plans")[0], KIOWorkoutPlan::class.java)
        // Starts straight from the view model with the first plan stored on the fake server and
        // its first day, rather than through the plan's Log button.
        LogWorkoutViewModel.startWorkout(plan.workout_plans!![0], plan, activity)
        waitFor("the log screen") { shown(activity) is LogWorkoutFragment }
        return activity
    }

    @Test
    fun theStopwatchPausesResumesAndGoesOnFromItsValueAfterLeaving() {
        val activity = startFromPlan()
        pass(65)
        // 65 seconds shows as minutes and seconds, "01:05".
        assertEquals("01:05", shownTime(activity))
        assertNotNull(notifications.getNotification(1330))

        screen(activity).findViewById<View>(R.id.log_workout_pause_btn).performClick()
        pass(30)
        // While paused, the 30 seconds are not counted.
        assertEquals("01:05", shownTime(activity))
        assertEquals(View.VISIBLE, screen(activity).findViewById<View>(R.id.log_workout_play_btn).visibility)

        screen(activity).findViewById<View>(R.id.log_workout_play_btn).performClick()
        pass(3600)
        // 65 + 3600 = 3665 seconds, shown with hours as "01:01:05".
        assertEquals("01:01:05", shownTime(activity))

        // leaving with Save stops the service, which keeps the time; the workout reopened goes on from it
        back(activity)
        pressAlertButton("Save")
        // Runs the service on what leaving asked of it. The second runService, after reopening,
        // runs what the new log screen asked.
        runService()
        val again = client()
        waitFor("the log screen again") { shown(again) is LogWorkoutFragment }
        runService()
        assertEquals("01:01:05", shownTime(again))
    }

    /** The rest timer and its override switched on, at the first preset (1:00). */
    private fun restForTheOverridesMinute(activity: ClientActivity) {
        screen(activity).findViewById<View>(R.id.header_menu_button).performClick()
        val dialog = ShadowDialog.getLatestDialog() as Dialog
        dialog.findViewById<View>(R.id.rest_timer_switch).performClick()
        dialog.findViewById<View>(R.id.rest_timer_override_switch).performClick()
        assertEquals(View.VISIBLE, dialog.findViewById<View>(R.id.rest_timer_dialog_number_picker).visibility)
        val presets = dialog.findViewById<RecyclerView>(R.id.rest_timer_dialog_recycler_view)
        // Measures and lays out the list so that it binds its view holders. Without this,
        // findViewHolderForAdapterPosition finds no holder to click.
        presets.measure(0, 0); presets.layout(0, 0, 1000, 200)
        // Picks the first preset, which the asserts below expect as "1:00" and index 0.
        presets.findViewHolderForAdapterPosition(0)!!.itemView.performClick()
        dialog.findViewById<View>(R.id.rest_timer_dialog_save_btn).performClick()
        assertEquals("1:00", dataManager.restTimerValue)
        assertEquals(0, dataManager.defaultRestTimerValue)
    }

    @Test
    fun savingTheRestTimerWithoutAPickKeepsTheSavedPreset() {
        val activity = startFromPlan()
        dataManager.saveRestTimerValue("3:00")
        dataManager.saveDefaultRestTimerValue(2)
        screen(activity).findViewById<View>(R.id.header_menu_button).performClick()
        (ShadowDialog.getLatestDialog() as Dialog).findViewById<View>(R.id.rest_timer_dialog_save_btn).performClick()
        assertEquals("3:00", dataManager.restTimerValue)
        assertEquals(2, dataManager.defaultRestTimerValue)
    }

    @Test
    fun leavingTheLogDuringARestEndsTheCountdown() {
        val activity = startFromPlan()
        restForTheOverridesMinute(activity)
        waitFor("the sets") { setRows(activity, 0).childCount > 0 }
        setRows(activity, 0).getChildAt(0).findViewById<View>(R.id.complete_button).performClick()
        // Leaves 10 seconds into a 60-second rest. The 60 seconds passed afterwards would have
        // ended the rest had it gone on, yet the countdown flag is off and notification 1331 is
        // absent.
        pass(10)
        back(activity)
        pressAlertButton("Save")
        pass(60)
        assertEquals(false, StopwatchService.isCountDownTimerRunning)
        assertNull(notifications.getNotification(1331))
    }

    @Test
    fun aSetOfASimplePlansLogRestsForTheOverridesMinute() {
        val activity = startFromPlan()
        restForTheOverridesMinute(activity)
        waitFor("the sets") { setRows(activity, 0).childCount > 0 }
        setRows(activity, 0).getChildAt(0).findViewById<android.widget.EditText>(R.id.reps_edit_text).setText("10")
        setRows(activity, 0).getChildAt(0).findViewById<View>(R.id.complete_button).performClick()
        pass(10)
        assertEquals(View.VISIBLE, screen(activity).findViewById<View>(R.id.rest_timer_view).visibility)
        // 60 − 10 seconds passed = "REST: 00:50".
        assertEquals("REST: 00:50", screen(activity).findViewById<TextView>(R.id.rest_timer_text_view).text.toString())
    }

    @Test
    fun aCompletedSetRestsForTheChosenTimeWhichPausesResumesAndEndsWithANotification() {
        val activity = startUpperDay()
        restForTheOverridesMinute(activity)

        // the override's minute, not the coach's two
        setRows(activity, 0).getChildAt(0).findViewById<View>(R.id.complete_button).performClick()
        pass(10)
        val panel = screen(activity).findViewById<View>(R.id.rest_timer_view)
        val rest = screen(activity).findViewById<TextView>(R.id.rest_timer_text_view)
        assertEquals(View.VISIBLE, panel.visibility)
        // With the override on, this is 60 − 10 = 50 seconds. The coach's "2 min" would show
        // 01:50.
        assertEquals("REST: 00:50", rest.text.toString())

        screen(activity).findViewById<View>(R.id.rest_timer_pause_button).performClick()
        pass(30)
        // Paused, so the 30 seconds leave it at 00:50.
        assertEquals("REST: 00:50", rest.text.toString())
        screen(activity).findViewById<View>(R.id.rest_timer_play_button).performClick()
        pass(50)
        // The remaining 50 seconds end the rest: the panel hides and notification 1331 carries the
        // done text.
        assertEquals(View.GONE, panel.visibility)
        assertEquals(context.getString(R.string.rest_timer_done_notification),
            notifications.getNotification(1331).extras.getString("android.text"))

        // the next set's rest, closed early
        (context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager).cancel(1331)
        // The done notification was cancelled just above, so the final assertNull shows that this
        // closed rest posted none.
        setRows(activity, 0).getChildAt(1).findViewById<View>(R.id.complete_button).performClick()
        pass(5)
        screen(activity).findViewById<View>(R.id.rest_timer_close_button).performClick()
        // 120 seconds is well past the 60-second rest.
        pass(120)
        assertEquals(View.GONE, panel.visibility)
        assertNull(notifications.getNotification(1331))
    }
}
