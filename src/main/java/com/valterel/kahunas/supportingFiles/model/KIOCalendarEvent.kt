package com.valterel.kahunas.supportingFiles.model

import com.valterel.kahunas.calendar.CalendarMainViewModel
import org.joda.time.LocalDateTime
import org.joda.time.format.DateTimeFormat
import java.io.Serializable

/**
 * A calendar entry as the server sends it: an event, a client's request (confirm "0"), a logged
 * workout (log_uuid) or logged cardio (cardio_details). Times are "yyyy-MM-dd HH:mm:ss"; all_day is
 * "1" for all-day entries.
 */
data class KIOCalendarEvent(
    var uuid: String? = null,
    var title: String? = null,
    var event_type: String? = null,
    var event_color: String? = null,
    var all_day: String? = null,
    var confirm: String? = null,
    var event_start: String? = null,
    var event_end: String? = null,
    var log_uuid: String? = null,
    var description: String? = null,
    var location: String? = null,
    var workout_title: String? = null,
    var workout_uuid: String? = null,
    var client_name: String? = null,
    var user_uuid: String? = null,
    var is_auto: Int? = null,
    var cardio_details: KIOLoggedCardio? = null
) : Serializable {

    fun startDate(): LocalDateTime? = parse(event_start)

    fun endDate(): LocalDateTime? = parse(event_end)

    /** Whether the entry covers this day: from its start day to its end day (or its start day alone). */
    fun isInDate(date: LocalDateTime): Boolean {
        val start = startDate()?.toLocalDate() ?: return false
        // An end that is missing, unreadable or before the start is taken as the start day, so the
        // entry covers that one day.
        val end = endDate()?.toLocalDate()?.takeIf { !it.isBefore(start) } ?: start
        val day = date.toLocalDate()
        // Compared by day only, with both ends inclusive. For example, 3 to 5 March covers the
        // 3rd, 4th and 5th.
        return !day.isBefore(start) && !day.isAfter(end)
    }

    /** The day (or days) and, unless all-day, the times, e.g. "Tuesday, 5 March 2024\n09:00 - 10:30". */
    fun getFullDateString(): String {
        val start = startDate() ?: return ""
        // Without a readable end, the entry reads as starting and ending at its start.
        val end = endDate() ?: start
        val time = CalendarMainViewModel.currentTimeFormat
        val sameDay = start.toLocalDate() == end.toLocalDate()
        // Only all_day "1" drops the times. Across several days each end shows the short day, plus
        // its time unless the entry is all-day.
        return when {
            all_day == "1" && sameDay -> start.toString(DAY_FORMAT)
            all_day == "1" -> start.toString(SHORT_DAY_FORMAT) + " - " + end.toString(SHORT_DAY_FORMAT)
            sameDay -> start.toString(DAY_FORMAT) + "\n" + start.toString(time) + " - " + end.toString(time)
            else -> start.toString("$SHORT_DAY_FORMAT, $time") + " - " + end.toString("$SHORT_DAY_FORMAT, $time")
        }
    }

    /**
     * Null, empty or text not in SERVER_FORMAT gives null instead of throwing.
     */
    private fun parse(text: String?): LocalDateTime? = try {
        if (text.isNullOrEmpty()) null else LocalDateTime.parse(text, DateTimeFormat.forPattern(SERVER_FORMAT))
    } catch (e: IllegalArgumentException) {
        null
    }

    companion object {
        const val SERVER_FORMAT = "yyyy-MM-dd HH:mm:ss"
        private const val DAY_FORMAT = "EEEE, d MMMM yyyy"
        private const val SHORT_DAY_FORMAT = "d MMM yyyy"
    }
}
