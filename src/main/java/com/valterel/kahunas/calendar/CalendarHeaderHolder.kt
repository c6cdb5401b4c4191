/*
 * Fills a calendar section header. The "yyyy-MM-dd" string is parsed into a Joda date and shown as
 * a month-and-day label and a full weekday name. The date text takes the theme accent color when
 * the date is today.
 */
package com.valterel.kahunas.calendar

import android.view.View
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.valterel.kahunas.R
import com.valterel.kahunas.supportingFiles.Extensions.setTextColorRes
import com.valterel.kahunas.supportingFiles.KIOThemeManager

import org.joda.time.LocalDate
import org.joda.time.format.DateTimeFormat

class CalendarHeaderHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

    fun bind(dateString: String) {
        val date = LocalDate.parse(dateString, DateTimeFormat.forPattern("yyyy-MM-dd"))

        itemView.findViewById<TextView>(R.id.date_text_view).text = date.toString("MMMM d")

        itemView.findViewById<TextView>(R.id.weekday_text_view).text = date.toString("EEEE")
        // This compares raw strings, so only input in exactly this zero-padded form can match
        // today.
        if (dateString == LocalDate.now().toString("yyyy-MM-dd")) {
            KIOThemeManager.shared.accentColor()?.let { color ->
                itemView.findViewById<TextView>(R.id.date_text_view).setTextColor(color)
            }
        } else {
            // Resetting the color matters because holders are recycled, so a row could otherwise
            // keep the accent from an earlier bind.
            itemView.findViewById<TextView>(R.id.date_text_view).setTextColorRes(R.color.TextColor)
        }
    }
}
