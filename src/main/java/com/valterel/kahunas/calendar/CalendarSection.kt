/*
 * Shows one day's header and that day's events, binding each row with the time pattern it was
 * given and sending row taps to onClick.
 */
package com.valterel.kahunas.calendar

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.valterel.kahunas.R
import com.valterel.kahunas.supportingFiles.model.KIOCalendarEvent
import io.github.luizgrp.sectionedrecyclerviewadapter.SectionParameters
import io.github.luizgrp.sectionedrecyclerviewadapter.Section as ListSection

/** One day of the events list: its date header, then its events; a tap on an event calls onClick. */
class CalendarSection(
    val dateString: String,
    val events: ArrayList<KIOCalendarEvent>,
    val timeFormat: String,
    val onClick: (KIOCalendarEvent?) -> Unit
) : ListSection(
    SectionParameters.builder()
        .itemResourceId(R.layout.item_calendar_event)
        .headerResourceId(R.layout.item_calendar_date_header)
        .build()
) {
    /**
     * The number of event rows; the header is counted by the library itself.
     */
    override fun getContentItemsTotal(): Int = events.size

    override fun getHeaderViewHolder(view: View): RecyclerView.ViewHolder = CalendarHeaderHolder(view)

    override fun onBindHeaderViewHolder(holder: RecyclerView.ViewHolder) {
        (holder as CalendarHeaderHolder).bind(dateString)
    }

    override fun getItemViewHolder(view: View): RecyclerView.ViewHolder = CalendarEventHolder(view)

    override fun onBindItemViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val event = events[position]
        (holder as CalendarEventHolder).bind(event, timeFormat)
        // Set on every bind, so a recycled row reports the event it now shows. The event passed is
        // never null here, though onClick accepts null.
        holder.itemView.setOnClickListener { onClick(event) }
    }
}
