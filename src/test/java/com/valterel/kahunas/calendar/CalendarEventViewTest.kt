/*
 * Tests the event details sheet opened from a day's row: the fields it shows, how it colours
 * events, and what its options menu does. Events are placed on the fake server before the calendar
 * opens. openDetails then selects the day, taps the row and returns the sheet, which it finds by
 * its tag. The option tests pick menu items by id, 1 for edit and 2 for delete, and check the
 * navigation or server state that follows.
 */
package com.valterel.kahunas.calendar

import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.View
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.navigation.fragment.NavHostFragment
import com.google.gson.Gson
import com.valterel.kahunas.R
import com.valterel.kahunas.supportingFiles.model.KIOUser
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowPopupMenu

class CalendarEventViewTest : CalendarTestCase() {

    private fun forChris() = Bundle().apply { putString("user", Gson().toJson(KIOUser(uuid = CLIENT_UUID, name = "Chris Client"))) }

    /** Taps the day, then the event's row, and gives the details sheet. */
    private fun openDetails(calendar: CalendarMainFragment, day: Int, title: String): CalendarEventViewDialogFragment {
        // filteredEvents is keyed by the date's string form, so waiting for that key makes sure
        // the event has loaded before its row is looked up.
        waitFor("the event") { calendar.viewModel.filteredEvents.containsKey(month.atDay(day).toString()) }
        if (calendar.viewModel.selectedDate != month.atDay(day)) cell(calendar, month.atDay(day)).performClick()
        eventRow(calendar, title).performClick()
        var sheet: CalendarEventViewDialogFragment? = null
        // The sheet sits in the calendar's child fragment manager under the tag CalendarEventView.
        // sheet is set inside the condition, so after the wait it is the sheet whose view was
        // seen.
        waitFor("the details") { sheet = calendar.childFragmentManager.findFragmentByTag("CalendarEventView") as? CalendarEventViewDialogFragment; sheet?.view != null }
        return sheet!!
    }

    private fun text(sheet: CalendarEventViewDialogFragment, id: Int) = sheet.requireView().findViewById<TextView>(id).text.toString()

    @Test
    fun coachSeesTheEventsDetailsAndItsLinks() {
        // The extra properties go into the stored event's JSON, and each one is expected in its
        // own field on the sheet.
        addEvent("Form review", at(month.atDay(14)), at(month.atDay(14), "10:30"), color = "#8E44AD") {
            addProperty("description", "Bring photos\nand notes")
            addProperty("location", "Studio 2")
            addProperty("workout_title", "Strength Block A")
            addProperty("workout_uuid", "40000000-0000-4000-8000-000000000001")
            addProperty("client_name", "Chris Client")
        }
        val calendar = openCalendar(COACH_EMAIL, "coach-pass", forChris())
        // Set before the details are opened, so the sheet's times use the HH:mm pattern and read
        // 09:00 - 10:30.
        CalendarMainViewModel.currentTimeFormat = "HH:mm"
        val sheet = openDetails(calendar, 14, "Form review")

        assertEquals(Color.parseColor("#8E44AD"), (sheet.requireView().findViewById<View>(R.id.color_view).background as ColorDrawable).color)
        assertEquals("Form review", text(sheet, R.id.title_text_view))
        // No type was passed to addEvent, and the sheet shows "Appointment".
        assertEquals("Appointment", text(sheet, R.id.type_text_view))
        assertEquals("Bring photos\nand notes", text(sheet, R.id.description_text_view))
        // The time text is the full weekday, day, month name and year, then a line break, then
        // start and end. The 09:00 start is what at() gives when no time is passed.
        assertEquals(org.joda.time.LocalDate.parse(month.atDay(14).toString()).toString("EEEE, d MMMM yyyy") + "\n09:00 - 10:30", text(sheet, R.id.time_text_view))
        assertEquals("Studio 2", text(sheet, R.id.location_text_view))
        assertEquals("Chris Client", text(sheet, R.id.client_text_view))
        assertEquals(View.GONE, sheet.requireView().findViewById<View>(R.id.request_view).visibility)

        // Tapping the workout opens the plan screen. Its plan argument is JSON built from
        // workout_uuid and workout_title, with progressVisibility false.
        sheet.requireView().findViewById<View>(R.id.workout_view).performClick()
        waitFor("the plan") { navController().currentDestination?.id == R.id.viewPlanContainerFragment }
        val args = navController().currentBackStackEntry!!.arguments!!
        assertEquals("{\"uuid\":\"40000000-0000-4000-8000-000000000001\",\"plan_name\":\"Strength Block A\",\"progressVisibility\":false}", args.getString("plan"))
    }

