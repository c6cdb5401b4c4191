/*
 * Tests the client's goal screens: the view screen, opened with the user as JSON, and the edit
 * screen its create and edit buttons open. Form rows are filled by position, and the date is set
 * through the DatePickerDialog that row 1 opens. The shown goal and the fake server's goals
 * collection are then checked through create, edit and delete. A submit with the date missing is
 * refused.
 */
package com.valterel.kahunas.checkIn

import android.app.DatePickerDialog
import android.content.DialogInterface
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.core.os.bundleOf
import androidx.recyclerview.widget.RecyclerView
import com.google.gson.Gson
import com.valterel.kahunas.R
import org.junit.Assert.assertEquals
import org.junit.Test
import org.robolectric.shadows.ShadowDialog

class GoalTest : ScreenTestCase() {
    /** As the client home's goal section opens it. */
    private fun openGoal() = navigate(R.id.goalViewFragment, bundleOf("user" to Gson().toJson(dataManager.currentUser)))

    private val form get() = view<RecyclerView>(R.id.form_recycler_view)

    private fun input(position: Int) = row(form, position).findViewById<EditText>(R.id.input_text)

    private fun goals() = server.collection("goals").map { it.asJsonObject }

    @Test
    fun clientCreatesEditsAndDeletesTheirGoal() {
        signInAsClient()
        openGoal()
        // The create button only becomes visible after the goal is looked up, so the test waits
        // for it.
        waitFor("the create button") { view<View>(R.id.create_goal_button).visibility == View.VISIBLE }
        click(R.id.create_goal_button)
        assertEquals(R.id.goalEditFragment, currentDestination)
        input(0).setText("Spring show")
        input(1).performClick()
        (ShadowDialog.getLatestDialog() as DatePickerDialog).apply {
            // DatePickerDialog months are zero-based, so month 2 is March; it is shown as dd MMM,
            // yyyy and stored as an ISO date.
            updateDate(2027, 2, 5)
            getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        }
        input(2).setText("Stage ready")
        click(R.id.submit_button)
        waitForDialog("Goal saved")
        pressOk()
        assertEquals(R.id.goalViewFragment, currentDestination)
        waitFor("the goal") { view<TextView>(R.id.goal_title_text_view).text.toString() == "Spring show" }
        assertEquals("05 Mar, 2027", view<TextView>(R.id.date_text_view).text.toString())
        assertEquals("2027-03-05", goals().single()["date"].asString)

        // Edit: the form opens with the goal's answers.
        click(R.id.edit_button)
        // Edit opens the form with the saved date already in row 1.
        assertEquals("05 Mar, 2027", input(1).text.toString())
        input(0).setText("Spring classic")
        click(R.id.submit_button)
        waitForDialog("Goal saved")
        pressOk()
        waitFor("the new name") { view<TextView>(R.id.goal_title_text_view).text.toString() == "Spring classic" }
        // Editing updates the one goal instead of adding a second.
        assertEquals(1, goals().size)

        click(R.id.delete_button)
        waitForDialog("Delete this goal?")
        pressOk()
        waitFor("the create button again") { view<View>(R.id.create_goal_button).visibility == View.VISIBLE }
        assertEquals(0, goals().size)
    }

    @Test
    fun everyGoalFieldIsRequired() {
        signInAsClient()
        openGoal()
        waitFor("the create button") { view<View>(R.id.create_goal_button).visibility == View.VISIBLE }
        click(R.id.create_goal_button)
        input(0).setText("Spring show")
        click(R.id.submit_button)
        // Row 1 was left empty, so its label is the one named.
        waitForDialog("\"Competition date\" is required")
        // Nothing is stored when the submit is refused.
        assertEquals(0, goals().size)
    }
}
