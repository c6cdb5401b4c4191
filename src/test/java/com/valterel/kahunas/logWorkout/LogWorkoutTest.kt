/*
 * Logs a Home Routine day from start to end. It opens the log screen from the plan, fills and
 * completes two sets, and checks the sets the view model keeps. It then reopens the app, completes
 * the workout, and reads the log the fake server stored. The final server checks only hold if
 * every earlier step went through.
 */
package com.valterel.kahunas.logWorkout

import android.view.View
import android.widget.EditText
import android.widget.TextView
import com.valterel.kahunas.R
import com.valterel.kahunas.logWorkout.completeWorkout.CompleteWorkoutFragment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test

/** Jobs 1 and 5: a workout started from a plan day, its sets logged, and the workout completed. */
class LogWorkoutTest : LogWorkoutScreens() {

    @Test
    fun aDayIsLoggedWithTheLastSessionBesideEachSetAndCompleted() {
        val activity = startFromPlan()
        val screen = shown(activity)!!.requireView()
        // the day starts as the plan's last logged workout, each set beside the last session's
        waitFor("the last session's sets") {
            // The second set row shows the last session's reps x weight. Waiting for this text
            // makes sure the previous data has been drawn before the rows are read.
            setRows(activity, 0).getChildAt(1)?.findViewById<TextView>(R.id.prev_sets_text_view)?.text == "10 x 22.5"
        }
        val sets = setRows(activity, 0)
        assertEquals(3, sets.adapter!!.itemCount)
        // The third set shows "-" because the last session has no set to match it.
        assertEquals("-", sets.getChildAt(2).findViewById<TextView>(R.id.prev_sets_text_view).text)

        val first = sets.getChildAt(0)
        first.findViewById<EditText>(R.id.reps_edit_text).setText("9")
        // The comma decimal "65,5" is kept as 65.5f and sent to the server as "65.5".
        first.findViewById<EditText>(R.id.weight_edit_text).setText("65,5")
        first.findViewById<View>(R.id.complete_button).performClick()
        // the second set takes the last session's reps and weight when completed empty
        sets.getChildAt(1).findViewById<View>(R.id.complete_button).performClick()
        val kept = LogWorkoutViewModel().currentWorkout.value!!.exercises_list!![0].logged_sets!!
        assertEquals(9, kept[0].reps)
        assertEquals(65.5f, kept[0].weight)
        assertEquals(true, kept[0].isMarkedComplete)
        assertEquals(22.5f, kept[1].weight)

        // reopening the app returns to the workout
        val again = client()
        waitFor("the log screen again") { shown(again) is LogWorkoutFragment }

        // Uses the view captured at the start, the first activity's log screen.
        screen.findViewById<View>(R.id.complete_workout_button).performClick()
        waitFor("the complete screen") { shown(activity) is CompleteWorkoutFragment }
        shown(activity)!!.requireView().findViewById<View>(R.id.complete_workout_finish).performClick()
        waitFor("the saved alert") { latestDialogMessage() == "Workout saved successfully" }

        val log = server.collection("workout_logs").map { it.asJsonObject }.last()
        assertEquals(HOME_ROUTINE, log["workout_form_uuid"].asString)
        assertEquals("0", log["difficulty_level"].asString)
        val squat = log["workout_data"].asJsonArray[0].asJsonObject
        assertEquals("ex-goblet-squat", squat["excId"].asString)
        // The squat's log holds two entries, matching the two of its three sets that were
        // completed.
        assertEquals(2, squat["workout_data"].asJsonArray.size())
        assertEquals("65.5", squat["workout_data"].asJsonArray[0].asJsonObject["weight"].asString)
        // The collection holds three logs once this one has been added.
        assertTrue(server.collection("workout_logs").size() == 3)
    }
}
