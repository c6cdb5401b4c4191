package com.valterel.kahunas.workout.logbook

import android.view.View
import android.widget.EditText
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import com.valterel.kahunas.R
import com.valterel.kahunas.logWorkout.LogWorkoutFragment
import com.valterel.kahunas.logWorkout.completeWorkout.CompleteWorkoutFragment
import com.valterel.kahunas.logWorkout.logCardio.ViewLoggedCardioFragment
import com.valterel.kahunas.workout.logbook.exercises.ExerciseDetailsFragment
import com.valterel.kahunas.workout.logbook.exercises.ExercisesHistoryFragment
import com.alanvan.segmented_control.SegmentedControlGroup
import com.github.mikephil.charting.charts.LineChart
import org.junit.Assert.assertEquals
import org.junit.Test
import org.robolectric.annotation.Config

/** Issue 8 job 6 (the logbook, a logged workout, the exercise history, one exercise's history, a cardio log) and issue 11 job 6. */
class LogbookTest : LogbookScreens() {

    @Test
    fun theLogbookListsTheClientsWorkoutsNewestFirstAndTheirCardio() {
        val (_, logbook) = clientLogbook()
        waitFor("the workouts") { rowTitles(logbook).size == 2 }
        assertEquals(listOf("Home Routine", "Upper"), rowTitles(logbook))
        assertEquals("Strength Block · 55min", text(rows(logbook).getChildAt(1), R.id.entry_subtitle_text))
        selectTab(logbook, WorkoutLogbookFragment.CARDIO_TAB)
        waitFor("the cardio") { rowTitles(logbook) == listOf("Bike Intervals", "Morning Run") }
        assertEquals("Interval Training", text(rows(logbook).getChildAt(0), R.id.entry_subtitle_text))
        assertEquals("8 Jan, 2026 18:30", text(rows(logbook).getChildAt(0), R.id.entry_date_text))
    }

    @Test
    fun aLoggedWorkoutShowsItsTimeVolumeDifficultyAndSets() {
        val (activity, logbook) = clientLogbook()
        waitFor("the workouts") { rowTitles(logbook).size == 2 }
        tapRow(logbook, "Home Routine")
        waitFor("the logged workout") { (shown(activity) as? LoggedWorkoutFragment)?.workout != null }
        val screen = shown(activity)!!.requireView()
        assertEquals("30min", text(screen, R.id.total_time_text))
        assertEquals("465 kg", text(screen, R.id.total_volume_text))
        assertEquals("Easy", text(screen, R.id.difficulty_level_text))
        val exercises = screen.findViewById<RecyclerView>(R.id.recycler_view)
        assertEquals("Goblet Squat", text(exercises.getChildAt(0), R.id.exercise_name_text))
        assertEquals("1. 12 x 20 kg\n2. 10 x 22.5 kg\n3. 0 x 0 kg", text(exercises.getChildAt(0), R.id.exercise_sets_text))
        assertEquals(View.VISIBLE, screen.findViewById<View>(R.id.dot_menu).visibility)
    }

    @Test
    fun theExerciseHistoryIsTheLibrarySearchedAndPaged() {
        val (activity, logbook) = clientLogbook()
        selectTab(logbook, WorkoutLogbookFragment.EXERCISES_TAB)
        waitFor("the library") { (logbook.childFragmentManager.fragments.firstOrNull() as? ExercisesHistoryFragment)?.viewModel?.array?.value != null }
        val history = logbook.childFragmentManager.fragments.first() as ExercisesHistoryFragment
        assertEquals(10, history.viewModel.array.value!!.size)
        assertEquals(true, history.viewModel.loadMoreEnabled)
        history.requireView().findViewById<EditText>(R.id.search_edit_text).setText("bench")
        waitFor("the search") { history.viewModel.array.value!!.map { it.name } == listOf("Bench Press") }
        history.requireView().findViewById<RecyclerView>(R.id.recycler_view).getChildAt(0).performClick()
        waitFor("the exercise's history") { shown(activity) is ExerciseDetailsFragment }
        assertEquals("Bench Press", text(shown(activity)!!.requireView(), R.id.title_text_view))
    }

