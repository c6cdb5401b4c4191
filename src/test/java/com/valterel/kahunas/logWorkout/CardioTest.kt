/*
 * Follows a cardio session from the Cardio page through saving, viewing, editing and deleting, all
 * against the fake server's cardio_logs collection. The view helper always opens the last stored
 * log, parsed with Gson and passed under item_cardio, and the menu helper picks a dot-menu item by
 * title and then runs the main looper so that its work completes. Two tests hold the server's lock
 * while the user leaves, so the request is answered only after the screen is gone, and then check
 * that the save or delete still happened. The delete counts assume the store starts with two logs.
 */
package com.valterel.kahunas.logWorkout

import android.os.Looper
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.core.os.bundleOf
import com.google.gson.Gson
import com.valterel.kahunas.PlanScreens
import com.valterel.kahunas.R
import com.valterel.kahunas.client.ClientActivity
import com.valterel.kahunas.logWorkout.logCardio.LogCardioFragment
import com.valterel.kahunas.logWorkout.logCardio.ViewLoggedCardioFragment
import com.valterel.kahunas.supportingFiles.Extensions
import com.valterel.kahunas.supportingFiles.model.KIOLoggedCardio
import com.valterel.kahunas.uiUtils.Section
import com.valterel.kahunas.uiUtils.TextViewFragment
import com.valterel.kahunas.uiUtils.segmentedbutton.SegmentedButton
import org.junit.Assert.assertEquals
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowPopupMenu
import org.robolectric.shadows.ShadowAlertDialog
import android.app.AlertDialog

/** Job 8: a cardio session logged, viewed, edited and deleted. */
class CardioTest : PlanScreens() {

    /**
     * Looks inside the shown fragment's view rather than the activity, so a screen still
     * underneath cannot answer.
     */
    private fun field(activity: ClientActivity, id: Int): EditText = shown(activity)!!.requireView().findViewById(id)

    private fun text(activity: ClientActivity, id: Int) =
        shown(activity)!!.requireView().findViewById<TextView>(id).text.toString()

    /** The logged cardio as the calendar hands it to the view screen. */
    private fun view(activity: ClientActivity) {
        // Reads the newest stored log each time, so after an edit it shows the edited version.
        val log = Gson().fromJson(server.collection("cardio_logs").last(), KIOLoggedCardio::class.java)
        Extensions.navigateTo(nav(activity), R.id.viewLoggedCardioFragment, bundleOf("item_cardio" to log))
        waitFor("the logged cardio") { shown(activity) is ViewLoggedCardioFragment && shown(activity)!!.view != null }
    }

    private fun menu(activity: ClientActivity, title: String) {
        shown(activity)!!.requireView().findViewById<View>(R.id.dot_menu).performClick()
        val popup = ShadowPopupMenu.getLatestPopupMenu()
        shadowOf(popup).onMenuItemClickListener.onMenuItemClick((0 until popup.menu.size()).map { popup.menu.getItem(it) }.first { it.title == title })
        // Runs what the menu click posted, so the dialog or navigation it starts exists by the
        // time the caller checks it.
        shadowOf(Looper.getMainLooper()).idle()
    }

    /** The client's Cardio page, then its Log Cardio button. */
    private fun openLogCardio(): ClientActivity {
        val activity = client()
        Extensions.navigateTo(nav(activity), R.id.textViewFragment, bundleOf("title" to "Cardio", "type" to Section.Cardio))
        waitFor("the cardio page") { shown(activity) is TextViewFragment }
        activity.findViewById<View>(R.id.log_cardio_button).performClick()
        waitFor("the log cardio screen") { shown(activity) is LogCardioFragment }
        return activity
    }

