/*
 * updateItems flattens the log's exercises so each top exercise is followed by its sub exercises.
 * Each row shows the name, prefixed "+ " for a sub exercise, then the numbered sets and any notes.
 * setText and flatten sit in the companion and need no adapter.
 */
package com.valterel.kahunas.workout.logbook

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.valterel.kahunas.R
import com.valterel.kahunas.supportingFiles.Extensions
import com.valterel.kahunas.supportingFiles.model.KIOLoggedExercise
import com.valterel.kahunas.supportingFiles.model.KIOLoggedExerciseSet
import java.text.DecimalFormat

/** The exercises of a logged workout, each superset's exercises after their top one, with the sets. */
class LoggedExercisesAdapter : RecyclerView.Adapter<LoggedExercisesAdapter.ExerciseHolder>() {

    private val items = ArrayList<KIOLoggedExercise>()

    class ExerciseHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        fun bind(item: KIOLoggedExercise) {
            itemView.findViewById<TextView>(R.id.exercise_name_text).text =
                (if (item.is_sub_exercise == true) "+ " else "") + (item.excname ?: "")
            itemView.findViewById<TextView>(R.id.exercise_sets_text).text =
                (item.workout_data ?: arrayListOf()).mapIndexed { index, set -> "${index + 1}. ${setText(set)}" }.joinToString("\n")
            val notes = itemView.findViewById<TextView>(R.id.exercise_notes_text)
            notes.text = item.notes ?: ""
            // Null or empty notes hide the field.
            notes.visibility = if (item.notes.isNullOrEmpty()) View.GONE else View.VISIBLE
        }
    }

    companion object {
        /** "8 x 60.5 kg"; a bodyweight set "8 x bodyweight", or "8 x +10 kg" with added weight. */
        fun setText(set: KIOLoggedExerciseSet): String {
            // A weight that does not parse counts as 0.
            val weight = set.weight?.let { Extensions.floatOrNull(it) } ?: 0f
            // "#0.##" keeps up to two decimals and drops trailing zeros: 60.50 shows "60.5", 60.0
            // shows "60"; with no unit, trim removes the trailing space.
            val weightText = "${DecimalFormat("#0.##").format(weight)} ${set.weight_unit ?: ""}".trim()
            // Missing reps show as "0".
            return "${set.reps ?: "0"} x " + when {
                // Only bodyweight "1" marks a bodyweight set; any other value shows the weight,
                // even 0.
                set.bodyweight != "1" -> weightText
                weight > 0f -> "+$weightText"
                else -> "bodyweight"
            }
        }

        /** Each top exercise followed by its superset's. */
        fun flatten(exercises: List<KIOLoggedExercise>?): List<KIOLoggedExercise> =
            (exercises ?: listOf()).flatMap { listOf(it) + (it.sub_exercise ?: arrayListOf()) }
    }

    fun updateItems(exercises: List<KIOLoggedExercise>?) {
        // Each call replaces the whole list.
        items.clear()
        items.addAll(flatten(exercises))
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ExerciseHolder =
        ExerciseHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_logged_exercise, parent, false))

    override fun onBindViewHolder(holder: ExerciseHolder, position: Int) = holder.bind(items[position])

    override fun getItemCount(): Int = items.size
}
