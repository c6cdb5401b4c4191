/*
 * Checks what the cardio screens store and show in edge cases: the type code saved for steady
 * state, how blank or non-numeric numbers are written, which empty rows the view screen hides, and
 * how a refused delete is handled. The helpers navigate to either the log screen or the view
 * screen, passing an optional KIOLoggedCardio under the item_cardio key, and wait until the right
 * fragment has its view. The view test feeds the saved server JSON back through Gson, so what is
 * written and what is read are checked together.
 */
package com.valterel.kahunas.logWorkout

import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.core.os.bundleOf
import com.valterel.kahunas.PlanScreens
import com.valterel.kahunas.R
import com.valterel.kahunas.client.ClientActivity
import com.valterel.kahunas.logWorkout.logCardio.LogCardioFragment
import com.valterel.kahunas.logWorkout.logCardio.ViewLoggedCardioFragment
import com.valterel.kahunas.supportingFiles.Extensions
import com.valterel.kahunas.supportingFiles.model.KIOLoggedCardio
import org.junit.Assert.assertEquals
import org.junit.Test

/** The cardio screens' rules: the type codes, blank numbers, rows left out, and a failed delete. */
class CardioRulesTest : PlanScreens() {

    /**
     * The view of the screen currently shown; this fails if no fragment is shown or its view is
     * gone.
     */
    private fun screen(activity: ClientActivity): View = shown(activity)!!.requireView()

    private fun open(activity: ClientActivity, id: Int, cardio: KIOLoggedCardio? = null) {
        Extensions.navigateTo(nav(activity), id, cardio?.let { bundleOf("item_cardio" to it) })
        // Only these two destinations are expected, and any other id is treated as the view
        // screen.
        val type = if (id == R.id.logCardioFragment) LogCardioFragment::class.java else ViewLoggedCardioFragment::class.java
        waitFor("the screen") { type.isInstance(shown(activity)) && shown(activity)!!.view != null }
    }

    @Test
    fun aSteadySessionIsKeptAsTypeOneWithBlankNumbersAsZeroAndShownWithoutItsEmptyRows() {
        val activity = client()
        open(activity, R.id.logCardioFragment)
        assertEquals(View.VISIBLE, screen(activity).findViewById<View>(R.id.steady_view).visibility)
        assertEquals(View.GONE, screen(activity).findViewById<View>(R.id.log_cardio_date_view).visibility)
        screen(activity).findViewById<EditText>(R.id.name_input_text).setText("Walk")
        // "forty" is not a number, so it exercises the same path as a blank field.
        screen(activity).findViewById<EditText>(R.id.liss_minutes_input_text).setText("forty")
        screen(activity).findViewById<View>(R.id.submit_button).performClick()
        waitFor("the log") { latestDialogMessage() == "Cardio saved successfully" }
        val saved = server.collection("cardio_logs").last().asJsonObject
        assertEquals("1", saved["cardio_type"].asString)
        // The blank and non-numeric minutes and heart rate are stored as "0", while the blank kcal
        // burn is stored as an empty string.
        assertEquals("0", saved["steady_time_minutes"].asString)
        assertEquals("0", saved["steady_heart_rate"].asString)
        assertEquals("", saved["steady_kcal_burn"].asString)

        open(activity, R.id.viewLoggedCardioFragment, com.google.gson.Gson().fromJson(saved, KIOLoggedCardio::class.java))
        assertEquals("Steady State", screen(activity).findViewById<TextView>(R.id.type_text_view).text.toString())
        // The view screen hides heart rate, calories and notes when they are zero or empty.
        assertEquals(View.GONE, screen(activity).findViewById<View>(R.id.liss_heart_rate_view).visibility)
        assertEquals(View.GONE, screen(activity).findViewById<View>(R.id.calories_view).visibility)
        assertEquals(View.GONE, screen(activity).findViewById<View>(R.id.notes_view).visibility)
    }

    @Test
    fun aDeleteTheServerRefusesLeavesTheScreenWithItsMessage() {
        val activity = client()
        // The server has no log with this uuid, so it answers the delete with a not-found message.
        open(activity, R.id.viewLoggedCardioFragment, KIOLoggedCardio(uuid = "gone", cardio_type = "1", cardio_label = "Swim"))
        screen(activity).findViewById<View>(R.id.dot_menu).performClick()
        val popup = org.robolectric.shadows.ShadowPopupMenu.getLatestPopupMenu()
        // Picks the menu item with id 2, the one that leads to the delete question checked next.
        org.robolectric.Shadows.shadowOf(popup).onMenuItemClickListener.onMenuItemClick(popup.menu.findItem(2))
        waitFor("the question") { latestDialogMessage() == "Delete cardio log?" }
        (org.robolectric.shadows.ShadowAlertDialog.getLatestDialog() as android.app.AlertDialog).getButton(android.app.AlertDialog.BUTTON_POSITIVE).performClick()
        waitFor("the refusal") { latestDialogMessage() == "Cardio log not found" }
        // After the refusal the view screen stays up and its progress bar is hidden again, so the
        // user is not left waiting.
        assertEquals(true, shown(activity) is ViewLoggedCardioFragment)
        assertEquals(View.GONE, screen(activity).findViewById<View>(R.id.progress_bar).visibility)
    }
}
