/*
 * Edits one workout day on a page built with the workout, its plan, a change callback and the page
 * index. The title input writes into `workout.day` and reports each edit. Add opens the exercise
 * editor at the end of the list, and tapping a row opens it at that row. `initHandlers` observes
 * the editor's result on the current back stack entry, keeps only results addressed to this index,
 * and replaces or appends the exercise. Delete asks for confirmation first, then reports the day
 * as deleted.
 */
package com.valterel.kahunas.coach.editPlan.workout

import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import androidx.core.os.bundleOf
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.navigation.fragment.findNavController
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.valterel.kahunas.R
import com.valterel.kahunas.supportingFiles.Extensions
import com.valterel.kahunas.supportingFiles.model.KIOExercise
import com.valterel.kahunas.supportingFiles.model.KIOWorkout
import com.valterel.kahunas.supportingFiles.model.KIOWorkoutPlan
import com.google.gson.Gson

/**
 * One day page of the workout plan editor: the day's title and exercises. An exercise opens
 * EditExerciseDetailsFragment, whose result (RESULT_FROM_EDIT_EXERCISE) replaces it, or is added
 * for a new one. Changes are reported as (workout, index, edited); deleting the day as
 * (null, index, true).
 */
class EditWorkoutDayFragment(
    var workout: KIOWorkout,
    var plan: KIOWorkoutPlan,
    var changeCallback: (KIOWorkout?, Int, Boolean) -> Unit,
    var index: Int
) : Fragment() {

    /**
     * The adapter takes its count and rows from `workout.exercises_list`, not from its own items.
     */
    private val adapter = ExercisesAdapter()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? =
        inflater.inflate(R.layout.edit_workout_day_fragment, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        view.findViewById<RecyclerView>(R.id.exercises_recycler).apply {
            layoutManager = LinearLayoutManager(context)
            adapter = this@EditWorkoutDayFragment.adapter
        }
        // Setting items redraws the list; when the workout has no list, the new empty list is not
        // stored in the workout.
        adapter.items = workout.exercises_list ?: arrayListOf()
        view.findViewById<EditText>(R.id.title_input_text).apply {
            // The day name is shown if present, otherwise the workout name, otherwise nothing.
            setText(workout.day ?: workout.name ?: "")
            // Added after `setText`, so the initial fill reports no change.
            addTextChangedListener(object : TextWatcher {
                override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
                override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
                override fun afterTextChanged(s: Editable?) {
                    workout.day = s.toString()
                    changeCallback(workout, index, false)
                }
            })
        }
        view.findViewById<Button>(R.id.add_item_button).setOnClickListener {
            // A new exercise is added when the editor hands it back; Cancel leaves the day as it was.
            openExercise(workout.exercises_list?.size ?: 0)
        }
        view.findViewById<Button>(R.id.delete_day_button).setOnClickListener {
            activity?.let { act ->
                Extensions.showAlert(act, "Delete this day", null, "Delete", { dialog, _ ->
                    dialog.dismiss()
                    // Reports the deletion only after the dialog is dismissed with Delete.
                    changeCallback(null, index, true)
                }, "Cancel", { dialog, _ -> dialog.dismiss() })
            }
        }
        // Runs after the view is set up, so results can update the adapter.
        initHandlers()
    }

    private fun initHandlers() {
        // Without a current entry, this page never receives editor results.
        val entry = findNavController().currentBackStackEntry ?: return
        val handle = entry.savedStateHandle
        // Observed with the back stack entry as lifecycle owner, so delivery follows the entry
        // rather than this page's view.
        handle.getLiveData<String>(EditExerciseDetailsFragment.RESULT_FROM_EDIT_EXERCISE).observe(entry, Observer { json ->
            val result = Gson().fromJson(json, EditExerciseResult::class.java)
            // Every day page observes the same entry; a result belongs to the page that opened it.
            if (result.destination != index) return@Observer
            // Removed only by the page it belongs to, so a handled result is not delivered again
            // while others stay untouched.
            handle.remove<String>(EditExerciseDetailsFragment.RESULT_FROM_EDIT_EXERCISE)
            result.position?.let {
                // A workout without a list gets a new one stored in it, so the exercise is not
                // lost.
                val list = workout.exercises_list ?: arrayListOf<KIOExercise>().also { workout.exercises_list = it }
                // Example: with 3 exercises, position 3 appends and position 1 replaces the second
                // exercise.
                if (it == list.size) list.add(result.exercise) else list[it] = result.exercise
            }
            // Redraws from the workout's list, which now holds the change.
            adapter.notifyDataSetChanged()
            // The owner is told after the list and the view are updated.
            changeCallback(workout, index, false)
        })
    }

    private fun openExercise(position: Int) {
        // A position past the end, as for a new exercise, opens a blank `KIOExercise`.
        val exercise = workout.exercises_list?.getOrNull(position) ?: KIOExercise()
        val bundle = bundleOf(
            "exercise" to Gson().toJson(exercise),
            "position" to position,
            "destination" to index
        )
        // A missing context, activity or controller skips opening the editor.
        context?.let { ctx ->
            Extensions.getActivity(ctx)?.let { act ->
                Extensions.topNavController(act)?.let { Extensions.navigateTo(it, R.id.editExerciseDetailsFragment, bundle) }
            }
        }
    }

    /**
     * Inner, so it can read the page's workout and call `openExercise`.
     */
    inner class ExercisesAdapter : RecyclerView.Adapter<ExercisesAdapter.Holder>() {
        var items = ArrayList<KIOExercise>()
            set(value) { field = value; notifyDataSetChanged() }

        /**
         * The row is the title TextView alone, taken out of its parent from `item_plan` so it can
         * serve as the item view.
         */
        inner class Holder(val text: TextView) : RecyclerView.ViewHolder(text)

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): Holder =
            Holder(LayoutInflater.from(parent.context).inflate(R.layout.item_plan, parent, false)
                .findViewById<TextView>(R.id.title_text_view).also { (it.parent as ViewGroup).removeView(it) })

        /**
         * Reads the workout's list, so rows stay right after edits even when `items` is not that
         * list.
         */
        override fun getItemCount(): Int = workout.exercises_list?.size ?: 0

        override fun onBindViewHolder(holder: Holder, position: Int) {
            val exercise = workout.exercises_list?.get(position)
            // Shows the exercise's exercises text, falling back to its name, then to empty.
            holder.text.text = exercise?.exercises ?: exercise?.name ?: ""
            // Padding is in pixels, 32 on each side.
            holder.text.setPadding(32, 32, 32, 32)
            // The position is read at click time, so it matches the row's current place after the
            // list changed.
            holder.text.setOnClickListener { openExercise(holder.bindingAdapterPosition) }
        }
    }
}
