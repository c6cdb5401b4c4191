package com.valterel.kahunas.workout.logbook

import android.os.Bundle
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import com.google.gson.Gson
import com.valterel.kahunas.R
import com.valterel.kahunas.coach.CoachActivity
import com.valterel.kahunas.logWorkout.LogWorkoutFragment
import com.valterel.kahunas.logWorkout.completeWorkout.CompleteWorkoutFragment
import com.valterel.kahunas.supportingFiles.model.KIOLoggedExercise
import com.valterel.kahunas.supportingFiles.model.KIOLoggedExerciseResponseItem
import com.valterel.kahunas.supportingFiles.model.KIOLoggedExerciseSet
import com.valterel.kahunas.supportingFiles.model.KIOLoggedWorkout
import com.valterel.kahunas.supportingFiles.model.KIONotification
import com.valterel.kahunas.supportingFiles.model.KIOUser
import com.valterel.kahunas.supportingFiles.model.NotificationType
import com.valterel.kahunas.workout.logbook.exercises.ExerciseDetailsFragment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test

/** The rules the logbook's screens and the edit of a past log rest on. */
class LogbookRulesTest : LogbookScreens() {

    private fun set(reps: String?, weight: String?, bodyweight: String = "0") = KIOLoggedExerciseSet(reps, weight, bodyweight, "kg")

    @Test
    fun aLogBecomesAWorkoutToEditWithEverySetCompletedAndItsSupersetKept() {
        val superset = KIOLoggedExercise(workout_data = arrayListOf(set("12", "0", "1")), excname = "Dips", excId = "ex-dips", is_sub_exercise = true)
        val log = KIOLoggedWorkout(uuid = "log-1", name = "Upper", created_date = "2026-01-05 18:00:00", total_time = "55", difficulty_level = "2",
            workout_data = arrayListOf(KIOLoggedExercise(workout_data = arrayListOf(set("8", "60.5"), set("6", "65")), excname = "Bench Press",
                excId = "ex-bench-press", notes = "felt strong", sub_exercise = arrayListOf(superset))))

        val workout = LoggedWorkoutFragment.workoutToEdit(log)
        assertEquals(listOf("log-1", "Upper", "2026-01-05 18:00:00", "55", "2"),
            listOf(workout.uuid, workout.name, workout.created_date, workout.total_time, workout.difficulty_level))
        val bench = workout.exercises_list!!.single()
        assertEquals(listOf(8 to 60.5f, 6 to 65f), bench.logged_sets!!.map { it.reps to it.weight })
        assertTrue(bench.logged_sets!!.all { it.isMarkedComplete == true })
        // sent again as it was logged: ids, notes, bodyweight and the superset under its exercise
        val sent = Gson().toJsonTree(workout.logDict).asJsonObject["exercises"].asJsonArray[0].asJsonObject
        assertEquals("ex-bench-press", sent["excId"].asString)
        assertEquals("felt strong", sent["notes"].asString)
        assertEquals(2, sent["workout_data"].asJsonArray.size())
        val dips = sent["sub_exercise"].asJsonArray[0].asJsonObject
        assertEquals("ex-dips", dips["excId"].asString)
        assertEquals("1", dips["workout_data"].asJsonArray[0].asJsonObject["bodyweight"].asString)
    }

    @Test
    fun setsRowsAndChartReadTheLoggedValues() {
        assertEquals("8 x 60.5 kg", LoggedExercisesAdapter.setText(set("8", "60.5")))
        assertEquals("12 x bodyweight", LoggedExercisesAdapter.setText(set("12", "0", "1")))
        assertEquals("10 x +7.5 kg", LoggedExercisesAdapter.setText(set("10", "7,5", "1")))
        assertEquals("0 x 0 kg", LoggedExercisesAdapter.setText(set(null, null)))
        val top = KIOLoggedExercise(excname = "A", sub_exercise = arrayListOf(KIOLoggedExercise(excname = "A2")))
        assertEquals(listOf("A", "A2", "B"), LoggedExercisesAdapter.flatten(listOf(top, KIOLoggedExercise(excname = "B"))).map { it.excname })

        assertEquals("Strength Block · 1h 5min", LogbookEntriesAdapter.workoutSubtitle(KIOLoggedWorkout(name = "Upper", title = "Strength Block", total_time = "65")))
        assertEquals("30min", LogbookEntriesAdapter.workoutSubtitle(KIOLoggedWorkout(title = "Home Routine", total_time = "30")))
        assertEquals("yesterday", LogbookEntriesAdapter.dateText("yesterday"))

        val history = listOf(KIOLoggedExerciseResponseItem(reps = 5, weight = 80f, date = "2026-03-01 10:00:00"),
            KIOLoggedExerciseResponseItem(reps = 8, weight = 70f, date = "2026-02-01 10:00:00"))
        assertEquals(listOf(70f, 80f), ExerciseDetailsFragment.chartEntries(history, false).map { it.y })
        assertEquals(listOf(8f, 5f), ExerciseDetailsFragment.chartEntries(history, true).map { it.y })
    }