    @Test
    @Config(qualifiers = "h1000dp")
    fun oneExercisesHistoryShowsEachSessionsBestSetOverTheChosenTerm() {
        // the bench press was also logged today, with a heavier best set
        val log = server.collection("workout_logs")[0].asJsonObject
        server.collection("workout_logs").add(log.deepCopy().apply {
            addProperty("uuid", "w10a0000-0000-4000-8000-000000000009")
            addProperty("created_date", org.joda.time.DateTime().toString("yyyy-MM-dd HH:mm:ss"))
            getAsJsonArray("workout_data")[0].asJsonObject.getAsJsonArray("workout_data")[1].asJsonObject.addProperty("weight", "70")
        })
        val activity = client()
        nav(activity).navigate(R.id.exerciseDetailsFragment, android.os.Bundle().apply {
            putString("user", com.google.gson.Gson().toJson(dataManager.currentUser))
            putString("exercise", """{"uuid":"ex-bench-press","exercises":"Bench Press"}""")
        })
        waitFor("the sessions") { (shown(activity) as? ExerciseDetailsFragment)?.history?.size == 2 }
        val details = shown(activity) as ExerciseDetailsFragment
        val screen = details.requireView()
        assertEquals("Sessions (2)", text(screen, R.id.sets_title))
        val rows = screen.findViewById<RecyclerView>(R.id.recycler_view)
        assertEquals("8 x 70 kg", text(rows.getChildAt(0), R.id.history_best_text))
        assertEquals("8 x 62.5 kg", text(rows.getChildAt(1), R.id.history_best_text))
        assertEquals(listOf(62.5f, 70f), screen.findViewById<LineChart>(R.id.line_chart).data!!.dataSets[0].entries.map { it.y })

        screen.findViewById<SegmentedControlGroup>(R.id.type_selection_group).getChildAt(1).performClick()
        assertEquals(listOf(8f, 8f), screen.findViewById<LineChart>(R.id.line_chart).data!!.dataSets[0].entries.map { it.y })
        // a month back holds only today's session
        screen.findViewById<SegmentedControlGroup>(R.id.term_selection_group).getChildAt(0).performClick()
        waitFor("the month") { details.history.size == 1 }
        assertEquals("Sessions (1)", text(screen, R.id.sets_title))
    }

    @Test
    fun aLoggedCardioOpensFromTheLogbookWithItsIntervalTotals() {
        val (activity, logbook) = clientLogbook()
        selectTab(logbook, WorkoutLogbookFragment.CARDIO_TAB)
        waitFor("the cardio") { rowTitles(logbook).size == 2 }
        tapRow(logbook, "Bike Intervals")
        waitFor("the cardio log") { shown(activity) is ViewLoggedCardioFragment }
        val screen = shown(activity)!!.requireView()
        assertEquals("Bike Intervals", text(screen, R.id.title_text_view))
        assertEquals("Interval Training", text(screen, R.id.type_text_view))
        assertEquals("8 Jan, 2026 18:30", text(screen, R.id.time_text_view))
        assertEquals("7", text(screen, R.id.hiit_total_time_min_text))
        assertEquals(View.GONE, screen.findViewById<View>(R.id.hiit_total_time_sec_text).visibility)
        assertEquals(View.GONE, screen.findViewById<View>(R.id.liss_view).visibility)
        assertEquals(View.GONE, screen.findViewById<View>(R.id.calories_view).visibility)
        assertEquals(View.VISIBLE, screen.findViewById<ImageView>(R.id.dot_menu).visibility)
    }

    @Test
    fun aPastLogIsEditedFromTheLoggedWorkoutAndSavedInPlace() {
        val (activity, logbook) = clientLogbook()
        waitFor("the workouts") { rowTitles(logbook).size == 2 }
        tapRow(logbook, "Upper")
        waitFor("the logged workout") { (shown(activity) as? LoggedWorkoutFragment)?.workout != null }
        shown(activity)!!.requireView().findViewById<View>(R.id.dot_menu).performClick()
        pickMenuItem(1)
        waitFor("the log screen") { shown(activity) is LogWorkoutFragment }
        assertEquals(true, LogWorkoutFragment.isEditMode)

        val screen = shown(activity)!!.requireView()
        val groups = screen.findViewById<android.widget.LinearLayout>(R.id.exercises_view)
        val sets = (groups.getChildAt(0) as RecyclerView).getChildAt(0).findViewById<RecyclerView>(R.id.sets_recycler)
        assertEquals(2, sets.adapter!!.itemCount)
        assertEquals("62.5", sets.getChildAt(1).findViewById<EditText>(R.id.weight_edit_text).text.toString())
        sets.getChildAt(1).findViewById<EditText>(R.id.reps_edit_text).setText("6")
        screen.findViewById<View>(R.id.complete_workout_button).performClick()
        waitFor("the complete screen") { shown(activity) is CompleteWorkoutFragment }
        shown(activity)!!.requireView().findViewById<View>(R.id.complete_workout_finish).performClick()
        waitFor("the saved alert") { latestDialogMessage() == "Workout saved successfully" }

        val logs = server.collection("workout_logs").map { it.asJsonObject }
        assertEquals(2, logs.size)
        val upper = logs.first { it["uuid"].asString == "w10a0000-0000-4000-8000-000000000001" }
        val bench = upper["workout_data"].asJsonArray[0].asJsonObject["workout_data"].asJsonArray
        assertEquals(listOf("8", "6"), bench.map { it.asJsonObject["reps"].asString })
        // the difficulty is kept as it was, the date too
        assertEquals("2", upper["difficulty_level"].asString)
        assertEquals("55", upper["total_time"].asString)
        assertEquals("2026-01-05 18:00:00", upper["created_date"].asString)
    }
}
