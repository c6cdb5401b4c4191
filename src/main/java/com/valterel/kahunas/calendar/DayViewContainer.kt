package com.valterel.kahunas.calendar

import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import com.valterel.kahunas.R
import com.valterel.kahunas.supportingFiles.Extensions.setTextColorRes
import com.valterel.kahunas.supportingFiles.KIOThemeManager
import com.valterel.kahunas.supportingFiles.model.KIOCalendarEvent
import com.kizitonwose.calendarview.model.CalendarDay
import com.kizitonwose.calendarview.model.DayOwner
import com.kizitonwose.calendarview.ui.ViewContainer

/** A day cell of the month grid: the day number, the selection ring and a dot per event colour. */
class DayViewContainer(view: View) : ViewContainer(view) {
    private val dayText: TextView = view.findViewById(R.id.day_text_view)
    private val eventsView: LinearLayout = view.findViewById(R.id.day_events_view)

    fun bind(day: CalendarDay, isSelected: Boolean, events: ArrayList<KIOCalendarEvent>) {
        dayText.text = day.date.dayOfMonth.toString()
        // Days of the neighbouring months show in the secondary colour.
        if (day.owner == DayOwner.THIS_MONTH) dayText.setTextColorRes(R.color.TextColor)
        else dayText.setTextColorRes(R.color.SecondaryTextColor)

        // Falls back to colorAccent when the theme gives no accent.
        val accent = KIOThemeManager.shared.accentColor() ?: view.context.getColor(R.color.colorAccent)
        dayText.background = if (isSelected) GradientDrawable().apply {
            shape = GradientDrawable.OVAL
            // A 3-pixel ring, not scaled by density.
            setStroke(3, accent)
        } else null

        // One dot per distinct colour, at most four.
        eventsView.removeAllViews()
        // Distinct by colour value, so all events without a parsable colour share one grey dot.
        // Dots keep the order in which their colours first appear.
        events.map { eventColor(it) }.distinct().take(4).forEach { color ->
            val size = (6 * view.resources.displayMetrics.density).toInt()
            val dot = View(view.context)
            dot.background = GradientDrawable().apply { shape = GradientDrawable.OVAL; setColor(color) }
            eventsView.addView(dot, LinearLayout.LayoutParams(size, size).apply { marginStart = 1; marginEnd = 1 })
        }
    }

    companion object {
        /** The event's colour, or grey when it has none or one that does not parse. */
        fun eventColor(event: KIOCalendarEvent): Int =
            runCatching { Color.parseColor(event.event_color ?: "") }.getOrDefault(Color.LTGRAY)
    }
}
