/*
 * Fills the exercise details list. updateItems swaps in a new list of sessions and redraws every
 * row. Each holder fills four text views from one session, reusing LogbookEntriesAdapter's date
 * text.
 */
package com.valterel.kahunas.workout.logbook.exercises

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.valterel.kahunas.R
import com.valterel.kahunas.supportingFiles.model.KIOLoggedExerciseResponseItem
import com.valterel.kahunas.workout.logbook.LogbookEntriesAdapter
import java.text.DecimalFormat

/** The sessions of one exercise's history: date, workout, number of sets and the best set. */
class ExerciseHistoryAdapter : RecyclerView.Adapter<ExerciseHistoryAdapter.HistoryHolder>() {

    /**
     * Owned by the adapter; updateItems copies the given sessions into it.
     */
    private val items = ArrayList<KIOLoggedExerciseResponseItem>()

    class HistoryHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        fun bind(item: KIOLoggedExerciseResponseItem) {
            // Keeps only what comes before the first comma of the logbook's date text.
            itemView.findViewById<TextView>(R.id.history_date_text).text = LogbookEntriesAdapter.dateText(item.date).substringBefore(",")
            itemView.findViewById<TextView>(R.id.history_day_text).text = item.day_title ?: ""
            itemView.findViewById<TextView>(R.id.history_sets_text).text = (item.sets ?: 0).toString()
            // The best set is shown as reps x weight, with at most two decimals and the unit. For
            // example, 8 reps at 60.0 kg gives "8 x 60 kg"; with no unit, trim drops the trailing
            // space.
            itemView.findViewById<TextView>(R.id.history_best_text).text =
                "${item.reps ?: 0} x ${DecimalFormat("#0.##").format(item.weight ?: 0f)} ${item.weight_unit ?: ""}".trim()
        }
    }

    fun updateItems(newItems: List<KIOLoggedExerciseResponseItem>) {
        items.clear()
        items.addAll(newItems)
        // Redraws every row, since the whole list is replaced.
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): HistoryHolder =
        HistoryHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_exercise_history, parent, false))

    override fun onBindViewHolder(holder: HistoryHolder, position: Int) = holder.bind(items[position])

    override fun getItemCount(): Int = items.size
}