    @Test
    fun aMissingOrBadColourIsDrawnGrey() {
        // A null colour and an unparseable colour are both expected to be drawn as Color.LTGRAY.
        addEvent("No colour", at(month.atDay(3)), color = null)
        addEvent("Bad colour", at(month.atDay(3), "11:00"), color = "blue-ish")
        val calendar = openCalendar(CLIENT_EMAIL, "client-pass")
        // Two events on day 3 give one dot, so dots are not counted one per event.
        waitFor("the dot") { calendar.viewModel.filteredEvents.containsKey(month.atDay(3).toString()) && dots(calendar, month.atDay(3)) == 1 }
        val sheet = openDetails(calendar, 3, "Bad colour")
        assertEquals(Color.LTGRAY, (sheet.requireView().findViewById<View>(R.id.color_view).background as ColorDrawable).color)
    }

    @Test
    fun deleteAsksFirstThenTheEventLeavesTheCalendar() {
        val event = addEvent("Cancelled call", at(month.atDay(8)))
        val calendar = openCalendar(COACH_EMAIL, "coach-pass", forChris())
        val sheet = openDetails(calendar, 8, "Cancelled call")
        sheet.requireView().findViewById<View>(R.id.option_button).performClick()
        // Menu item id 2 is delete, which asks first. The event is still stored while the question
        // shows.
        ShadowPopupMenu.getLatestPopupMenu().menu.performIdentifierAction(2, 0)
        waitFor("the question") { latestDialogMessage() == "Are you sure you want to delete this event?" }
        assertTrue(server.collection("calendar_events").contains(event))
        (ShadowAlertDialog.getLatestDialog() as android.app.AlertDialog).getButton(AlertDialog.BUTTON_POSITIVE).performClick()

        // After the positive button is pressed, the event leaves the server and the day's dot
        // count drops to zero.
        waitFor("the calendar without it") { !server.collection("calendar_events").contains(event) && dots(calendar, month.atDay(8)) == 0 }
        assertNull(calendar.childFragmentManager.findFragmentByTag("CalendarEventView"))
        // Day 8 stays selected, and with its only event gone its list is empty.
        assertEquals(listOf<String>(), listTexts(calendar))
    }

    @Test
    fun editOpensTheEditScreenWithTheEvent() {
        addEvent("Check-in call", at(month.atDay(9)))
        val calendar = openCalendar(COACH_EMAIL, "coach-pass", forChris())
        val sheet = openDetails(calendar, 9, "Check-in call")
        sheet.requireView().findViewById<View>(R.id.option_button).performClick()
        // Item id 1 navigates to the edit screen with the event's JSON in the event argument and
        // removes the sheet.
        ShadowPopupMenu.getLatestPopupMenu().menu.performIdentifierAction(1, 0)
        waitFor("the edit screen") { navController().currentDestination?.id == R.id.editCalendarEventFragment }
        assertTrue(navController().currentBackStackEntry!!.arguments!!.getString("event")!!.contains("\"title\":\"Check-in call\""))
        assertFalse(sheet.isAdded)
    }

    @Test
    fun clientSeesRequestedAndEditsOnlyConfirmedMenstrualEntries() {
        // confirm "0" marks a request. The other two events keep addEvent's defaults apart from
        // the type.
        addEvent("Asked for", at(month.atDay(5)), confirm = "0")
        addEvent("Cycle", at(month.atDay(6)), type = "Menstrual Cycle")
        addEvent("Session", at(month.atDay(7)))
        val calendar = openCalendar(CLIENT_EMAIL, "client-pass")
        waitFor("the events") { calendar.viewModel.filteredEvents.size >= 3 }

        val asked = openDetails(calendar, 5, "Asked for")
        assertEquals(View.VISIBLE, asked.requireView().findViewById<View>(R.id.request_text_view).visibility)
        assertEquals(View.GONE, asked.requireView().findViewById<View>(R.id.client_view).visibility)
        // Each sheet is dismissed before the next one is opened, because openDetails finds the
        // sheet only by its tag.
        asked.dismiss()
        val cycle = openDetails(calendar, 6, "Cycle")
        // For a client, the options button shows on a confirmed Menstrual Cycle entry but not on
        // an ordinary session.
        assertEquals(View.VISIBLE, cycle.requireView().findViewById<View>(R.id.option_button).visibility)
        assertEquals(View.GONE, cycle.requireView().findViewById<View>(R.id.request_text_view).visibility)
        cycle.dismiss()
        val session = openDetails(calendar, 7, "Session")
        assertEquals(View.GONE, session.requireView().findViewById<View>(R.id.option_button).visibility)
    }
}
