/*
 * Tests the client's daily check-in screen, opened without arguments; the screen is ready once its
 * list shows four rows. Answers are typed or clicked straight into list rows, and the day is set
 * through the DatePickerDialog that the date field opens. After the submit or later button is
 * pressed, each test checks the alert and the navigation destination. It also checks either the
 * fake server's daily_checkins collection or the reminder alarm scheduled in AlarmManager.
 */
package com.valterel.kahunas.checkIn

import android.app.AlarmManager
import android.app.DatePickerDialog
import android.content.Context
import android.content.DialogInterface
import android.widget.EditText
import android.widget.RadioButton
import androidx.recyclerview.widget.RecyclerView
import com.valterel.kahunas.R
import org.joda.time.LocalDate
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

class DailyCheckInTest : ScreenTestCase() {
    private val list get() = view<RecyclerView>(R.id.recycler_view)

    /** As the home's daily button opens it (no arguments). */
    private fun openDaily() {
        navigate(R.id.fillDailyCheckInFragment)
        waitFor("the form") { (list.adapter?.itemCount ?: 0) == 4 }
    }

    @Test
    fun clientAnswersTheDailyHabitsForAPickedDayAndSends() {
        signInAsClient()
        openDaily()
        // Row 0 holds a nested options list; clicking its first radio button gives the answer
        // later stored as Yes under water.
        row(list, 0).findViewById<RecyclerView>(R.id.options_recycler_view).let { row(it, 0) }.findViewById<RadioButton>(R.id.radio_button).performClick()
        row(list, 1).findViewById<EditText>(R.id.input_text).setText("79.9")
        val day = LocalDate.now().minusDays(2)
        click(R.id.date_input_text)
        (ShadowDialog.getLatestDialog() as DatePickerDialog).apply {
            // Joda months run 1 to 12 and DatePickerDialog months 0 to 11, hence the minus one; a
            // day in March is passed as month 2.
            updateDate(day.year, day.monthOfYear - 1, day.dayOfMonth)
            getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        }
        idle()
        // The field shows the day as d MMM, yyyy, while the stored record is matched below on the
        // ISO form from toString().
        assertEquals(day.toString("d MMM, yyyy"), view<EditText>(R.id.date_input_text).text.toString())
        click(R.id.submit_button)
        waitForDialog("Sent successfully")
        pressOk()
        // The alert's Ok closes the screen.
        assertNotEquals(R.id.fillDailyCheckInFragment, currentDestination)
        val sent = server.collection("daily_checkins").map { it.asJsonObject }.single { it["date"].asString == day.toString() }
        assertEquals("Yes", sent["answers"].asJsonObject["water"].asString)
        assertEquals("79.9", sent["answers"].asJsonObject["weight"].asString)
    }

    @Test
    fun aRequiredHabitIsAskedForBeforeSending() {
        signInAsClient()
        openDaily()
        row(list, 1).findViewById<EditText>(R.id.input_text).setText("79.9")
        click(R.id.submit_button)
        waitForDialog("\"Drank 3L of water?\" is required")
        // The collection still holds its three records, so the refused submit sent nothing.
        assertEquals(3, server.collection("daily_checkins").size())
    }

    @Test
    fun remindMeLaterSchedulesTheReminderInTwoHoursAndCloses() {
        signInAsClient()
        openDaily()
        val before = System.currentTimeMillis()
        click(R.id.later_button)
        waitForDialog("Ok, we will remind you in 2 hours")
        pressOk()
        assertNotEquals(R.id.fillDailyCheckInFragment, currentDestination)
        // single fails unless exactly one alarm was scheduled.
        val alarm = shadowOf(context.getSystemService(Context.ALARM_SERVICE) as AlarmManager).scheduledAlarms.single()
        // Two hours is 7,200,000 ms; a minute of slack either side, measured from before the
        // click, covers the time the click and dialog take.
        assertTrue(alarm.triggerAtTime - before in (2 * 3600_000L - 60_000)..(2 * 3600_000L + 60_000))
    }
}
