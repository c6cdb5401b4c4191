/*
 * Keeps a mixed list of logged workouts and cardio, replaced or appended to by updateItems, and
 * binds each into a row by its type; a row for any other type keeps the text it had. A tap passes
 * the row's current item to onClick. The companion's text helpers are also used by
 * LoggedWorkoutFragment for its header.
 */
package com.valterel.kahunas.workout.logbook

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.valterel.kahunas.R
import com.valterel.kahunas.supportingFiles.Extensions
import com.valterel.kahunas.supportingFiles.model.KIOLoggedCardio
import com.valterel.kahunas.supportingFiles.model.KIOLoggedWorkout
import org.joda.time.DateTime
import org.joda.time.format.DateTimeFormat

/** The logbook's rows: logged workouts (KIOLoggedWorkout) or logged cardio (KIOLoggedCardio). */
class LogbookEntriesAdapter(private val onClick: (Any) -> Unit) : RecyclerView.Adapter<LogbookEntriesAdapter.EntryHolder>() {

    private val items = ArrayList<Any>()

    class EntryHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        fun bind(item: Any) {
            val title = itemView.findViewById<TextView>(R.id.entry_title_text)
            val subtitle = itemView.findViewById<TextView>(R.id.entry_subtitle_text)
            val date = itemView.findViewById<TextView>(R.id.entry_date_text)
            if (item is KIOLoggedWorkout) {
                // The day's name wins over the plan title; with neither the row reads "Workout".
                title.text = item.name ?: item.title ?: "Workout"
                subtitle.text = workoutSubtitle(item)
                date.text = dateText(item.created_date)
            } else if (item is KIOLoggedCardio) {
                title.text = item.cardio_label ?: ""
                // The same rule as the cardio view: only "1" is steady state.
                subtitle.text = if (item.cardio_type == "1") "Steady State" else "Interval Training"
                // Cardio holds a parsed date and time, formatted in the same pattern as dateText's
                // output.
                date.text = item.dateTime?.toString("d MMM, yyyy HH:mm") ?: ""
            }
        }
    }

    companion object {
        /** The plan (when the day has its own name) and the time, e.g. "Strength Block · 55min". */
        fun workoutSubtitle(log: KIOLoggedWorkout): String = listOfNotNull(
            log.title.takeIf { log.name != null },
            log.total_time?.toLongOrNull()?.takeIf { it >= 0 }?.let { Extensions.getHoursAndMins(it, it)[2] }
        ).joinToString(" · ")

        /**
         * An unparseable date is returned as given, and a null one as "".
         */
        fun dateText(date: String?): String = try {
            DateTime.parse(date, DateTimeFormat.forPattern("yyyy-MM-dd HH:mm:ss")).toString("d MMM, yyyy HH:mm")
        } catch (e: Exception) {
            date ?: ""
        }
    }

    fun updateItems(newItems: List<Any>, append: Boolean) {
        // Without append the list is replaced, e.g. a first page clears and each later page adds
        // to the end.
        if (!append) items.clear()
        items.addAll(newItems)
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): EntryHolder =
        EntryHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_logbook_entry, parent, false))

    override fun onBindViewHolder(holder: EntryHolder, position: Int) {
        holder.bind(items[position])
        // Reads the position at click time, so a reused or shifted row gives its current item.
        holder.itemView.setOnClickListener { onClick(items[holder.adapterPosition]) }
    }

    override fun getItemCount(): Int = items.size
}
