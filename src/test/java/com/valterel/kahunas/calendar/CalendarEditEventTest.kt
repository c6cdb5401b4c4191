/*
 * Drives the calendar's add and edit event screen the way a user would, then checks both what the
 * screen shows and what the fake server stored. Each test opens the calendar through
 * CalendarTestCase and taps a day and the new-event button, or an event's options. It then fills
 * fields through the editor's own views, pickers and dialogs and saves. After a save the calendar
 * fragment is waited for again, and its dots, list rows and the calendar_events collection are
 * compared with the expected values.
 */
package com.valterel.kahunas.calendar

import android.app.DatePickerDialog
import android.app.TimePickerDialog
import android.content.DialogInterface
import android.os.Bundle
import android.os.Looper
import android.view.View
import android.widget.Button
import android.widget.CheckBox
import android.widget.EditText
import android.widget.TextView
import androidx.core.widget.NestedScrollView
import com.google.gson.Gson
import com.google.gson.JsonObject
import com.valterel.kahunas.R
import com.valterel.kahunas.calendar.editEvent.ChooseItemDialogFragment
import com.valterel.kahunas.calendar.editEvent.EditCalendarEventFragment
import com.valterel.kahunas.supportingFiles.model.KIOUser
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowPopupMenu

class CalendarEditEventTest : CalendarTestCase() {

    /**
     * Arguments that open the calendar for the client: the JSON of a user with CLIENT_UUID and the
     * name that the editor's client button is expected to show.
     */
    private fun forChris() = Bundle().apply { putString("user", Gson().toJson(KIOUser(uuid = CLIENT_UUID, name = "Chris Client"))) }

    /**
     * Waits for the grid to have a first visible day so the day's cell can be found, taps that day
     * and then the new-event button, and waits until the current fragment is the editor with its
     * view created.
     */
    private fun openEditor(calendar: CalendarMainFragment, day: Int): EditCalendarEventFragment {
        waitFor("the grid") { calendarView(calendar).findFirstVisibleDay() != null }
        cell(calendar, month.atDay(day)).performClick()
        calendar.requireView().findViewById<View>(R.id.new_event_button).performClick()
        var editor: EditCalendarEventFragment? = null
        waitFor("the event screen") { editor = currentFragment() as? EditCalendarEventFragment; editor?.view != null }
        return editor!!
    }

    /**
     * Waits for the editor to load its event types, opens the type popup, and fires the menu item
     * whose id equals the type's position in editor.eventTypes.
     */
    private fun chooseType(editor: EditCalendarEventFragment, title: String) {
        waitFor("the types") { editor.eventTypes.isNotEmpty() }
        editor.requireView().findViewById<View>(R.id.event_type_button).performClick()
        ShadowPopupMenu.getLatestPopupMenu().menu.performIdentifierAction(editor.eventTypes.indexOfFirst { it.title == title }, 0)
    }

    /**
     * Taps the given editor button and waits for the ChooseItem sheet that it adds to the editor's
     * child fragment manager.
     */
    private fun picker(editor: EditCalendarEventFragment, button: Int): ChooseItemDialogFragment {
        editor.requireView().findViewById<View>(button).performClick()
        var sheet: ChooseItemDialogFragment? = null
        waitFor("the picker") { sheet = editor.childFragmentManager.findFragmentByTag("ChooseItem") as? ChooseItemDialogFragment; sheet?.view != null }
        return sheet!!
    }

    private fun pickerRows(sheet: ChooseItemDialogFragment) = rows(sheet.requireView().findViewById(R.id.recycler_view))
        .map { it.findViewById<TextView>(R.id.text_view).text.toString() }

    private fun stored(title: String): JsonObject? =
        server.collection("calendar_events").map { it.asJsonObject }.firstOrNull { it["title"].asString == title }

    private fun text(editor: EditCalendarEventFragment, id: Int) = editor.requireView().findViewById<TextView>(id).text.toString()

