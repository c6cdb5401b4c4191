package com.valterel.kahunas.logWorkout

import android.app.Dialog
import android.os.Looper
import android.view.View
import android.widget.TextView
import com.google.gson.Gson
import com.shawnlin.numberpicker.NumberPicker
import com.valterel.kahunas.R
import com.valterel.kahunas.client.ClientActivity
import androidx.core.os.bundleOf
import com.valterel.kahunas.supportingFiles.Extensions
import com.valterel.kahunas.supportingFiles.model.KIOWorkoutPlan
import org.junit.Assert.assertEquals
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

/** The rules the exercise-list edits and the rest countdown rest on. */
class LogWorkoutRulesTest : LogWorkoutScreens() {

    /** The Strength Block's Upper day: Bench Press (rest "2 min"), then Pull Up with its superset Face Pull. */
    private fun startUpperDay(): ClientActivity {
        val activity = client()
        // The first plan on the server is the Strength Block, and its first day is Upper.
        val plan = Gson().fromJson(server.collection("workout_plans")[0], KIOWorkoutPlan::class.java)
        LogWorkoutViewModel.startWorkout(plan.workout_plans!![0], plan, activity)
        waitFor("the log screen") { shown(activity) is LogWorkoutFragment }
        return activity
    }

    /** A library pick for this place, as the add button (no place) and a row's Superset (its group) ask for it. */
    private fun added(activity: ClientActivity, name: String, topPosition: Int?) {
        // With a place, the pick goes in as a superset of that top exercise. With no place, no
        // bundle is passed and the pick is appended as a top exercise.
        Extensions.navigateTo(nav(activity), R.id.addExerciseFragment,
            topPosition?.let { bundleOf("action" to LogWorkoutProvider.RESULT_FROM_ADD_EXERCISE, "topPosition" to it) })
        pick(activity, name)
    }

    /**
     * Sub names, each from exercises or else name. This is null when the exercise has no sub list.
     */
    private fun subs(index: Int) = kept().exercises_list!![index].sub_exercise?.map { it.exercises ?: it.name }

    @Test
    fun anAddNestsOnlyUnderAnExistingTopExerciseAndADeletedParentHandsOnToItsFirstSub() {
        val activity = startUpperDay()
        added(activity, "Lunge", 1)
        // There is no top exercise at place 2 yet (only 0 and 1), so Plank becomes a top exercise.
        added(activity, "Plank", 2)
        added(activity, "Push Up", null)
        assertEquals(listOf("Bench Press", "Pull Up", "Plank", "Push Up"), names())
        assertEquals(listOf("Face Pull", "Lunge"), subs(1))

        // a sub goes by its place under the parent; Cancel keeps it
        rowMenu(activity, 1, 1, "Delete")
        pressAlertButton("Cancel")
        assertEquals(listOf("Face Pull", "Lunge"), subs(1))
        rowMenu(activity, 1, 1, "Delete")
        pressAlertButton("Delete")
        assertEquals(listOf("Lunge"), subs(1))

        // Pull Up is now parent to Lunge and Hip Thrust.
        added(activity, "Hip Thrust", 1)
        rowMenu(activity, 1, 0, "Delete")
        pressAlertButton("Delete")
        // Deleting the parent puts its first sub, Lunge, in its place, and Lunge takes the
        // remaining subs.
        assertEquals(listOf("Bench Press", "Lunge", "Plank", "Push Up"), names())
        assertEquals(listOf("Hip Thrust"), subs(1))
    }

    @Test
    fun aRestStartsOnlyWithTheTimerOnForAnExerciseWithARestPeriodForTheCoachsTimeUnlessOverridden() {
        val activity = startUpperDay()
        val panel = screen(activity).findViewById<View>(R.id.rest_timer_view)
        fun complete(group: Int, set: Int) =
            setRows(activity, group).getChildAt(set).findViewById<View>(R.id.complete_button).performClick()

        complete(0, 0)
        pass(1)
        // The timer switch is off, so the completed set starts no rest.
        assertEquals(View.GONE, panel.visibility)

        dataManager.saveRestTimerSwitchStatus(true)
        complete(1, 0)
        pass(1)
        // The timer is on, but Pull Up has no rest period, so there is still no rest.
        assertEquals(View.GONE, panel.visibility)

        complete(0, 1)
        pass(1)
        // Bench Press rests for "2 min", which is 120 s. One second has passed, so 119 s are left.
        assertEquals("REST: 01:59", screen(activity).findViewById<TextView>(R.id.rest_timer_text_view).text.toString())

        // the picker's own value: picker value n is the n-th time, kept with n
        screen(activity).findViewById<View>(R.id.rest_timer_close_button).performClick()
        screen(activity).findViewById<View>(R.id.header_menu_button).performClick()
        val dialog = ShadowDialog.getLatestDialog() as Dialog
        dialog.findViewById<View>(R.id.rest_timer_override_switch).performClick()
        val picker = dialog.findViewById<NumberPicker>(R.id.rest_timer_dialog_number_picker)
        // Setting the value does not call the listener, so the call below stands in for a scroll
        // from 1 to 3.
        picker.value = 3
        // as a scroll of the wheel ends: the picker tells its listener
        (NumberPicker::class.java.getDeclaredField("mOnValueChangeListener").apply { isAccessible = true }
            .get(picker) as NumberPicker.OnValueChangeListener).onValueChange(picker, 1, 3)
        dialog.findViewById<View>(R.id.rest_timer_dialog_save_btn).performClick()
        // Picker value 3 is kept as 3 and means "0:45".
        assertEquals("0:45", dataManager.restTimerValue)
        assertEquals(3, dataManager.restTimerCustomSelectedValue)
        complete(0, 2)
        pass(1)
        // 45 s less the one second passed.
        assertEquals("REST: 00:44", screen(activity).findViewById<TextView>(R.id.rest_timer_text_view).text.toString())
    }
}
