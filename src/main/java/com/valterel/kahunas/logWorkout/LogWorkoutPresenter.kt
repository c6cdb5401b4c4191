/*
 * Builds the log screen's views from the fragment's view and fills the exercise area from a
 * workout. setWorkoutData works in three steps. If the day has no exercises, it first takes the
 * last session's exercises. Next it copies each exercise's previous sets from the matching
 * last-session exercise, superset members included. Last, it rebuilds one list per top exercise.
 * Every row's delete and reorder actions go through the ExerciseCallbacks held in `adapter`, so
 * the owner can set or replace those handlers after the lists are built.
 */
package com.valterel.kahunas.logWorkout

import android.view.View
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.valterel.kahunas.R
import com.valterel.kahunas.logWorkout.restTimer.RestTimerDialog
import com.valterel.kahunas.supportingFiles.DataManager
import com.valterel.kahunas.supportingFiles.Extensions
import com.valterel.kahunas.supportingFiles.model.KIOExercise
import com.valterel.kahunas.supportingFiles.model.KIOWorkout
import com.valterel.kahunas.workout.ExercisesDataAdapter

/** The log screen's views: the header, the date of an edited log, the exercises and the rest panel. */
class LogWorkoutPresenter(val controller: LogWorkoutFragment) {
    /** What the exercise rows call back to: every group's rows go through these two. */
    class ExerciseCallbacks {
        /**
         * Each list's delete and reorder lambdas read these fields when they are invoked, not when
         * setWorkoutData runs. So a handler set after the lists are built still receives the
         * calls, and a null handler drops them.
         */
        var deleteExercise: ((Pair<Int, Int>) -> Unit)? = null
        var reorderCallback: (() -> Unit)? = null
    }

    /**
     * requireView throws while the fragment has no view, so the presenter can only be built from
     * onViewCreated onward.
     */
    private val view = controller.requireView()
    /**
     * This holds ExerciseCallbacks and is not a RecyclerView adapter; the lists built below each
     * get their own ExercisesDataAdapter.
     */
    val adapter = ExerciseCallbacks()
    var restTimerDialog: RestTimerDialog? = null

    /**
     * findViewById returns null when the layout lacks the id, so every view here is nullable and
     * each use goes through a null-checked call.
     */
    val dateView: View? = view.findViewById(R.id.date_view)
    val dateEditText: EditText? = view.findViewById(R.id.date_edit_text)
    val timeEditText: EditText? = view.findViewById(R.id.time_edit_text)
    val headerBackButton: View? = view.findViewById(R.id.back_button)
    val headerWorkoutTitle: TextView? = view.findViewById(R.id.header_workout_title)
    val headerPlayButton: View? = view.findViewById(R.id.log_workout_play_btn)
    val headerPauseButton: View? = view.findViewById(R.id.log_workout_pause_btn)
    val headerMenuButton: View? = view.findViewById(R.id.header_menu_button)
    val headerViewAsClientButton: View? = view.findViewById(R.id.header_view_as_client_button)
    val headerViewTimerBlock: View? = view.findViewById(R.id.header_timer_block)
    val completeButton: View? = view.findViewById(R.id.complete_workout_button)
    val restTimerView: View? = view.findViewById(R.id.rest_timer_view)
    val restTimerTextView: TextView? = view.findViewById(R.id.rest_timer_text_view)
    val restTimerPauseButton: View? = view.findViewById(R.id.rest_timer_pause_button)
    val restTimerPlayButton: View? = view.findViewById(R.id.rest_timer_play_button)
    val restTimerCloseButton: View? = view.findViewById(R.id.rest_timer_close_button)
    private val exercisesView: LinearLayout? = view.findViewById(R.id.exercises_view)

    /** The picked date ("yyyy-MM-dd HH:mm:ss"), shown short. */
    var selectedDate: String? = null
        set(value) {
            field = value
            // Setting null keeps the field null but leaves the old text in the field on screen.
            value?.let { dateEditText?.setText(Extensions.changeExtendedToShortFormat(it, it)) }
        }

    /** The picked time ("HH:mm"). */
    var selectedTime: String? = null
        set(value) {
            field = value
            // As with the date, a null time leaves the previous text shown.
            value?.let { timeEditText?.setText(it) }
        }

    /**
     * Shows the exercises, a list per top exercise with its superset (position 0 the exercise, n
     * its sub n-1), each set row next to the last session's set. An empty day takes the last
     * session's exercises.
     */
    fun setWorkoutData(workout: KIOWorkout?) {
        // With no previous session this is an empty list, so the fill step below is skipped and
        // nothing gets previous sets.
        val prevExercises = workout?.prevWorkoutData?.workout_data ?: arrayListOf()
        // The passed workout is changed in place. This happens only when its list is null or empty
        // and the last session logged something.
        if (workout != null && workout.exercises_list.isNullOrEmpty() && prevExercises.isNotEmpty()) {
            workout.exercises_list = ArrayList(prevExercises.map { logged ->
                logged.getExercise().also { exercise ->
                    exercise.id = logged.excId
                    // The set count comes from the logged rows: three logged sets give "3", and a
                    // null workout_data leaves sets null.
                    exercise.sets = logged.workout_data?.size?.toString()
                    exercise.readyToLog(DataManager.shared.weightUnit)
                }
            })
        }
        // Supersets are flattened so their members can be matched too: [A with subs B and C, D]
        // becomes [A, B, C, D].
        val flatPrev = prevExercises.flatMap { listOf(it) + (it.sub_exercise ?: arrayListOf()) }
        // The exercise's uuid is used if present, else its id, and is compared against either the
        // previous entry's excId or its uuid. The first match wins, and an exercise with neither
        // value never matches.
        fun prevFor(exercise: KIOExercise) = flatPrev.firstOrNull { prev ->
            val id = exercise.uuid ?: exercise.id
            id != null && (prev.excId == id || prev.uuid == id)
        }
        // previous_sets is overwritten only when a match exists and carries sets; otherwise the
        // exercise keeps its own.
        workout?.exercises_list?.forEach { top ->
            (listOf(top) + (top.sub_exercise ?: arrayListOf())).forEach { exercise ->
                prevFor(exercise)?.getExercise()?.previous_sets?.let { exercise.previous_sets = it }
            }
        }
        // Clearing first means calling this again replaces the lists instead of stacking a second
        // copy.
        exercisesView?.removeAllViews()
        workout?.exercises_list?.forEachIndexed { topPosition, exercise ->
            val group = arrayListOf(exercise)
            group.addAll(exercise.sub_exercise ?: arrayListOf<KIOExercise>())
            // Only a group of two or more (a top exercise with at least one sub) gets the
            // "Superset" label.
            if (group.size > 1) {
                exercisesView?.addView(TextView(view.context).apply {
                    text = "Superset"
                    setPadding(32, 16, 32, 0)
                })
            }
            exercisesView?.addView(RecyclerView(view.context).apply {
                layoutManager = LinearLayoutManager(view.context)
                isNestedScrollingEnabled = false
                // Inside apply, a bare `adapter` would be the RecyclerView's own, so the
                // presenter's callbacks are named through this@LogWorkoutPresenter.
                adapter = ExercisesDataAdapter(group, topPosition, true, false,
                    { this@LogWorkoutPresenter.adapter.deleteExercise?.invoke(it) },
                    { this@LogWorkoutPresenter.adapter.reorderCallback?.invoke() }, null, null)
            })
        }
    }
}