    @Test
    fun aFailedEditStaysAnEditAndIsNotSentAsANewLog() {
        val (activity, logbook) = clientLogbook()
        waitFor("the workouts") { rowTitles(logbook).size == 2 }
        tapRow(logbook, "Upper")
        waitFor("the logged workout") { (shown(activity) as? LoggedWorkoutFragment)?.workout != null }
        shown(activity)!!.requireView().findViewById<View>(R.id.dot_menu).performClick()
        pickMenuItem(1)
        waitFor("the log screen") { shown(activity) is LogWorkoutFragment }
        shown(activity)!!.requireView().findViewById<View>(R.id.complete_workout_button).performClick()
        waitFor("the complete screen") { shown(activity) is CompleteWorkoutFragment }

        // the log is gone from the server meanwhile: each save fails and none adds a log
        val logs = server.collection("workout_logs")
        logs.remove(logs.first { it.asJsonObject["uuid"].asString == "w10a0000-0000-4000-8000-000000000001" })
        repeat(2) {
            shown(activity)!!.requireView().findViewById<View>(R.id.complete_workout_finish).performClick()
            waitFor("the failure") { latestDialogMessage()?.contains("not found") == true }
            org.robolectric.shadows.ShadowAlertDialog.reset()
        }
        assertEquals(1, logs.size())
        assertEquals(true, LogWorkoutFragment.isEditMode)
    }

    @Test
    fun aCoachReadsTheirClientsLogsWithoutTheEditMenuAndNoOneElses() {
        val activity = coach()
        val client = userRecord(CLIENT_UUID)
        // a notification of a logged workout opens it
        KIONotification(type = NotificationType.WorkoutLog.value, sender_uuid = CLIENT_UUID, redirectid = "w10a0000-0000-4000-8000-000000000001")
            .performAction(activity)
        waitFor("the logged workout") { (shown(activity) as? LoggedWorkoutFragment)?.workout != null }
        assertEquals("Upper", text(shown(activity)!!.requireView(), R.id.title_text_view))
        assertEquals(View.GONE, shown(activity)!!.requireView().findViewById<View>(R.id.dot_menu).visibility)

        openLogbook(activity, client)
        val logbook = shown(activity) as WorkoutLogbookFragment
        waitFor("the client's workouts") { rowTitles(logbook).size == 2 }
        assertEquals("Chris Client", text(logbook.requireView(), R.id.secondary_title_text_view))

        // a client with nothing logged, and a user of another coach (refused: "Client not found")
        openLogbook(activity, userRecord("c1100000-0000-4000-8000-000000000002"))
        waitFor("the empty logbook") { (shown(activity) as WorkoutLogbookFragment).requireView().findViewById<View>(R.id.empty_text_view).visibility == View.VISIBLE }
        assertEquals("No workouts logged yet", text(shown(activity)!!.requireView(), R.id.empty_text_view))
        val other = "0e1e0000-0000-4000-8000-000000000001"
        server.collection("workout_logs").add(server.collection("workout_logs")[0].deepCopy().apply { asJsonObject.addProperty("user_uuid", other) })
        openLogbook(activity, KIOUser(uuid = other))
        waitFor("the refusal, an empty list") { rowTitles(shown(activity) as WorkoutLogbookFragment).isEmpty() && shown(activity)!!.requireView().findViewById<View>(R.id.empty_text_view).visibility == View.VISIBLE }
    }

    private fun openLogbook(activity: AppCompatActivity, user: KIOUser) {
        val before = shown(activity)
        nav(activity).navigate(R.id.workoutLogbookFragment, Bundle().apply { putString("user", Gson().toJson(user)) })
        waitFor("the logbook") { shown(activity) is WorkoutLogbookFragment && shown(activity) !== before }
    }
}
