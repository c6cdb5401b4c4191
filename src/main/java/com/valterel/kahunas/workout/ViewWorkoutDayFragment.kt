/*
 * Once the view exists, adds one section per top exercise of workout into exercises_view: a
 * "Superset" label when the exercise has sub exercises, then a RecyclerView over the group. Each
 * list gets ExercisesDataAdapter with the top exercise's index and its flags off. Nothing is
 * stored; the sections are built afresh each time the view is created.
 */
package com.valterel.kahunas.workout

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.valterel.kahunas.R
import com.valterel.kahunas.supportingFiles.model.KIOExercise
import com.valterel.kahunas.supportingFiles.model.KIOWorkout
import com.valterel.kahunas.supportingFiles.model.KIOWorkoutPlan

/**
 * One day of a workout plan, read only: a list per top exercise, holding it and its superset
 * exercises (position 0 is the exercise itself, n its sub_exercise n-1).
 */
class ViewWorkoutDayFragment(var workout: KIOWorkout? = null, var plan: KIOWorkoutPlan? = null) : Fragment() {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_view_workout_day, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val groups = view.findViewById<LinearLayout>(R.id.exercises_view)
        // A null workout or exercise list adds no sections.
        val exercises = workout?.exercises_list ?: arrayListOf()
        exercises.forEachIndexed { topPosition, exercise ->
            val group = arrayListOf(exercise)
            group.addAll(exercise.sub_exercise ?: arrayListOf<KIOExercise>())
            // A lone exercise makes a group of 1 and gets no label; one with two sub exercises
            // makes a group of 3 and is labelled.
            if (group.size > 1) {
                groups.addView(TextView(view.context).apply {
                    text = "Superset"
                    setPadding(32, 16, 32, 0)
                })
            }
            groups.addView(RecyclerView(view.context).apply {
                layoutManager = LinearLayoutManager(view.context)
                // Scrolling is left to the enclosing layout.
                isNestedScrollingEnabled = false
                adapter = ExercisesDataAdapter(group, topPosition, false, false, null, null, null, null)
            })
        }
    }
}
