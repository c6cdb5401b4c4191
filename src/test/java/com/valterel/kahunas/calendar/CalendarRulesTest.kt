/*
 * Checks the calendar's event rules directly. Events are keyed by date string, one key per day
 * inside the fetched month, and a multi-day event appears on each of its days in that month.
 * Refetching merges by uuid, and events within a day are ordered by start time. Hidden types are
 * filtered out of a copy, leaving the view model's map intact. The row binder formats times and
 * labels. The row helper inflates and binds a single list item without any screen, so the
 * formatting cases need no server data.
 */
package com.valterel.kahunas.calendar

import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.TextView
import com.valterel.kahunas.R
import com.valterel.kahunas.supportingFiles.model.KIOCalendarEvent
import com.valterel.kahunas.supportingFiles.model.KIOEventType
import com.valterel.kahunas.supportingFiles.model.KIOUser
import org.junit.Assert.assertEquals
import org.junit.Test
import java.time.YearMonth

class CalendarRulesTest : CalendarTestCase() {

    @Test
    fun theDayWalkCoversTheWholeMonthAndMergesByUuidInStartOrder() {
        // Runs 30 January to 2 February 2024. A February fetch should key only 1 and 2 February,
        // not the January days.
        val span = addEvent("Camp", "2024-01-30 10:00:00", "2024-02-02 12:00:00")
        // 2024 is a leap year, so 29 February is the month's last day. It is stored before the
        // earlier "Morning" event, so the list order must come from start times.
        addEvent("Evening", "2024-02-29 18:00:00")
        addEvent("Morning", "2024-02-29 07:00:00")
        val calendar = openCalendar(CLIENT_EMAIL, "client-pass")
        calendar.provider!!.getEvents(YearMonth.of(2024, 2))
        waitFor("February") { calendar.viewModel.filteredEvents.containsKey("2024-02-29") }
        val events = calendar.viewModel.filteredEvents
        // Only keys starting with "2024-" are compared, which leaves out any keys from the current
        // month's first fetch.
        assertEquals(listOf("2024-02-01", "2024-02-02", "2024-02-29"), events.keys.filter { it.startsWith("2024-") }.sorted())
        assertEquals(listOf("Morning", "Evening"), events["2024-02-29"]!!.map { it.title })

        // The renamed span is fetched again with the same uuid.
        span.addProperty("title", "Training camp")
        calendar.provider!!.getEvents(YearMonth.of(2024, 2))
        // The wait reads the map captured above, so the reload must update that map. One entry on
        // 1 February after the reload means the event was replaced, not added twice.
        waitFor("the reload") { events["2024-02-01"]!!.any { it.title == "Training camp" } }
        assertEquals(1, events["2024-02-01"]!!.size)
    }

    @Test
    fun hiddenTypesAreLeftOutOfACopyOfTheDay() {
        addEvent("Call", at(month.atDay(1)))
        addEvent("Lift", at(month.atDay(1), "10:00"), type = "Workout")
        val calendar = openCalendar(CLIENT_EMAIL, "client-pass")
        val key = month.atDay(1).toString()
        waitFor("the day") { calendar.viewModel.filteredEvents[key]?.size == 2 }
        calendar.viewModel.addHiddenEventType(KIOEventType(title = "Workout"))
        // eventsForDateKey leaves out the hidden Workout, while the view model's map for the day
        // still holds both events, so the filtered list is a copy.
        assertEquals(listOf("Call"), calendar.provider!!.eventsForDateKey(key).map { it.title })
        assertEquals(2, calendar.viewModel.filteredEvents[key]!!.size)
    }

    private fun row(event: KIOCalendarEvent): View {
        // Inflates into a FrameLayout only for layout params, without attaching, then binds with
        // the "HH:mm" time pattern.
        val view = LayoutInflater.from(context).inflate(R.layout.item_calendar_event, FrameLayout(context), false)
        CalendarEventHolder(view).bind(event, "HH:mm")
        return view
    }

    /**
     * end defaults to null and all_day to "0", so a call gives only the fields a case needs.
     */
    private fun time(start: String?, end: String? = null, allDay: String = "0") =
        row(KIOCalendarEvent(event_start = start, event_end = end, all_day = allDay)).findViewById<TextView>(R.id.time_text_view).text.toString()

    @Test
    fun theEventTimeText() {
        // All-day wins over the times. A start and end on the same day with different times give
        // two lines. An equal start and end, or an end on another day, give only the start. A null
        // start gives empty text.
        assertEquals("all-day", time("2024-03-05 00:00:00", "2024-03-05 23:59:00", allDay = "1"))
        assertEquals("09:00\n10:30", time("2024-03-05 09:00:00", "2024-03-05 10:30:00"))
        assertEquals("09:00", time("2024-03-05 09:00:00", "2024-03-05 09:00:00"))
        assertEquals("09:00", time("2024-03-05 09:00:00", "2024-03-07 10:30:00"))
        assertEquals("", time(null))
    }

    @Test
    fun requestedOnlyForAClientsUnconfirmedEventsAndPredictedCycles() {
        // The current user is saved before each row is bound, because the binder decides the label
        // from the saved user's type.
        fun label(user: String, confirm: String) = run {
            dataManager.saveCurrentUser(KIOUser(user_type = user))
            row(KIOCalendarEvent(confirm = confirm)).findViewById<View>(R.id.request_text_view).visibility
        }
        // Only a client ("user") with an unconfirmed event (confirm "0") sees the request label.
        assertEquals(View.VISIBLE, label("user", "0"))
        assertEquals(View.GONE, label("user", "1"))
        assertEquals(View.GONE, label("coach", "0"))
        val predicted = row(KIOCalendarEvent(event_type = "Menstrual Cycle", is_auto = 1)).findViewById<TextView>(R.id.type_text_view)
        // An automatically added menstrual cycle (is_auto 1) has "Predicted " put before its type.
        assertEquals("Predicted Menstrual Cycle", predicted.text.toString())
    }
}
