package com.valterel.kahunas.logWorkout

import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.tabs.TabLayout
import com.valterel.kahunas.PlanScreens
import com.valterel.kahunas.R
import com.valterel.kahunas.client.ClientActivity
import com.valterel.kahunas.logWorkout.completeWorkout.CompleteWorkoutFragment
import com.valterel.kahunas.uiUtils.Section
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test

/** Jobs 1 and 5: a workout started from a plan day, its sets logged, and the workout completed. */
class LogWorkoutTest : PlanScreens() {

    /** The client's log screen on the Strength Block's first day, opened with the plan's Log button. */
    fun startFromPlan(): ClientActivity {
        val activity = client()
        openPlan(activity, Section.WorkoutPlans, planJson(STRENGTH, "Strength Block"))
        waitFor("the plan's days") { activity.findViewById<TabLayout>(R.id.tab_layout)?.tabCount == 2 }
        waitFor("the log button") { activity.findViewById<View>(R.id.log_workout_button)?.visibility == View.VISIBLE }
        activity.findViewById<View>(R.id.log_workout_button).performClick()
        waitFor("the log screen") { shown(activity) is LogWorkoutFragment }
        return activity
    }

    /** The set rows of the n-th exercise group's first exercise. */
    fun setRows(activity: ClientActivity, group: Int): RecyclerView {
        val groups = shown(activity)!!.requireView().findViewById<android.widget.LinearLayout>(R.id.exercises_view)
        val list = (0 until groups.childCount).map { groups.getChildAt(it) }.filterIsInstance<RecyclerView>()[group]
        return list.getChildAt(0).findViewById(R.id.sets_recycler)
    }

    @Test
    fun aDayIsLoggedWithTheLastSessionBesideEachSetAndCompleted() {
        val activity = startFromPlan()
        val screen = shown(activity)!!.requireView()
        assertEquals("Upper", screen.findViewById<TextView>(R.id.header_workout_title).text)
        waitFor("the last session's sets") {
            setRows(activity, 0).getChildAt(0)?.findViewById<TextView>(R.id.prev_sets_text_view)?.text == "8 x 60.5"
        }
        val sets = setRows(activity, 0)
        assertEquals(4, sets.adapter!!.itemCount)
        assertEquals("-", sets.getChildAt(2).findViewById<TextView>(R.id.prev_sets_text_view).text)

        val first = sets.getChildAt(0)
        first.findViewById<EditText>(R.id.reps_edit_text).setText("9")
        first.findViewById<EditText>(R.id.weight_edit_text).setText("65,5")
        first.findViewById<View>(R.id.complete_button).performClick()
        // the third set has no reps and no last session: it may not be completed
        sets.getChildAt(2).findViewById<View>(R.id.complete_button).performClick()
        val kept = LogWorkoutViewModel().currentWorkout.value!!.exercises_list!![0].logged_sets!!
        assertEquals(9, kept[0].reps)
        assertEquals(65.5f, kept[0].weight)
        assertEquals(true, kept[0].isMarkedComplete)

        // reopening the app returns to the workout
        val again = client()
        waitFor("the log screen again") { shown(again) is LogWorkoutFragment }

        screen.findViewById<View>(R.id.complete_workout_button).performClick()
        waitFor("the complete screen") { shown(activity) is CompleteWorkoutFragment }
        shown(activity)!!.requireView().findViewById<View>(R.id.complete_workout_finish).performClick()
        waitFor("the saved alert") { latestDialogMessage() == "Workout saved successfully" }

        val log = server.collection("workout_logs").map { it.asJsonObject }.last()
        assertEquals("Upper", log["name"].asString)
        assertEquals("0", log["difficulty_level"].asString)
        val bench = log["workout_data"].asJsonArray[0].asJsonObject
        assertEquals("ex-bench-press", bench["excId"].asString)
        assertEquals(1, bench["workout_data"].asJsonArray.size())
        assertEquals("65.5", bench["workout_data"].asJsonArray[0].asJsonObject["weight"].asString)
        assertTrue(server.collection("workout_logs").size() == 2)
    }
}
