/*
 * Checks the calendar's month grid as a client sees it. Events stored on the server show as
 * coloured dots in their day cells, and the title names the month. Tapping a day lists that day's
 * events, and the arrows and a horizontal swipe change the shown month and load its events. Each
 * test stores its events before openCalendar, so the first fetch already includes them. It then
 * waits on the grid instead of asserting at once, because the events arrive later.
 */
package com.valterel.kahunas.calendar

import android.graphics.drawable.GradientDrawable
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import com.valterel.kahunas.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import java.time.format.DateTimeFormatter

class CalendarMonthTest : CalendarTestCase() {

    private fun title(fragment: CalendarMainFragment) =
        fragment.requireView().findViewById<TextView>(R.id.date_text_view).text.toString()

    @Test
    fun clientSeesEventColoursInTheMonthAndTheTappedDaysEvents() {
        addEvent("Progress review", at(month.atDay(10)), color = "#2E86DE")
        addEvent("Leg day", at(month.atDay(20), "18:00"), at(month.atDay(20), "19:00"), type = "Workout", color = "#27AE60")
        val calendar = openCalendar(CLIENT_EMAIL, "client-pass")
        // Day 20 holds one event, so one dot there shows the month's events have been drawn.
        waitFor("the month's dots") { dots(calendar, month.atDay(20)) == 1 }

        val dot = cell(calendar, month.atDay(10)).findViewById<LinearLayout>(R.id.day_events_view).getChildAt(0)
        // The dot's fill is the event colour "#2E86DE" parsed as an ARGB int with full alpha,
        // 0xFF2E86DE.
        assertEquals(0xFF2E86DE.toInt(), (dot.background as GradientDrawable).color!!.defaultColor)
        assertEquals(DateTimeFormatter.ofPattern("MMMM").format(month), title(calendar))
        assertEquals(View.VISIBLE, calendar.requireView().findViewById<View>(R.id.header_view).visibility)

        cell(calendar, month.atDay(20)).performClick()
        // The tapped day's list holds a date header formatted "MMMM d", then one row per event.
        // Day 20 has only "Leg day".
        assertEquals(listOf(month.atDay(20).let { org.joda.time.LocalDate(it.year, it.monthValue, it.dayOfMonth).toString("MMMM d") }, "Leg day"),
            listTexts(calendar))
    }

    @Test
    fun arrowsAndSwipesChangeTheMonthAndFetchIt() {
        addEvent("Next month", at(month.plusMonths(1).atDay(15)))
        addEvent("Two months on", at(month.plusMonths(2).atDay(15)))
        val calendar = openCalendar(CLIENT_EMAIL, "client-pass")
        calendar.requireView().findViewById<View>(R.id.next_month_image).performClick()
        waitFor("next month's event") { calendar.viewModel.selectedMonth == month.plusMonths(1) && dots(calendar, month.plusMonths(1).atDay(15)) == 1 }

        val grid = calendarView(calendar)
        // A swipe from x=600 to x=100 at the same height, 500 px to the left within 20 ms, must
        // advance the month once more.
        val down = SystemClock.uptimeMillis()
        grid.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, 600f, 50f, 0))
        grid.dispatchTouchEvent(MotionEvent.obtain(down, down + 10, MotionEvent.ACTION_MOVE, 350f, 50f, 0))
        grid.dispatchTouchEvent(MotionEvent.obtain(down, down + 20, MotionEvent.ACTION_UP, 100f, 50f, 0))
        waitFor("the month after") { dots(calendar, month.plusMonths(2).atDay(15)) == 1 }
        // startsWith lets the title carry more text after the month name.
        assertTrue(title(calendar).startsWith(DateTimeFormatter.ofPattern("MMMM").format(month.plusMonths(2))))

        // Going back one month from two months on must land on next month.
        calendar.requireView().findViewById<View>(R.id.prev_month_image).performClick()
        waitFor("back a month") { calendar.viewModel.selectedMonth == month.plusMonths(1) }
    }
}
