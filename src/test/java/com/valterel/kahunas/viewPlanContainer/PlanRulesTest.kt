/*
 * Robolectric tests of how the plan screen decides what to show for a plan: a Simple plan's text
 * against another plan's introduction that opens in a dialog, the log button, the document list
 * that replaces the days when a plan has attachments, a diet plan whose days arrive as the plan,
 * and the video, image and detail fields of exercise rows. Each test starts a client activity and
 * opens a plan JSON by section. It waits for the expected state in the view tree, then clicks and
 * asserts visibility, texts, navigation destinations or started intents.
 */
package com.valterel.kahunas.viewPlanContainer

import android.app.Dialog
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.tabs.TabLayout
import com.google.gson.JsonArray
import com.valterel.kahunas.PlanScreens
import com.valterel.kahunas.R
import com.valterel.kahunas.uiUtils.Section
import kahunas.server.planById
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowDialog

/** The rules the plan screen rests on: what it shows for which plan, and the exercise rows. */
class PlanRulesTest : PlanScreens() {

    /**
     * Reads the plan screen's text block as a String; the tests only compare its start with
     * startsWith.
     */
    private fun content(activity: android.app.Activity) = activity.findViewById<TextView>(R.id.content_text_view).text.toString()

    @Test
    fun aSimplePlansTextWinsOverTheIntroductionAndATapShowsNothingMore() {
        val activity = client()
        openPlan(activity, Section.WorkoutPlans, planJson(HOME_ROUTINE, "Home Routine"))
        waitFor("the routine") { content(activity).startsWith("Day 1: 3 rounds") }
        activity.findViewById<View>(R.id.content_text_view).performClick()
        // Runs the main looper's pending work so that any dialog posted by the click already
        // exists; without this, the null check could pass only because the dialog was not created
        // yet.
        shadowOf()
        assertNull(ShadowAlertDialog.getLatestDialog())
        // A plan that is not Simple shows its whole introduction on a tap.
        openPlan(activity, Section.WorkoutPlans, planJson(STRENGTH, "Strength Block"))
        waitFor("the introduction") { content(activity).startsWith("Four weeks") }
        activity.findViewById<View>(R.id.content_text_view).performClick()
        // The dialog's message is matched by prefix, as the text view is, so this only checks that
        // the tap shows the introduction.
        waitFor("the full text") { latestDialogMessage()?.startsWith("Four weeks") == true }
    }

    /**
     * Idles the main looper so that UI work already posted to it runs now.
     */
    private fun shadowOf() = org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idle()

    @Test
    fun onlyAClientGetsTheLogButtonAndOnlyForAPlanThatIsNotDetailed() {
        val activity = client()
        openPlan(activity, Section.WorkoutPlans, planJson(STRENGTH, "Strength Block"))
        // Two tabs mean Strength Block has loaded, so the GONE check below looks at a loaded plan
        // and not at a screen that is still loading.
        waitFor("the plan") { activity.findViewById<TabLayout>(R.id.tab_layout)?.tabCount == 2 }
        assertEquals(View.GONE, activity.findViewById<View>(R.id.log_workout_button).visibility)
        // The same activity reopens with Home Routine; the button must become visible, and its
        // click must reach the log-workout destination.
        openPlan(activity, Section.WorkoutPlans, planJson(HOME_ROUTINE, "Home Routine"))
        waitFor("the log button") { activity.findViewById<View>(R.id.log_workout_button)?.visibility == View.VISIBLE }
        activity.findViewById<View>(R.id.log_workout_button).performClick()
        waitFor("the log screen") { nav(activity).currentDestination?.id == R.id.logWorkoutFragment }
    }

    @Test
    fun anyAttachmentsTurnAPlanIntoADocumentListWithoutDays() {
        // Adds a one-item attachments array to the server's stored Lean Bulk diet plan before the
        // client starts; the !! fails the test at once if the plan id is missing from the server
        // data.
        server.planById("diet", LEAN_BULK)!!.add("attachments", JsonArray().apply { add("https://files.example/plans/menu.pdf") })
        val activity = client()
        openPlan(activity, Section.DietPlans, planJson(LEAN_BULK))
        // One row matches the single attachment added above, and zero tabs with a GONE pager show
        // that no days are shown at all.
        waitFor("the document list") { activity.findViewById<RecyclerView>(R.id.docs_recycler_view)?.childCount == 1 }
        assertEquals(0, activity.findViewById<TabLayout>(R.id.tab_layout).tabCount)
        assertEquals(View.GONE, activity.findViewById<View>(R.id.view_pager).visibility)
    }

