/*
 * A Robolectric test that the client's logged workout and cardio session appear as entries of
 * today's calendar day, and that each opens its own log screen. It dates the first stored workout
 * log and cardio log today on the server and signs in through the calendar. It then opens the
 * workout and checks its total time, goes back and opens the cardio log.
 */
package com.valterel.kahunas.workout.logbook

import android.widget.TextView
import com.valterel.kahunas.R
import com.valterel.kahunas.calendar.CalendarMainFragment
import com.valterel.kahunas.calendar.CalendarTestCase
import com.valterel.kahunas.logWorkout.logCardio.ViewLoggedCardioFragment
import org.junit.Assert.assertEquals
import org.junit.Test

/** The client's logs are entries of the calendar's day, each opening its log. */
class LogbookCalendarTest : CalendarTestCase() {

    @Test
    fun theDaysLoggedWorkoutAndCardioOpenFromTheCalendar() {
        // Dating the first stored logs today at fixed times puts both on today's calendar day.
        server.collection("workout_logs")[0].asJsonObject.addProperty("created_date", at(today, "07:00"))
        server.collection("cardio_logs")[0].asJsonObject.addProperty("date", at(today, "08:00"))
        var calendar = openCalendar(CLIENT_EMAIL, "client-pass")
        waitFor("the day's logs") { listTexts(calendar).containsAll(listOf("Upper", "Morning Run")) }

        eventRow(calendar, "Upper").performClick()
        waitFor("the logged workout") { (currentFragment() as? LoggedWorkoutFragment)?.workout != null }
        // The opened log shows its total time as 55min.
        assertEquals("55min", currentFragment()!!.requireView().findViewById<TextView>(R.id.total_time_text).text.toString())

        navController().popBackStack()
        // Popping back may bring a new calendar fragment, so the reference is re-read on each poll
        // and the old one is kept until a new one appears.
        waitFor("the calendar again") { calendar = currentFragment() as? CalendarMainFragment ?: calendar; currentFragment() is CalendarMainFragment && listTexts(calendar).contains("Morning Run") }
        eventRow(calendar, "Morning Run").performClick()
        waitFor("the cardio log") { currentFragment() is ViewLoggedCardioFragment }
        assertEquals("Steady State", currentFragment()!!.requireView().findViewById<TextView>(R.id.type_text_view).text.toString())
        assertEquals("135", currentFragment()!!.requireView().findViewById<TextView>(R.id.liss_heart_rate_text).text.toString())
    }
}
