/*
 * Covers the coach's side of event requests. The badge counts unconfirmed requests. The requests
 * sheet lists them, and approving or rejecting one in its detail dialog updates both the badge and
 * the stored event. openRequest drives the shared path: button, then the sheet fragment, then a
 * row, then the detail fragment. Each step waits for its fragment to exist because the fragments
 * appear asynchronously. The checks read the server's stored rows by uuid, so they verify what was
 * saved and not only what the screen shows.
 */
package com.valterel.kahunas.calendar

import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.RecyclerView
import com.valterel.kahunas.R
import org.junit.Assert.assertEquals
import org.junit.Test
import org.robolectric.shadows.ShadowDialog

class CalendarRequestsTest : CalendarTestCase() {
    /**
     * Uuid of a request already in the server's store. The reject test reads its stored row back.
     */
    private val seededRequest = "e0000000-0000-4000-8000-000000000002"

    /**
     * Returns the badge text only while the badge view is visible, and null when it is hidden.
     * That is how "no requests" is detected.
     */
    private fun badge(calendar: CalendarMainFragment): String? =
        calendar.requireView().findViewById<View>(R.id.requests_badge).takeIf { it.visibility == View.VISIBLE }
            ?.let { calendar.requireView().findViewById<TextView>(R.id.requests_badge_text).text.toString() }

    /**
     * The sheet and details variables are assigned inside the wait conditions, so once each wait
     * returns they hold the fragments it found. The title must match a row exactly, and first
     * throws if no row matches.
     */
    private fun openRequest(calendar: CalendarMainFragment, title: String): CalendarEventViewDialogFragment {
        calendar.requireView().findViewById<View>(R.id.requests_button).performClick()
        var sheet: CalendarRequestsDialogFragment? = null
        waitFor("the requests") {
            sheet = calendar.childFragmentManager.findFragmentByTag("CalendarRequests") as? CalendarRequestsDialogFragment
            sheet?.view?.let { v -> rows(v.findViewById(R.id.requests_recycler)).any { rowText(it) == title } } == true
        }
        rows(sheet!!.requireView().findViewById<RecyclerView>(R.id.requests_recycler)).first { rowText(it) == title }.performClick()
        var details: CalendarEventViewDialogFragment? = null
        waitFor("the request's details") {
            details = sheet!!.childFragmentManager.findFragmentByTag("CalendarEventView") as? CalendarEventViewDialogFragment
            details?.view != null
        }
        // request_view being visible shows the dialog opened in its request mode, which carries
        // the approve and reject buttons used by the callers.
        assertEquals(View.VISIBLE, details!!.requireView().findViewById<View>(R.id.request_view).visibility)
        return details!!
    }

    /**
     * Reads the stored event straight from the server's collection. first throws
     * NoSuchElementException when no event has this uuid.
     */
    private fun confirmOf(uuid: String) = server.collection("calendar_events").map { it.asJsonObject }
        .first { it["uuid"].asString == uuid }

    @Test
    fun coachApprovesARequestAndTheBadgeFollows() {
        // A second unconfirmed request, confirm "0", from another user. Together with the seeded
        // one, this makes the badge read "2".
        val asked = addEvent("Extra check-in", at(month.atDay(4)), confirm = "0", user = "c1100000-0000-4000-8000-000000000002")
        val calendar = openCalendar(COACH_EMAIL, "coach-pass")
        waitFor("the badge") { badge(calendar) == "2" }

        openRequest(calendar, "Extra check-in").requireView().findViewById<View>(R.id.approve_button).performClick()
        waitFor("one request left") { badge(calendar) == "1" }
        // Approving stores confirm "1" on the event.
        assertEquals("1", confirmOf(asked["uuid"].asString)["confirm"].asString)
        val sheet = calendar.childFragmentManager.findFragmentByTag("CalendarRequests") as CalendarRequestsDialogFragment
        // The sheet stays open and must reload without the approved request.
        waitFor("the sheet reloaded") { rows(sheet.requireView().findViewById(R.id.requests_recycler)).none { rowText(it) == "Extra check-in" } }
    }

    @Test
    fun coachRejectsWithAReason() {
        val calendar = openCalendar(COACH_EMAIL, "coach-pass")
        // Only the seeded request is pending here, so the badge reads "1".
        waitFor("the badge") { badge(calendar) == "1" }
        openRequest(calendar, "Extra session").requireView().findViewById<View>(R.id.reject_button).performClick()

        // Reject opens an AlertDialog asking for a reason. Its EditText is found by walking the
        // dialog's content views.
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        val input = (dialog.findViewById<ViewGroup>(android.R.id.content)!!).let { findEditText(it) }!!
        input.setText("Fully booked that evening")
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        waitFor("no requests") { badge(calendar) == null }
        // A rejection stores confirm "2" together with the typed reason.
        assertEquals("2", confirmOf(seededRequest)["confirm"].asString)
        assertEquals("Fully booked that evening", confirmOf(seededRequest)["reject_reason"].asString)
    }

    /**
     * Searches depth-first in child order and returns the first EditText it meets. It returns null
     * when the tree has none.
     */
    private fun findEditText(group: ViewGroup): EditText? {
        for (i in 0 until group.childCount) {
            val child = group.getChildAt(i)
            if (child is EditText) return child
            if (child is ViewGroup) findEditText(child)?.let { return it }
        }
        return null
    }
}
