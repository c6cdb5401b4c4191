/*
 * Drives the coach's create-client screen under Robolectric. It navigates there, advances the main
 * looper past the delayed list load, then fills rows of the form's RecyclerView by position and
 * submits. The helpers type, choose and radio each find one widget inside a row and act on it.
 * choose and radio idle afterwards, so the form's reaction has run before the next step. The first
 * test checks the user record the fake server stores; the second checks that a missing required
 * field is named in the alert.
 */
package com.valterel.kahunas.checkIn

import android.os.Looper
import android.widget.CheckBox
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.RadioButton
import android.widget.Spinner
import androidx.recyclerview.widget.RecyclerView
import com.valterel.kahunas.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import java.time.Duration

class CreateClientTest : ScreenTestCase() {
    private val form get() = view<RecyclerView>(R.id.recycler_view)

    /** As the coach home's create-client button opens it; the lists come half a second later. */
    private fun openCreateClient() {
        navigate(R.id.createClientFragment)
        // Runs the main looper past the half-second delay, so the delayed load of packages and
        // forms is posted before polling starts.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600))
        waitFor("the packages and forms") {
            val c = form.adapter?.itemCount ?: 0
            // Ready only when the form has rows and every spinner the tests pick from (rows 4, 8
            // and 9) offers more than one entry.
            c > 0 && listOf(4, 8, 9).all { (row(form, it).findViewById<Spinner>(R.id.spinner).adapter?.count ?: 0) > 1 }
        }
    }

    private fun type(position: Int, text: String) = row(form, position).findViewById<EditText>(R.id.input_text).setText(text)

    private fun choose(position: Int, title: String) {
        val spinner = row(form, position).findViewById<Spinner>(R.id.spinner)
        // first throws if no entry equals the title, so a renamed package or form fails here
        // instead of leaving another item selected.
        spinner.setSelection((0 until spinner.adapter.count).first { spinner.adapter.getItem(it) == title })
        idle()
    }

    private fun radio(position: Int, index: Int) {
        val options = row(form, position).findViewById<RecyclerView>(R.id.options_recycler_view)
        row(options, index).findViewById<RadioButton>(R.id.radio_button).performClick()
        idle()
    }

    @Test
    fun coachCreatesAClientWithAPackageAndForms() {
        signInAsCoach()
        openCreateClient()
        type(0, "Nina")
        type(1, "New")
        type(2, "nina@kahunas.example")
        choose(4, "Gold")
        radio(5, 0)
        choose(8, "Initial Questionnaire")
        choose(9, "Weekly Check In")
        (row(form, 10).findViewById<LinearLayout>(R.id.options_view).getChildAt(0) as CheckBox).isChecked = true
        click(R.id.submit_button)
        waitForDialog("Client was successfully created")
        pressOk()
        assertNotEquals(R.id.createClientFragment, currentDestination)
        // single fails if zero or several users have this email, so a duplicate create also fails
        // the test.
        val client = server.collection("users").map { it.asJsonObject }.single { it["email"].asString == "nina@kahunas.example" }
        assertEquals("pkg-gold", client["user_package"].asString)
        assertEquals("f0a10000-0000-4000-8000-000000000001", client["questionnaire_form_id"].asString)
        assertEquals("f0c10000-0000-4000-8000-000000000001", client["check_in_form_id"].asString)
        // Yes/No answers go as 1/0; untouched ones keep their "No".
        assertEquals("1", client["is_pay"].asString)
        assertEquals("0", client["allow_competition"].asString)
        assertEquals("Monday", client["check_in_day"].asString)
        assertEquals("c0ac0000-0000-4000-8000-000000000001", client["coach_uuid"].asString)
    }

    @Test
    fun aMissingRequiredFieldIsNamed() {
        signInAsCoach()
        openCreateClient()
        type(0, "Nina")
        click(R.id.submit_button)
        waitForDialog("\"Last Name\" is required")
    }
}
