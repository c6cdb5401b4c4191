/*
 * Tests the calendar's list mode and its type filter sheet. Events across the current month are
 * put on the server and the calendar is opened as the client. The month grid's dots, the list's
 * texts and the filter sheet's rows are then read back. List mode is also checked to be saved
 * under calendarListSelected and reapplied when the calendar opens again.
 */
package com.valterel.kahunas.calendar

import android.view.View
import android.widget.CheckBox
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.valterel.kahunas.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Test

class CalendarListAndFilterTest : CalendarTestCase() {

    /**
     * The day header as the list shows it, the month name then the day number, formatted with Joda
     * from the java.time date.
     */
    private fun header(date: java.time.LocalDate) = org.joda.time.LocalDate.parse(date.toString()).toString("MMMM d")

    /**
     * Two events fall on the first, one today and one on the last day. The two Workout events
     * share a colour.
     */
    private fun addMonthsEvents() {
        addEvent("Weigh-in", at(month.atDay(1), "08:00"))
        addEvent("Early run", at(month.atDay(1), "07:00"), type = "Workout", color = "#27AE60")
        addEvent("Today's call", at(today, "12:00"))
        addEvent("Month end lift", at(month.atEndOfMonth(), "17:00"), type = "Workout", color = "#27AE60")
    }

    @Test
    fun listModeShowsTheMonthsDaysScrolledToTodayAndIsKept() {
        addMonthsEvents()
        val calendar = openCalendar(CLIENT_EMAIL, "client-pass")
        waitFor("the events") { calendar.viewModel.filteredEvents.size >= 3 }
        // Waits half a second so the neighbouring months can finish loading before the switch to
        // the list.
        val settled = System.currentTimeMillis() + 500
        waitFor("the neighbouring months") { System.currentTimeMillis() > settled }
        calendar.requireView().findViewById<View>(R.id.list_type_button).performClick()
        val list = calendar.requireView().findViewById<RecyclerView>(R.id.events_recycler)
        // Measuring and laying out the list at a fixed 1000 by 120 lets the layout manager report
        // which row is fully visible.
        list.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(120, View.MeasureSpec.EXACTLY))
        list.layout(0, 0, 1000, 120)
        val firstShown = (list.layoutManager as LinearLayoutManager).findFirstCompletelyVisibleItemPosition()

        assertEquals(View.GONE, calendarView(calendar).visibility)
        assertEquals("true", dataManager.getSavedString("calendarListSelected"))
        // Within a day, rows are sorted by time, so Early run at 07:00 comes before Weigh-in at
        // 08:00. When today is the first, its call joins the first header; otherwise today gets
        // its own header. For example, if today is the 15th, the list starts header 1, Early run,
        // Weigh-in, header 15, Today's call, and is scrolled to index 3.
        val expected = if (today.dayOfMonth == 1) listOf(header(today), "Early run", "Weigh-in", "Today's call")
        else listOf(header(month.atDay(1)), "Early run", "Weigh-in", header(today), "Today's call")
        // When today is the last day, Month end lift falls under today's header, so no further
        // header is added.
        val end = if (today == month.atEndOfMonth()) listOf("Month end lift") else listOf(header(month.atEndOfMonth()), "Month end lift")
        assertEquals(expected + end, listTexts(calendar))
        assertEquals(expected.indexOf(header(today)), firstShown)

        // A fresh open reads the saved choice and starts in list mode.
        val again = openCalendar(CLIENT_EMAIL, "client-pass")
        assertEquals(View.GONE, calendarView(again).visibility)
        again.requireView().findViewById<View>(R.id.month_type_button).performClick()
        assertEquals(View.VISIBLE, calendarView(again).visibility)
        assertEquals("false", dataManager.getSavedString("calendarListSelected"))
    }

    @Test
    fun theFilterSheetComesBackAfterARotationWithTheCalendarsTypes() {
        val calendar = openCalendar(CLIENT_EMAIL, "client-pass")
        calendar.requireView().findViewById<View>(R.id.filter_button).performClick()
        waitFor("the sheet") { calendar.childFragmentManager.findFragmentByTag("CalendarFilter")?.view != null }
        // Recreating the activity, as a rotation does, leaves a new CalendarMainFragment as the
        // current fragment.
        activity = controller.recreate().get()
        val again = currentFragment() as CalendarMainFragment
        waitFor("the sheet again with the types") {
            (again.childFragmentManager.findFragmentByTag("CalendarFilter") as? CalendarFilterDialogFragment)?.view?.let { rows(it.findViewById(R.id.requests_recycler)).size } == 6
        }
        // The restored sheet must share the recreated calendar's view model.
        assertSame(again.viewModel, (again.childFragmentManager.findFragmentByTag("CalendarFilter") as CalendarFilterDialogFragment).viewModel)
    }

    @Test
    fun theTypeFilterHidesTypesInTheGridAndListAndRedrawsOnClose() {
        addMonthsEvents()
        val calendar = openCalendar(CLIENT_EMAIL, "client-pass")
        // Day 1 holds one Workout event and one other event, and the last day holds one Workout
        // event. Unticking Workout and closing the sheet should leave 1 dot and 0 dots.
        waitFor("the dots") { dots(calendar, month.atDay(1)) == 2 && dots(calendar, month.atEndOfMonth()) == 1 }

        calendar.requireView().findViewById<View>(R.id.filter_button).performClick()
        var sheet: CalendarFilterDialogFragment? = null
        waitFor("the types") {
            sheet = calendar.childFragmentManager.findFragmentByTag("CalendarFilter") as? CalendarFilterDialogFragment
            sheet?.view?.let { rows(it.findViewById(R.id.requests_recycler)).size } == 6
        }
        val types = { rows(sheet!!.requireView().findViewById(R.id.requests_recycler)) }
        types().first { rowText(it) == "Workout" }.performClick()
        assertEquals(false, types().first { rowText(it) == "Workout" }.findViewById<CheckBox>(R.id.checkbox_button).isChecked)
        sheet!!.requireView().findViewById<View>(R.id.close_button).performClick()
        waitFor("the redraw") { dots(calendar, month.atDay(1)) == 1 && dots(calendar, month.atEndOfMonth()) == 0 }

        calendar.requireView().findViewById<View>(R.id.list_type_button).performClick()
        // The filtered list starts with day 1's header and Weigh-in, because Early run is hidden.
        assertEquals(listOf(header(month.atDay(1)), "Weigh-in"), listTexts(calendar).take(2))
        assertEquals(false, listTexts(calendar).contains("Month end lift"))

        calendar.requireView().findViewById<View>(R.id.filter_button).performClick()
        waitFor("the sheet again") {
            sheet = calendar.childFragmentManager.findFragmentByTag("CalendarFilter") as? CalendarFilterDialogFragment
            sheet?.view != null
        }
        // Ticking All and dismissing the sheet brings both hidden Workout events back into the
        // list.
        sheet!!.requireView().findViewById<View>(R.id.all_checkbox_button).performClick()
        sheet!!.dismiss()
        waitFor("all shown") { listTexts(calendar).contains("Month end lift") && listTexts(calendar).contains("Early run") }
    }
}
