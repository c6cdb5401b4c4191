/*
 * Checks where tapping an event in the calendar's day list leads. A logged workout opens its
 * logged-workout screen and a cardio entry with details opens its cardio screen, each given
 * arguments built from the stored event. A cardio entry without details opens nothing, and any
 * other entry opens the details dialog. Navigating away replaces the calendar, so reopen pops back
 * and waits for the calendar to be restored with the same day still listed before the next tap.
 */
package com.valterel.kahunas.calendar

import com.google.gson.JsonObject
import com.valterel.kahunas.R
import com.valterel.kahunas.supportingFiles.model.KIOLoggedCardio
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Test

class CalendarRoutingTest : CalendarTestCase() {

    /**
     * The wait needs the calendar's view, its events and the day's list with "Push day". Otherwise
     * the next eventRow call could run against an empty list.
     */
    private fun reopen(): CalendarMainFragment {
        navController().popBackStack()
        var calendar: CalendarMainFragment? = null
        waitFor("the calendar again") { calendar = currentFragment() as? CalendarMainFragment; calendar?.view != null && calendar!!.viewModel.filteredEvents.isNotEmpty() && listTexts(calendar!!).contains("Push day") }
        return calendar!!
    }

    @Test
    fun loggedWorkoutsAndCardioOpenTheirScreensOtherEntriesTheDetails() {
        val day = month.atDay(11)
        // log_uuid is the id the logged-workout screen receives, not the event's own uuid.
        addEvent("Push day", at(day, "07:00"), type = "Logged Workout") { addProperty("log_uuid", "10990000-0000-4000-8000-000000000001") }
        addEvent("Morning run", at(day, "08:00"), type = "Cardio") {
            add("cardio_details", JsonObject().apply { addProperty("uuid", "ca000000-0000-4000-8000-000000000001"); addProperty("cardio_type", "1") })
        }
        addEvent("Old cardio", at(day, "09:00"), type = "Cardio")
        var calendar = openCalendar(CLIENT_EMAIL, "client-pass")
        waitFor("the day") { calendar.viewModel.filteredEvents.containsKey(day.toString()) }
        cell(calendar, day).performClick()

        eventRow(calendar, "Push day").performClick()
        waitFor("the logged workout") { navController().currentDestination?.id == R.id.loggedWorkoutFragment }
        val workout = navController().currentBackStackEntry!!.arguments!!
        // The workout argument is JSON built from log_uuid and the event title.
        assertEquals("{\"uuid\":\"10990000-0000-4000-8000-000000000001\",\"name\":\"Push day\"}", workout.getString("workout"))
        // The user argument is the literal text "null".
        assertEquals("null", workout.getString("user"))

        calendar = reopen()
        eventRow(calendar, "Morning run").performClick()
        waitFor("the logged cardio") { navController().currentDestination?.id == R.id.viewLoggedCardioFragment }
        // The cardio screen gets a serialized KIOLoggedCardio whose uuid comes from cardio_details
        // and whose date is the event's start.
        val cardio = navController().currentBackStackEntry!!.arguments!!.getSerializable("item_cardio") as KIOLoggedCardio
        assertEquals("ca000000-0000-4000-8000-000000000001", cardio.uuid)
        assertEquals(at(day, "08:00"), cardio.date)

        calendar = reopen()
        eventRow(calendar, "Old cardio").performClick()
        waitFor("nothing to open") { true }
        // Without cardio_details the tap leaves navigation on the calendar.
        assertEquals(R.id.calendarMainFragment, navController().currentDestination?.id)

        // eventRow throws when the title is missing, so this checks the list is still shown after
        // the tap that did nothing.
        eventRow(calendar, "Push day")
        addEvent("Physio", at(day, "10:00"))
        // refreshAllData fetches again, so an event added after opening appears without reopening
        // the calendar.
        calendar.provider!!.refreshAllData()
        waitFor("the new entry") { listTexts(calendar).contains("Physio") }
        eventRow(calendar, "Physio").performClick()
        waitFor("the details") { calendar.childFragmentManager.findFragmentByTag("CalendarEventView") != null }
        assertNotNull(calendar.childFragmentManager.findFragmentByTag("CalendarEventView"))
    }
}
