/*
 * Drives the coach's app under Robolectric to check a client's dashboard: a coach signs in, picks
 * a client from the home list, and the tests read back the dashboard's header texts and section
 * rows. dashboard() lands on the coach activity, waits until two client rows are listed, clicks
 * the named one and waits for the dashboard destination, and every test starts from there.
 * openSection() clicks a section row by title and waits for the expected destination. The tests
 * then read the arguments that destination received through the pair returned by shown(), whose
 * first is a destination id and whose second is the argument Bundle.
 */
package com.valterel.kahunas.coach.home

import android.os.Looper
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.valterel.kahunas.AppTestCase
import com.valterel.kahunas.R
import com.valterel.kahunas.coach.CoachActivity
import com.valterel.kahunas.coach.clientView.dashboard.ViewClientFragment
import com.valterel.kahunas.back
import com.valterel.kahunas.land
import com.valterel.kahunas.rowTitles
import com.valterel.kahunas.rowWithTitle
import com.valterel.kahunas.shown
import com.valterel.kahunas.shownTexts
import com.valterel.kahunas.uiUtils.Section
import com.google.gson.JsonParser
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

@Config(qualifiers = "w400dp-h2000dp")
class ViewClientTest : AppTestCase() {

    private fun dashboard(name: String): CoachActivity {
        val home = land(CoachActivity::class.java, COACH_EMAIL, "coach-pass")
        // The wait ends only when exactly two client rows are listed, so the click never runs
        // against a list that is still loading.
        waitFor("the clients") { rows(home, R.id.clients_recycler, R.id.user_name_text_view).size == 2 }
        rowWithTitle(home.findViewById(R.id.clients_recycler), R.id.user_name_text_view, name).performClick()
        waitFor("the dashboard") { shown(home).first == R.id.viewClientFragment }
        return home
    }

    private fun rows(activity: CoachActivity, recycler: Int, title: Int): List<String> {
        // Idling the main looper first runs posted work such as adapter updates, so the titles
        // reflect the latest data.
        shadowOf(Looper.getMainLooper()).idle()
        return rowTitles(activity.findViewById(recycler), title)
    }

    private fun sections(activity: CoachActivity) = rows(activity, R.id.sections_recycler, R.id.title_text_view)

    private fun text(activity: CoachActivity, id: Int) = activity.findViewById<TextView>(id).text.toString()

    /**
     * The destination receives the client as a JSON string under "user"; its uuid field is pulled
     * out so tests can check which client a screen was opened for.
     */
    private fun userArg(activity: CoachActivity) =
        JsonParser.parseString(shown(activity).second?.getString("user")).asJsonObject["uuid"].asString

    private fun openSection(activity: CoachActivity, title: String, destination: Int) {
        rowWithTitle(activity.findViewById<RecyclerView>(R.id.sections_recycler), R.id.title_text_view, title).performClick()
        waitFor(title) { shown(activity).first == destination }
    }

    @Test
    fun coachSeesTheClientsDashboard() {
        val home = dashboard("Chris Client")
        waitFor("the package") { text(home, R.id.package_text_view) == "Premium" }
        assertEquals("Monday", text(home, R.id.check_in_day_text_view))
        assertEquals("12", text(home, R.id.total_weeks_text_view))
        assertEquals("Chris Client", text(home, R.id.user_name_text_view))
        assertEquals(View.GONE, home.findViewById<View>(R.id.view_button).visibility)
        // Twelve sections for this client; aClientWithoutPlans expects only seven for the other
        // client, so the list differs per client.
        assertEquals(listOf("Daily Check Ins", "Check Ins", "Initial Q&A", "Diet Plans", "Workout Plans", "Cardio",
            "Supplement Plans", "Notes", "Goal", "Vault", "Calendar", "Video Library"), sections(home))
    }

    @Test
    fun sectionsOpenTheirScreensForTheClient() {
        val home = dashboard("Chris Client")
        // Waiting for all twelve rows before clicking keeps openSection from missing a row that
        // has not been bound yet.
        waitFor("the sections") { sections(home).size == 12 }
        openSection(home, "Calendar", R.id.calendarMainFragment)
        assertEquals(CLIENT_UUID, userArg(home))
        // Each back() returns to the dashboard so the next section row can be clicked.
        back(home)
        openSection(home, "Diet Plans", R.id.viewPlanContainerFragment)
        // Diet plans open the shared plan container, which is told the section by a serialized
        // Section and the plan by a JSON string whose planId is checked next.
        assertEquals(Section.DietPlans, shown(home).second?.getSerializable("plansSection"))
        assertEquals("d1e70000-0000-4000-8000-000000000001",
            JsonParser.parseString(shown(home).second?.getString("plan")).asJsonObject["planId"].asString)
        back(home)
        openSection(home, "Check Ins", R.id.clientCheckInsFragment)
        assertEquals(CLIENT_UUID, userArg(home))
        back(home)
        openSection(home, "Initial Q&A", R.id.viewCheckInContainerFragment)
        // Initial Q&A reuses the check-in container and is flagged by the isQnA boolean argument.
        assertTrue(shown(home).second!!.getBoolean("isQnA"))
        back(home)
        openSection(home, "Notes", R.id.textViewFragment)
        // Notes open a plain text screen that shows the client's note.
        assertEquals("Drink more water.", text(home, R.id.content_text_view))
    }

    @Test
    fun initialQnAShowsTheAnswersTheClientSent() {
        val home = dashboard("Sam Second")
        waitFor("the sections") { sections(home).contains("Initial Q&A") }
        openSection(home, "Initial Q&A", R.id.viewCheckInContainerFragment)
        waitFor("the answers") { shownTexts(home).contains("Run a 10k") }
    }

    @Test
    fun aClientWithoutPlans() {
        val home = dashboard("Sam Second")
        waitFor("the package") { text(home, R.id.package_text_view) == "Basic" }
        assertEquals(listOf("Daily Check Ins", "Check Ins", "Initial Q&A", "Cardio", "Notes", "Vault", "Calendar"), sections(home))
        // The dashboard fragment is found among the nav host's child fragments so
        // navigateToSection can be called directly, which reaches sections that have no row for
        // this client.
        val fragment = home.supportFragmentManager.findFragmentById(R.id.nav_host_fragment)!!
            .childFragmentManager.fragments.first { it is ViewClientFragment } as ViewClientFragment
        fragment.navigateToSection(Section.DietPlans)
        // Without a diet plan, the fragment shows an alert instead of navigating.
        waitFor("the alert") { latestDialogMessage() == "No Plan added" }
        fragment.navigateToSection(Section.WorkoutPlans)
        // Workout plans still navigate without a plan and go to this client's logbook; the
        // client's uuid is checked next.
        waitFor("the logbook") { shown(home).first == R.id.workoutLogbookFragment }
        assertEquals("c1100000-0000-4000-8000-000000000002", userArg(home))
    }
}
