/*
 * Drives the client's log screen through a chain of exercise-list edits, checking after each one
 * the top-level names kept by the view model and, where it matters, the rows drawn. Each edit goes
 * through the add-exercise library or a row's popup menu, then waits for the log screen before
 * reading kept(). Each step relies on the order the step before it left, so the steps must run in
 * this sequence.
 */
package com.valterel.kahunas.logWorkout

import android.view.View
import android.widget.TextView
import com.valterel.kahunas.R
import com.valterel.kahunas.logWorkout.reorderExercises.ReorderExercisesFragment
import org.junit.Assert.assertEquals
import org.junit.Test

/** Job 4: the exercise list edited while logging, each change applied once. */
class EditExercisesTest : LogWorkoutScreens() {

    @Test
    fun exercisesAreAddedSupersetSwappedReorderedAndDeleted() {
        val activity = startFromPlan()
        waitFor("the last session's exercises") { group(activity, 0).childCount == 1 }

        // The add button passes no place, so the pick is appended as a new top-level exercise at
        // index 1.
        screen(activity).findViewById<View>(R.id.add_exercise_button).performClick()
        pick(activity, "Bench Press")
        assertEquals(listOf("Goblet Squat", "Bench Press"), names())
        assertEquals("ex-bench-press", kept().exercises_list!![1].uuid)

        // Superset on group 0's row nests Deadlift under Goblet Squat: the top-level names stay
        // the same and the squat gains one sub.
        rowMenu(activity, 0, 0, "Superset")
        pick(activity, "Deadlift")
        assertEquals(listOf("Goblet Squat", "Bench Press"), names())
        assertEquals("Deadlift", kept().exercises_list!![0].sub_exercise!!.single().name)

        // Swap on group 1 replaces Bench Press where it stands, so the order is unchanged.
        rowMenu(activity, 1, 0, "Swap")
        pick(activity, "Pull Up")
        assertEquals(listOf("Goblet Squat", "Pull Up"), names())

        rowMenu(activity, 0, 0, "Reorder")
        waitFor("the reorder screen") { shown(activity) is ReorderExercisesFragment }
        (shown(activity) as ReorderExercisesFragment).adapter.onRowMoved(1, 0)
        screen(activity).findViewById<View>(R.id.reorder_save_button).performClick()
        waitFor("the log screen") { shown(activity) is LogWorkoutFragment && shown(activity)!!.view != null }
        assertEquals(listOf("Pull Up", "Goblet Squat"), names())
        assertEquals("Pull Up", group(activity, 0).getChildAt(0).findViewById<TextView>(R.id.exercise_name_text_view).text.toString())

        rowMenu(activity, 0, 0, "Delete")
        waitFor("the question") { latestDialogMessage() != null }
        assertEquals("Delete exercise?", latestDialogMessage())
        pressAlertButton("Delete")
        assertEquals(listOf("Goblet Squat"), names())
        // Goblet Squat keeps its one sub, Deadlift, from the superset step.
        assertEquals(1, kept().exercises_list!![0].sub_exercise!!.size)
    }

    @Test
    fun aNoteLeftEmptyOpensAgainAfterTheListIsRedrawn() {
        val activity = startFromPlan()
        waitFor("the last session's exercises") { group(activity, 0).childCount == 1 }
        rowMenu(activity, 0, 0, "Add notes")
        screen(activity).findViewById<View>(R.id.add_exercise_button).performClick()
        pick(activity, "Bench Press")
        // A lambda, so each call finds the row anew after the list is redrawn.
        val notes = { group(activity, 0).getChildAt(0).findViewById<View>(R.id.user_notes_view).visibility }
        assertEquals(View.GONE, notes())
        rowMenu(activity, 0, 0, "Add notes")
        assertEquals(View.VISIBLE, notes())
    }
}
