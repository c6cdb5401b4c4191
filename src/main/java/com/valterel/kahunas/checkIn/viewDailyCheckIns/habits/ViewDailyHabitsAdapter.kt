/*
 * Lists daily habits as rows, each showing a question with one icon or short text per weekday,
 * Monday to Sunday. updateItems replaces the adapter's list and redraws all rows. Each holder's
 * bind maps the habit's answersArray by index onto the seven day views. A tap on a day that has an
 * answer opens an alert with the day's name and the full answer, and setAnswer picks how a single
 * answer is drawn.
 */
package com.valterel.kahunas.checkIn.viewDailyCheckIns.habits

import android.content.res.ColorStateList
import android.graphics.Color
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.valterel.kahunas.R
import com.valterel.kahunas.supportingFiles.Extensions
import com.valterel.kahunas.supportingFiles.Extensions.showAlert
import com.valterel.kahunas.supportingFiles.model.HabitOption
import com.valterel.kahunas.supportingFiles.model.KIODailyHabit

class ViewDailyHabitsAdapter() :
    RecyclerView.Adapter<ViewDailyHabitsAdapter.HabitWeekViewHolder>() {

    /**
     * Owned by the adapter: updateItems copies the entries into it, so later additions or removals
     * in the caller's list are not seen.
     */
    private var array: ArrayList<KIODailyHabit> = arrayListOf()

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): HabitWeekViewHolder {
        val layoutInflater = LayoutInflater.from(parent.context)
        val cellForRow =
            layoutInflater.inflate(R.layout.item_view_habit_week, parent, false)

        return HabitWeekViewHolder(cellForRow)
    }

    override fun onBindViewHolder(holder: HabitWeekViewHolder, position: Int) {
        holder.bind(array[position])
    }

    /**
     * A null list empties the adapter; notifyDataSetChanged then redraws every row.
     */
    fun updateItems(newArray: ArrayList<KIODailyHabit>?) {
        array.clear()

        if (newArray != null) {
            array.addAll(newArray)
        }

        notifyDataSetChanged()
    }

    override fun getItemCount(): Int {
        return array.size
    }

    /**
     * Each position is its own view type, so RecyclerView only reuses a holder for the row it was
     * made for.
     */
    override fun getItemViewType(position: Int): Int {
        return position
    }


    class HabitWeekViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        fun bind(item: KIODailyHabit) {
            itemView.findViewById<TextView>(R.id.question_text_view).text = item.questions ?: ""

            // Index i of answersArray goes to days[i] and textViews[i], so 0 is Monday; more than
            // seven answers would index past these lists and throw.
            val days = arrayListOf<ImageView>(
                itemView.findViewById(R.id.monday_icon),
                itemView.findViewById(R.id.tuesday_icon),
                itemView.findViewById(R.id.wednesday_icon),
                itemView.findViewById(R.id.thursday_icon),
                itemView.findViewById(R.id.friday_icon),
                itemView.findViewById(R.id.saturday_icon),
                itemView.findViewById(R.id.sunday_icon)
            )

            val textViews = arrayListOf<TextView>(
                itemView.findViewById(R.id.monday_text_view),
                itemView.findViewById(R.id.tuesday_text_view),
                itemView.findViewById(R.id.wednesday_text_view),
                itemView.findViewById(R.id.thursday_text_view),
                itemView.findViewById(R.id.friday_text_view),
                itemView.findViewById(R.id.saturday_text_view),
                itemView.findViewById(R.id.sunday_text_view),
            )

            val answers = item.answersArray
            for (i in 0 until answers.size) {
                val answer = answers[i]
                val day = days[i]
                val textView = textViews[i]

                setAnswer(answer, day, textView)

                // The listener is set on every day that has an answer entry, empty or not;
                // answerClick decides whether anything is shown.
                days[i].setOnClickListener {
                    answerClick(item, answers[i], i)
                }
            }
        }

        private fun answerClick(item: KIODailyHabit, answer: String, index: Int) {

            // Empty answers show nothing. For example, the answer "No sleep" at index 2 shows the
            // question as the title, then "Wednesday", a blank line and "No sleep".
            if (answer.isNotEmpty()) {
                val dayNames = arrayListOf(
                    "Monday",
                    "Tuesday",
                    "Wednesday",
                    "Thursday",
                    "Friday",
                    "Saturday",
                    "Sunday"
                )

                Extensions.getActivity(itemView.context)?.showAlert(
                    item.questions ?: "",
                    "${dayNames[index]}\n\n$answer"
                )
            }
        }

        fun setAnswer(answer: String, button: ImageView, textView: TextView) {
            // Both views are reset first, so a holder that is bound again does not keep the
            // previous answer's icon or text.
            button.visibility = View.VISIBLE
            textView.text = ""
            textView.visibility = View.GONE

            if (answer.isEmpty()) {
                button.setImageDrawable(null)
            } else if (answer == HabitOption.Yes.value) {
                button.setImageResource(R.drawable.icon_approved)
                button.imageTintList = ColorStateList.valueOf(
                    if (button.context?.resources != null) button.context.resources.getColor(
                        R.color.colorYesHabit,
                        button.context.theme
                    ) else Color.GREEN
                )
            } else if (answer == HabitOption.No.value) {
                button.setImageResource(R.drawable.icon_error)
                button.imageTintList = ColorStateList.valueOf(
                    if (button.context?.resources != null) button.context.resources.getColor(
                        R.color.colorNoHabit,
                        button.context.theme
                    ) else Color.RED
                )
            } else if (answer == HabitOption.NotToday.value) {
                button.setImageResource(R.drawable.icons_not_today)
                button.imageTintList = ColorStateList.valueOf(
                    if (button.context?.resources != null) button.context.resources.getColor(
                        R.color.colorNotTodayHabit,
                        button.context.theme
                    ) else Color.BLUE
                )
            } else if (answer.length < 10) {
                textView.text = answer
                button.visibility = View.GONE
                textView.visibility = View.VISIBLE
            } else {
                button.setImageResource(R.drawable.ic_notes)
                button.imageTintList = ColorStateList.valueOf(
                    if (button.context?.resources != null) button.context.resources.getColor(
                        R.color.colorOrange,
                        button.context.theme
                    ) else Color.YELLOW
                )
            }
        }
    }
}
