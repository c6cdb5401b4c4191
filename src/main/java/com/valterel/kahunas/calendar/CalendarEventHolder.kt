/*
 * Fills one calendar event row in a RecyclerView list: a colour strip from
 * DayViewContainer.eventColor, the title, a type label, a time text and a request marker.
 * Auto-created menstrual cycle events are labelled as predicted ones. The request marker appears
 * only for a signed-in client whose event is not yet confirmed.
 */
package com.valterel.kahunas.calendar

import android.graphics.Color
import android.view.View
import android.widget.FrameLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.valterel.kahunas.R
import com.valterel.kahunas.supportingFiles.DataManager
import com.valterel.kahunas.supportingFiles.model.KIOCalendarEvent

class CalendarEventHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

    /**
     * currentTimeFormat formats both times, while the same-day test always uses yyyy-MM-dd. With
     * HH:mm, a start at 09:00 and an end at 10:30 on the same day give two lines, 09:00 and 10:30.
     * An end on a later day, or an end that formats the same as the start, gives only 09:00. With
     * no start date the text is empty.
     */
    fun bind(event: KIOCalendarEvent, currentTimeFormat: String) {

        // event_color is a colour string such as "#FF0000"; an empty or malformed one is drawn grey.
        val color = DayViewContainer.eventColor(event)
        itemView.findViewById<FrameLayout>(R.id.color_view).setBackgroundColor(color)

        val titleLbl = itemView.findViewById<TextView>(R.id.title_text_view)
        titleLbl.text = event.title ?: ""

        if (event.event_type == KIOCalendarEventTypeString.MenstrualCycle.value && event.is_auto == 1) {
            itemView.findViewById<TextView>(R.id.type_text_view)?.text = KIOCalendarEventTypeString.PredictedMenstrualCycle.value
        } else {
            itemView.findViewById<TextView>(R.id.type_text_view)?.text = event.event_type ?: ""
        }

        if (event.all_day == "1") {
            itemView.findViewById<TextView>(R.id.time_text_view).text = "all-day"
        } else if (event.startDate() != null) {
            var timeString = event.startDate()!!.toString(currentTimeFormat)
            if (event.endDate() != null) {
                if (event.startDate()!!.toString("yyyy-MM-dd") == event.endDate()!!.toString("yyyy-MM-dd")) {
                    if (event.startDate()!!.toString(currentTimeFormat) != event.endDate()!!.toString(currentTimeFormat)) {
                        timeString += "\n" + event.endDate()!!.toString(currentTimeFormat)
                    }
                }
            }
            itemView.findViewById<TextView>(R.id.time_text_view).text = timeString
        } else {
            itemView.findViewById<TextView>(R.id.time_text_view).text = ""
        }

        // Hidden first on every bind because a recycled row may still show the marker from a
        // previous event.
        itemView.findViewById<TextView>(R.id.request_text_view).visibility = View.GONE
        val user = DataManager.shared.currentUser
        if (user != null) {
            if (user.isClient && event.confirm == "0") {
                itemView.findViewById<TextView>(R.id.request_text_view).visibility = View.VISIBLE
            }
        }
    }

}