    @Test
    fun aHiitSessionIsLoggedViewedEditedAndDeleted() {
        val activity = openLogCardio()

        // Submitting with no name shows a prompt that quotes the name field's label, and nothing
        // is saved.
        shown(activity)!!.requireView().findViewById<View>(R.id.submit_button).performClick()
        assertEquals("Please enter \"What cardio did you do?\"", latestDialogMessage())

        // The second segment selects HIIT and shows the interval fields.
        shown(activity)!!.requireView().findViewById<SegmentedButton>(R.id.type_segment_control).getChildAt(1).performClick()
        assertEquals(View.VISIBLE, shown(activity)!!.requireView().findViewById<View>(R.id.hiit_view).visibility)
        field(activity, R.id.name_input_text).setText("Bike sprints")
        field(activity, R.id.hiit_rounds_input_text).setText("4")
        field(activity, R.id.hiit_rest_sec_input_text).setText("30")
        field(activity, R.id.hiit_active_minutes_input_text).setText("1")
        field(activity, R.id.hiit_active_sec_input_text).setText("15")
        field(activity, R.id.calories_input_text).setText("300")
        shown(activity)!!.requireView().findViewById<View>(R.id.submit_button).performClick()
        waitFor("the saved alert") { latestDialogMessage() == "Cardio saved successfully" }
        val saved = server.collection("cardio_logs").last().asJsonObject
        val date = saved["date"].asString
        assertEquals("2", saved["cardio_type"].asString)
        assertEquals("300", saved["interval_kcal_burn"].asString)

        // a HIIT log reads back as HIIT, its total the rounds of rest and work
        view(activity)
        assertEquals("Bike sprints", text(activity, R.id.title_text_view))
        assertEquals("Interval Training", text(activity, R.id.type_text_view))
        // 4 rounds × (30 s rest + 75 s work) = 420 s = 7 minutes; the seconds label is hidden
        // because nothing is left over.
        assertEquals("7", text(activity, R.id.hiit_total_time_min_text))
        assertEquals(View.GONE, shown(activity)!!.requireView().findViewById<View>(R.id.hiit_total_time_sec_text).visibility)

        menu(activity, "Edit")
        waitFor("the edit screen") { shown(activity) is LogCardioFragment && shown(activity)!!.view != null }
        val types = shown(activity)!!.requireView().findViewById<SegmentedButton>(R.id.type_segment_control)
        // When editing, the type control offers only the log's own type, so a HIIT log cannot be
        // switched to another type.
        assertEquals(1, types.childCount)
        assertEquals("HIIT", (types.getChildAt(0) as TextView).text.toString())
        assertEquals("Bike sprints", field(activity, R.id.name_input_text).text.toString())
        field(activity, R.id.name_input_text).setText("Rower sprints")
        shown(activity)!!.requireView().findViewById<View>(R.id.submit_button).performClick()
        waitFor("the edit kept") { shown(activity)!!.requireView().findViewById<View>(R.id.progress_view).visibility == View.GONE }
        assertEquals("Rower sprints", server.collection("cardio_logs").last().asJsonObject["cardio_label"].asString)
        assertEquals("2", server.collection("cardio_logs").last().asJsonObject["cardio_type"].asString)
        // The edit keeps the type and the original date and changes only the label.
        assertEquals(date, server.collection("cardio_logs").last().asJsonObject["date"].asString)

        view(activity)
        menu(activity, "Delete")
        assertEquals("Delete cardio log?", latestDialogMessage())
        (org.robolectric.shadows.ShadowAlertDialog.getLatestDialog() as android.app.AlertDialog).getButton(android.app.AlertDialog.BUTTON_POSITIVE).performClick()
        // The save added one log, so deleting it brings the store back to two.
        waitFor("the log deleted") { server.collection("cardio_logs").size() == 2 }
        waitFor("the screen left") { shown(activity) !is ViewLoggedCardioFragment }
    }

    @Test
    fun leavingBeforeTheSaveAnswersKeepsTheCardioSaved() {
        val activity = openLogCardio()
        field(activity, R.id.name_input_text).setText("Walk")
        // Holding the server's lock delays its answer, so the back press and looper run happen
        // before the save reply arrives.
        synchronized(server) { // the save answers only once the user has left
            shown(activity)!!.requireView().findViewById<View>(R.id.submit_button).performClick()
            activity.onBackPressed()
            shadowOf(Looper.getMainLooper()).idle()
        }
        // Letting the held requests finish only after the lock is released is what allows the save
        // to be answered.
        letRequestsFinish()
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals("Walk", server.collection("cardio_logs").last().asJsonObject["cardio_label"].asString)
    }

    @Test
    fun leavingBeforeADeleteAnswersKeepsTheLogDeleted() {
        val activity = client()
        view(activity)
        menu(activity, "Delete")
        // The delete is confirmed and then the user leaves while the server is still held, so the
        // reply comes after the screen is gone.
        synchronized(server) { // the delete answers only once the user has left
            (ShadowAlertDialog.getLatestDialog() as AlertDialog).getButton(AlertDialog.BUTTON_POSITIVE).performClick()
            shadowOf(Looper.getMainLooper()).idle()
            activity.onBackPressed()
            shadowOf(Looper.getMainLooper()).idle()
        }
        letRequestsFinish()
        shadowOf(Looper.getMainLooper()).idle()
        // One log remains out of two, so the late delete was still carried out.
        assertEquals(1, server.collection("cardio_logs").size())
    }

    @Test
    fun aLogWithoutANumericTypeIsDeleted() {
        val activity = client()
        // Blanks the stored type before viewing, so the view screen has to handle a type that is
        // not a number.
        server.collection("cardio_logs").last().asJsonObject.addProperty("cardio_type", "")
        view(activity)
        // A blank type is shown as Interval Training, and the log can still be deleted.
        assertEquals("Interval Training", text(activity, R.id.type_text_view))
        menu(activity, "Delete")
        (ShadowAlertDialog.getLatestDialog() as AlertDialog).getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        waitFor("the log deleted") { server.collection("cardio_logs").size() == 1 }
    }
}