    @Test
    fun coachAddsAnEventForTheClientWithAPickedPlanAndItShowsOnItsDay() {
        // Because the coach opens the calendar for the client, the editor titles itself "Add
        // Event" and shows the client's name on the client button.
        val calendar = openCalendar(COACH_EMAIL, "coach-pass", forChris())
        val editor = openEditor(calendar, 16)
        assertEquals("Add Event", text(editor, R.id.title_text_view))
        assertEquals("Chris Client", text(editor, R.id.client_button))
        editor.requireView().findViewById<EditText>(R.id.event_title_edit_text).setText("Deload week kickoff")
        chooseType(editor, "Workout")

        val plans = picker(editor, R.id.workout_button)
        // Typing "block" narrows the picker to three plans. Row 1 of that list, "Strength Block
        // B", is tapped, and its title is copied onto the workout button.
        plans.requireView().findViewById<EditText>(R.id.search_edit_text).setText("block")
        waitFor("the search") { pickerRows(plans) == listOf("Strength Block A", "Strength Block B", "Strength Block C") }
        rows(plans.requireView().findViewById(R.id.recycler_view))[1].performClick()
        assertEquals("Strength Block B", text(editor, R.id.workout_button))

        // Sets the start time through the time dialog, so the stored start below is the tapped day
        // followed by 18:30:00.
        editor.requireView().findViewById<View>(R.id.start_time_button).performClick()
        (ShadowDialog.getLatestDialog() as TimePickerDialog).apply { updateTime(18, 30) }.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        // Runs the main looper's pending work so the chosen time is applied before save is
        // pressed.
        shadowOf(Looper.getMainLooper()).idle()
        editor.requireView().findViewById<View>(R.id.save_button).performClick()

        var back: CalendarMainFragment? = null
        // Waits until the calendar is current again and day 16 shows one dot, which means the
        // saved event was loaded back.
        waitFor("the calendar with it") { back = currentFragment() as? CalendarMainFragment; back?.view != null && dots(back!!, month.atDay(16)) == 1 }
        val event = stored("Deload week kickoff")!!
        assertEquals("${month.atDay(16)} 18:30:00", event["event_start"].asString)
        assertEquals(CLIENT_UUID, event["user_uuid"].asString)
        assertEquals("Strength Block B", event["workout_title"].asString)
        assertEquals("1", event["confirm"].asString)
        // drop(1) skips the list's first entry, the day header, leaving the day's single event
        // title. The coach's event is stored with confirm "1".
        assertEquals(listOf("Deload week kickoff"), listTexts(back!!).drop(1))
    }

    @Test
    fun clientRequestsAnAllDayEventShownAsRequested() {
        // Opened by the client with no arguments, so the screen reads "Request Event" and the
        // client button is gone.
        val calendar = openCalendar(CLIENT_EMAIL, "client-pass")
        val editor = openEditor(calendar, 21)
        assertEquals("Request Event", text(editor, R.id.title_text_view))
        assertEquals(View.GONE, editor.requireView().findViewById<View>(R.id.client_button).visibility)
        editor.requireView().findViewById<EditText>(R.id.event_title_edit_text).setText("Holiday")
        chooseType(editor, "Appointment")
        editor.requireView().findViewById<CheckBox>(R.id.all_day_checkbox).performClick()
        editor.requireView().findViewById<View>(R.id.save_button).performClick()

        var back: CalendarMainFragment? = null
        waitFor("the request on its day") { back = currentFragment() as? CalendarMainFragment; back?.view != null && dots(back!!, month.atDay(21)) == 1 }
        // A client's event is stored with confirm "0", its row shows the request label, and
        // ticking all-day makes its time read "all-day".
        assertEquals("0", stored("Holiday")!!["confirm"].asString)
        val row = eventRow(back!!, "Holiday")
        assertEquals(View.VISIBLE, row.findViewById<View>(R.id.request_text_view).visibility)
        assertEquals("all-day", row.findViewById<TextView>(R.id.time_text_view).text.toString())
    }

    @Test
    fun aRefusedSaveShowsWhyAndStoresNothing() {
        val calendar = openCalendar(CLIENT_EMAIL, "client-pass")
        val editor = openEditor(calendar, 21)
        // A type is chosen but no title is typed, so the save is refused with "title is required"
        // and the collection's size stays the same.
        chooseType(editor, "Appointment")
        val before = server.collection("calendar_events").size()
        editor.requireView().findViewById<View>(R.id.save_button).performClick()
        waitFor("the refusal") { latestDialogMessage() == "title is required" }
        assertEquals(before, server.collection("calendar_events").size())
    }

