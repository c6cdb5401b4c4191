/*
 * Fills the month header's weekday row from the grid's own first week, so the names follow
 * whatever first day of week the grid uses.
 */
package com.valterel.kahunas.calendar

import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import com.valterel.kahunas.R
import com.kizitonwose.calendarview.model.CalendarMonth
import com.kizitonwose.calendarview.ui.MonthHeaderFooterBinder
import com.kizitonwose.calendarview.ui.ViewContainer
import java.time.format.TextStyle
import java.util.Locale

/** The month's header: the weekday names over the grid's columns, in the grid's order. */
class CalendarMonthHeaderBinder : MonthHeaderFooterBinder<ViewContainer> {
    override fun create(view: View): ViewContainer = ViewContainer(view)

    override fun bind(container: ViewContainer, month: CalendarMonth) {
        val legend = container.view.findViewById<LinearLayout>(R.id.legend_layout)
        // Child views of the legend are matched to columns by index. A missing child, or one that
        // is not a TextView, is skipped by the safe cast. The names are short and in the device
        // locale, such as "Mon" in English.
        month.weekDays.first().forEachIndexed { index, day ->
            (legend.getChildAt(index) as? TextView)?.text =
                day.date.dayOfWeek.getDisplayName(TextStyle.SHORT, Locale.getDefault())
        }
    }
}