    @Test
    fun aDietPlanSentAsItsDaysKeepsTheOpenedPlanAndTakesTheDaysTypeAndDocument() {
        val activity = client()
        openPlan(activity, Section.DietPlans, planJson(LEGACY_DIET, "Legacy Plan"))
        waitFor("the days") { activity.findViewById<TabLayout>(R.id.tab_layout)?.tabCount == 2 }
        // The title keeps the name the plan was opened with, while the tabs come from the days
        // sent back, so the second tab reads Tuesday.
        assertEquals("Legacy Plan", activity.findViewById<TextView>(R.id.title_text_view).text.toString())
        assertEquals("Tuesday", activity.findViewById<TabLayout>(R.id.tab_layout).getTabAt(1)?.text)
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.doc_attached_view).visibility)
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.shopping_list_button).visibility)
        // The document icon goes to the PDF viewer, and the back-stack entry's docUrl argument
        // carries the days' document URL.
        activity.findViewById<View>(R.id.doc_attached_view).performClick()
        waitFor("the document") { nav(activity).currentDestination?.id == R.id.PDFViewFragment }
        assertEquals("https://files.example/plans/legacy-notes.pdf", nav(activity).currentBackStackEntry?.arguments?.getString("docUrl"))
    }

    @Test
    fun anExerciseRowShowsItsVideoOrElseItsImageAndHidesTheButtonWithNeither() {
        val activity = client()
        openPlan(activity, Section.WorkoutPlans, planJson(STRENGTH, "Strength Block"))
        // Waiting for the first exercise name makes sure the first day's rows are bound before
        // row() searches them.
        waitFor("the exercises") { activity.findViewById<TextView>(R.id.exercise_name_text_view)?.text == "Bench Press" }
        val rows = activity.findViewById<ViewGroup>(R.id.view_pager)
        // Finds a row by exercise name: it takes the first view with that text, then walks up the
        // parents to the first one holding a bottom_separator, which is the row's root; it throws
        // if no view has the text or no ancestor has the separator.
        fun row(name: String): View = rows.findViewsWithText(name).first().let { label ->
            generateSequence(label as View) { it.parent as? View }.first { it.findViewById<View>(R.id.bottom_separator) != null }
        }

        row("Bench Press").findViewById<View>(R.id.video_button).performClick()
        // The click starts an activity that carries the video URL in its VideoURL extra.
        assertEquals("https://videos.example/bench.mp4", nextStarted(activity)?.getStringExtra("VideoURL"))

        // With neither video nor image, the button is INVISIBLE rather than GONE, so it keeps its
        // space in the row; Face Pull also has no notes, a 60 sec rest and no RIR.
        assertEquals(View.INVISIBLE, row("Face Pull").findViewById<View>(R.id.video_button).visibility)
        assertEquals(View.GONE, row("Face Pull").findViewById<View>(R.id.notes_view).visibility)
        assertEquals("60 sec", row("Face Pull").findViewById<TextView>(R.id.rest_text_view).text.toString())
        assertEquals(View.GONE, row("Face Pull").findViewById<View>(R.id.rir_view).visibility)

        // Pull Up has no video, so its button shows its image in a dialog instead of starting an
        // activity.
        row("Pull Up").findViewById<View>(R.id.video_button).performClick()
        assertTrue(ShadowDialog.getLatestDialog() is Dialog && ShadowDialog.getLatestDialog().isShowing)

        // Selecting the second tab must rebind the pager to the second day, so the wait looks for
        // Back Squat among the pager's views before its row is used.
        activity.findViewById<TabLayout>(R.id.tab_layout).getTabAt(1)!!.select()
        waitFor("the second day") { activity.findViewById<ViewGroup>(R.id.view_pager).findViewsWithText("Back Squat").isNotEmpty() }
        row("Back Squat").findViewById<View>(R.id.video_button).performClick()
        assertEquals("https://videos.example/squat.mp4", nextStarted(activity)?.getStringExtra("VideoURL"))
    }

    /**
     * Wraps the platform's out-parameter findViewsWithText so it returns a list; the
     * three-argument call inside resolves to ViewGroup's own member, because Kotlin members take
     * precedence over extensions.
     */
    private fun ViewGroup.findViewsWithText(text: String): List<View> =
        ArrayList<View>().also { findViewsWithText(it, text, View.FIND_VIEWS_WITH_TEXT) }
}
