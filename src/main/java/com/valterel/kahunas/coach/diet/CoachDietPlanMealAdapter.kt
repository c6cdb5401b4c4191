/*
 * Shows one row per logged nutrition day in a list, with a formatted date, the plan day label, a
 * completed icon and calorie and macro figures. When the day has a positive calorie target, each
 * figure reads as "consumed / target", and the consumed number turns green when it is close to the
 * target. Otherwise the row shows only the consumed values. Tapping a row hands that day to the
 * owning fragment's bottom sheet.
 */
package com.valterel.kahunas.coach.diet

import android.content.Context
import android.graphics.Color
import android.text.Spannable
import android.text.SpannableString
import android.text.style.ForegroundColorSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.valterel.kahunas.R
import com.valterel.kahunas.supportingFiles.Extensions.toShortString
import com.valterel.kahunas.supportingFiles.model.KIONutritionLogDay
import kotlin.math.roundToInt
import org.joda.time.DateTime
import org.joda.time.DateTimeZone
import org.joda.time.format.DateTimeFormat

class CoachDietPlanMealAdapter(
    val context: Context,
    val list: ArrayList<KIONutritionLogDay>,
    private val coachDietPlanFragment: CoachDietPlanFragment
) :
    RecyclerView.Adapter<CoachDietPlanMealAdapter.CoachDietPlanMealViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): CoachDietPlanMealViewHolder {
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.item_coachdiet_plan_meal, parent, false)
        return CoachDietPlanMealViewHolder(view)
    }

    /**
     * The click listener looks the item up by the position captured when the row was bound.
     */
    override fun onBindViewHolder(holder: CoachDietPlanMealViewHolder, position: Int) {
        holder.bind(list[position])
        holder.itemView.setOnClickListener {
            coachDietPlanFragment.openBottomSheet(list[position])
        }
    }

    override fun getItemCount(): Int = list.size

    class CoachDietPlanMealViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        fun bind(item: KIONutritionLogDay) {
            // If the date can't be parsed, the error is caught and the raw date string is shown
            // instead, so binding still fills in the rest of the row.
            try {
                val parser = DateTimeFormat.forPattern("yyyy-MM-dd")
                // The date is read as year-month-day and shown in the device's default time zone
                // as a full weekday name, a day number and a short month.
                val parsedDate = DateTime.parse(item.date, parser).withZone(DateTimeZone.getDefault())
                itemView.findViewById<TextView>(R.id.tvdate)?.text = parsedDate.toString("EEEE, d MMM")
            } catch (e: Exception) {
                // Fallback if parsing fails
                e.printStackTrace()
                itemView.findViewById<TextView>(R.id.tvdate)?.text = item.date
            }
            // A null plan day clears the label, so a recycled row doesn't keep the previous day's
            // text.
            itemView.findViewById<TextView>(R.id.tvday)?.text = item.dietPlanDay ?: ""
            // The consumed values are summed from the day's logged meals.
            val consumed = item.calculateConsumed()
            val totals = item.totals

            // The calorie target alone decides the format for all four figures, so a day with a
            // calorie target but no protein target still shows "x / 0" for protein.
            if ((totals?.calories ?: 0f) > 0f) {
                itemView.findViewById<TextView>(R.id.tvkcal)?.setText(
                    getSpannable(consumed?.calories ?: 0f, totals?.calories ?: 0f),
                    TextView.BufferType.SPANNABLE
                )
                itemView.findViewById<TextView>(R.id.tvprotein)?.setText(
                    getSpannable(consumed?.protein ?: 0f, totals?.protein ?: 0f),
                    TextView.BufferType.SPANNABLE
                )
                itemView.findViewById<TextView>(R.id.tvcarbs)?.setText(
                    getSpannable(consumed?.carbs ?: 0f, totals?.carbs ?: 0f),
                    TextView.BufferType.SPANNABLE
                )
                itemView.findViewById<TextView>(R.id.tvfat)?.setText(
                    getSpannable(consumed?.fat ?: 0f, totals?.fat ?: 0f),
                    TextView.BufferType.SPANNABLE
                )

            } else {
                // With no calorie target only consumed values are shown, and a null consumed value
                // sets null text, which leaves the view empty.
                itemView.findViewById<TextView>(R.id.tvkcal)?.text = consumed?.calories?.toShortString()
                itemView.findViewById<TextView>(R.id.tvprotein)?.text = consumed?.protein?.toShortString()
                itemView.findViewById<TextView>(R.id.tvcarbs)?.text = consumed?.carbs?.toShortString()
                itemView.findViewById<TextView>(R.id.tvfat)?.text = consumed?.fat?.toShortString()
            }
            // Only the exact string "1" counts as completed, and null or any other value hides the
            // icon. INVISIBLE keeps the icon's space so the row layout doesn't shift.
            if (item.completed == "1") {
                itemView.findViewById<ImageView>(R.id.completed_icon)?.visibility = View.VISIBLE
            } else {
                itemView.findViewById<ImageView>(R.id.completed_icon)?.visibility = View.INVISIBLE
            }
        }

        /**
         * Both numbers are rounded for display, but the colour test uses the unrounded values.
         */
        fun getSpannable(consumed: Float, target: Float): Spannable {
            val consumedStr = consumed.roundToInt().toString()
            val targetStr = target.roundToInt().toString()
            val fullText = "$consumedStr / $targetStr"
            val spannable = SpannableString(fullText)

            // Default color: red
            var color = itemView.context.resources?.getColor(R.color.colorNoHabit,
                itemView.context.theme
            ) ?: Color.RED

            // If consumed within ±5% of target, use green
            if (consumed > target * 0.95f && consumed < target * 1.05f) {
                // Both bounds are exclusive. For example, consumed 1980.4 against target 2000
                // gives the text "1980 / 2000", and since 1900 < 1980.4 < 2100 it is green, while
                // exactly 1900 stays red. A target of 0 can never be green.
                color = itemView.context.resources?.getColor(R.color.colorYesHabit,
                    itemView.context.theme
                ) ?: Color.GREEN
            }

            // Apply color to the consumed part only
            spannable.setSpan(
                ForegroundColorSpan(color),
                0,
                consumedStr.length,
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
            )
            // Only the first consumedStr.length characters are coloured, which is 4 for "1980".
            // The slash and the target keep the default text colour.
            return spannable
        }
    }
}