    @Test
    fun coachMovesAnEventToAnotherDay() {
        addEvent("Review", at(month.atDay(2)))
        val calendar = openCalendar(COACH_EMAIL, "coach-pass", forChris())
        waitFor("the event") { dots(calendar, month.atDay(2)) == 1 }
        cell(calendar, month.atDay(2)).performClick()
        eventRow(calendar, "Review").performClick()
        waitFor("the details") { (calendar.childFragmentManager.findFragmentByTag("CalendarEventView") as? CalendarEventViewDialogFragment)?.view != null }
        val sheet = calendar.childFragmentManager.findFragmentByTag("CalendarEventView") as CalendarEventViewDialogFragment
        sheet.requireView().findViewById<View>(R.id.option_button).performClick()
        // Options menu item id 1 is the edit entry, as the wait for the edit screen confirms.
        ShadowPopupMenu.getLatestPopupMenu().menu.performIdentifierAction(1, 0)
        var editor: EditCalendarEventFragment? = null
        waitFor("the event screen") { editor = currentFragment() as? EditCalendarEventFragment; editor?.view != null }
        assertEquals("Edit Event", text(editor!!, R.id.title_text_view))
        assertEquals("Review", editor!!.requireView().findViewById<EditText>(R.id.event_title_edit_text).text.toString())

        // java.time months are one-based but the date dialog takes zero-based months, so
        // monthValue - 1 selects the shown month. Start and end are both moved to day 26.
        editor!!.requireView().findViewById<View>(R.id.start_date_button).performClick()
        (ShadowDialog.getLatestDialog() as DatePickerDialog).apply { updateDate(month.year, month.monthValue - 1, 26) }.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        editor!!.requireView().findViewById<View>(R.id.end_date_button).performClick()
        (ShadowDialog.getLatestDialog() as DatePickerDialog).apply { updateDate(month.year, month.monthValue - 1, 26) }.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        editor!!.requireView().findViewById<View>(R.id.save_button).performClick()

        var back: CalendarMainFragment? = null
        // Day 26 gaining one dot while day 2 has none shows that the event moved rather than being
        // copied.
        waitFor("the event moved") { back = currentFragment() as? CalendarMainFragment; back?.view != null && dots(back!!, month.atDay(26)) == 1 }
        assertEquals(0, dots(back!!, month.atDay(2)))
        // Only the dates changed, so the start keeps its 09:00:00 time, now on day 26.
        assertEquals("${month.atDay(26)} 09:00:00", stored("Review")!!["event_start"].asString)
    }

    @Test
    fun thePickerAppendsPagesStopsAtNotFoundAndStartsOverOnANewSearch() {
        val calendar = openCalendar(COACH_EMAIL, "coach-pass", forChris())
        val editor = openEditor(calendar, 16)
        val plans = picker(editor, R.id.workout_button)
        assertEquals("Workout Plans", plans.requireView().findViewById<TextView>(R.id.title_text_view).text.toString())
        // The first page holds ten rows. One scroll to the bottom appends a second page, which
        // here adds one plan, for 11 rows.
        waitFor("page 1") { pickerRows(plans).size == 10 }

        val scroll = plans.requireView().findViewById<NestedScrollView>(R.id.scroll_view)
        // Scrolling to the top first makes the second scrollTo a real change, because scrolling to
        // the offset the view already holds reports no scroll. The target, the content's height
        // less the view's height, is the lowest offset.
        fun scrollToBottom() { scroll.scrollTo(0, 0); scroll.scrollTo(0, scroll.getChildAt(0).measuredHeight - scroll.measuredHeight) }
        scrollToBottom()
        waitFor("page 2 appended") { pickerRows(plans).size == 11 }
        assertEquals("Strength Block A", pickerRows(plans)[0])
        pickerRows(plans)
        scrollToBottom()
        // The second scroll to the bottom ends paging: loadMoreEnabled turns false and no rows are
        // added.
        waitFor("the end of the list") { !plans.loadMoreEnabled }
        assertEquals(11, pickerRows(plans).size)

        // A search with no matches empties the list instead of appending to it, and clearing the
        // search loads page 1 again, starting at "Strength Block A".
        plans.requireView().findViewById<EditText>(R.id.search_edit_text).setText("zzz")
        waitFor("no rows") { pickerRows(plans).isEmpty() }
        plans.requireView().findViewById<View>(R.id.clear_search_button).performClick()
        waitFor("page 1 again") { pickerRows(plans).size >= 10 && pickerRows(plans)[0] == "Strength Block A" }
    }
}
