/*
 * Checks the client's home screen. Each test may first edit the seeded client record on the test
 * server, then lands in ClientActivity signed in as the client and reads the sections list,
 * buttons and badges. rowTitles reads the titles from sections_recycler. shown(home) gives the
 * destination id and the arguments the nav host displays, so navigation tests click a row, wait
 * for a destination and step back. The main looper is idled before each read so that posted work
 * has run. Reordering is checked on screen, in dataManager's saved list, and again in a new
 * activity.
 */
package com.valterel.kahunas.client

import android.app.AlertDialog
import android.content.DialogInterface
import android.content.Intent
import android.view.View
import android.widget.TextView
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import androidx.recyclerview.widget.RecyclerView
import com.valterel.kahunas.AppTestCase
import com.valterel.kahunas.R
import com.valterel.kahunas.back
import com.valterel.kahunas.land
import com.valterel.kahunas.rowTitles
import com.valterel.kahunas.rowWithTitle
import com.valterel.kahunas.shown
import com.valterel.kahunas.uiUtils.Section
import com.valterel.kahunas.uiUtils.SectionsAdapter
import com.google.android.material.tabs.TabLayout
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowAlertDialog
import java.time.Duration
import android.os.Looper

/**
 * A tall screen, so the sections list lays out all its rows without scrolling.
 */
@Config(qualifiers = "w400dp-h2000dp")
class ClientHomeTest : AppTestCase() {

    /**
     * The section titles in the order the home shows them when no order is saved and the seeded
     * client allows every section. Later tests compare against this list or a slice of it.
     */
    private val defaults = listOf("Daily Check Ins", "Check Ins", "Diet Plans", "Workout Plans", "Cardio",
        "Supplement Plans", "Goal", "Vault", "Calendar", "Video Library")

    /**
     * Tests edit the client through this record before home(), so the app reads the edited values
     * when it lands.
     */
    private fun client(): JsonObject = server.userByUuid(CLIENT_UUID)!!

    private fun home(): ClientActivity = land(ClientActivity::class.java, CLIENT_EMAIL, "client-pass")

    /**
     * Idles first so the titles reflect the adapter's latest updates.
     */
    private fun rows(activity: ClientActivity): List<String> {
        shadowOf(Looper.getMainLooper()).idle()
        return rowTitles(activity.findViewById(R.id.sections_recycler), R.id.title_text_view)
    }

    private fun text(activity: ClientActivity, id: Int) = activity.findViewById<TextView>(id).text.toString()

    @Test
    fun clientSeesTheDashboard() {
        val home = home()
        // The check-in button text only settles once the client's data is in. It marks that
        // loading is done before the rows are compared.
        waitFor("the check-in button") { text(home, R.id.check_in_button) == "Check-in: Monday" }
        assertEquals(defaults, rows(home))
        assertEquals("Daily Check In", text(home, R.id.daily_check_in_button))
        assertEquals(View.VISIBLE, home.findViewById<View>(R.id.messages_badge).visibility)
        assertEquals(View.GONE, home.findViewById<View>(R.id.notifiacitons_badge).visibility)
        assertTrue(home.findViewById<android.widget.ImageView>(R.id.logo_image_view).drawable != null)
        // Runs two seconds of posted work before checking the goal countdown, which is asserted
        // only after that time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2))
        assertEquals(View.VISIBLE, home.findViewById<View>(R.id.client_goal_countdown_view).visibility)
        assertEquals("Summer shred", text(home, R.id.goal_title_text_view))
        assertTrue(text(home, R.id.goal_countdown_text_view).contains(" days "))
    }

    @Test
    fun sectionsOpenTheirScreens() {
        val home = home()
        val recycler = home.findViewById<RecyclerView>(R.id.sections_recycler)
        rows(home)
        rowWithTitle(recycler, R.id.title_text_view, "Cardio").performClick()
        waitFor("the text view") { shown(home).first == R.id.textViewFragment }
        assertEquals("Three 30 minute walks a week.", text(home, R.id.content_text_view))
        // Cardio opens the shared text screen with Section.Cardio under "type". The log cardio
        // button shows here, while for Notes it is gone.
        assertEquals(Section.Cardio, shown(home).second?.getSerializable("type"))
        assertEquals(View.VISIBLE, home.findViewById<View>(R.id.log_cardio_button).visibility)

        // After each back, the rows are read again and the recycler is looked up anew instead of
        // reusing the earlier reference.
        back(home)
        rows(home)
        rowWithTitle(home.findViewById(R.id.sections_recycler), R.id.title_text_view, "Workout Plans").performClick()
        waitFor("the plan") { shown(home).first == R.id.viewPlanContainerFragment }
        val args = shown(home).second!!
        assertEquals(Section.WorkoutPlans, args.getSerializable("plansSection"))
        assertEquals("Home Routine", JsonParser.parseString(args.getString("plan")).asJsonObject["title"].asString)
        // The plan and the user reach the plan screen as JSON strings. "user" is stored as a
        // Serializable, so it is read with getSerializable and cast.
        assertEquals(CLIENT_UUID, JsonParser.parseString(args.getSerializable("user") as String).asJsonObject["uuid"].asString)

        back(home)
        rows(home)
        rowWithTitle(home.findViewById(R.id.sections_recycler), R.id.title_text_view, "Vault").performClick()
        waitFor("the vault") { shown(home).first == R.id.vaultViewFragment }
    }

    @Test
    fun theClientsWorkoutAndSupplementPlansOpenWithTheirContent() {
        val home = home()
        rows(home)
        rowWithTitle(home.findViewById(R.id.sections_recycler), R.id.title_text_view, "Workout Plans").performClick()
        // The Log Workout button only turns visible once the workout plan has loaded.
        waitFor("the Log Workout button") { home.findViewById<View>(R.id.log_workout_button)?.visibility == View.VISIBLE }
        back(home)
        rows(home)
        rowWithTitle(home.findViewById(R.id.sections_recycler), R.id.title_text_view, "Supplement Plans").performClick()
        waitFor("the supplement plan") { home.findViewById<TabLayout>(R.id.tab_layout)?.getTabAt(0)?.text == "Daily Stack" }
    }

    @Test
    fun sendingTodaysHabitsMarksTheDailyButtonSent() {
        val home = home()
        waitFor("the daily button") { text(home, R.id.daily_check_in_button) == "Daily Check In" }
        home.findViewById<View>(R.id.daily_check_in_button).performClick()
        // The daily form has four habits. Each list is measured and laid out by hand at 1000 by
        // 2000 so that findViewHolderForAdapterPosition returns a holder.
        waitFor("the form") { home.findViewById<RecyclerView>(R.id.recycler_view)?.adapter?.itemCount == 4 }
        fun laidOut(list: RecyclerView) = list.apply {
            measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY))
            layout(0, 0, 1000, 2000)
        }
        // Picks the first option of the first habit, then submits.
        val water = laidOut(home.findViewById(R.id.recycler_view)).findViewHolderForAdapterPosition(0)!!.itemView
        laidOut(water.findViewById(R.id.options_recycler_view)).findViewHolderForAdapterPosition(0)!!.itemView
            .findViewById<View>(R.id.radio_button).performClick()
        home.findViewById<View>(R.id.submit_button).performClick()
        waitFor("the reply") { latestDialogMessage() == "Sent successfully" }
        (ShadowAlertDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        // Pressing OK on the success dialog leads the daily button to read "Daily Check In Sent".
        waitFor("the sent button") { home.findViewById<TextView>(R.id.daily_check_in_button)?.text == "Daily Check In Sent" }
    }

    @Test
    fun notesWelcomePackAndMissingPlans() {
        // A welcome pack link adds a row that is not among the defaults. Without
        // supplement_plan_id, the supplement section answers with the "No Plan added" alert.
        client().addProperty("welcome_pack", "https://files.example/welcome.pdf")
        client().remove("supplement_plan_id")
        val home = home()
        waitFor("the welcome pack") { rows(home).contains("Welcome Pack") }
        // Notes has no default row, so it is reached through the provider of the static
        // ClientMainFragment instance.
        val provider = ClientMainFragment.instance!!.provider!!

        provider.navigateToSection(Section.Notes)
        waitFor("the notes") { shown(home).first == R.id.textViewFragment }
        assertEquals("Drink more water.", text(home, R.id.content_text_view))
        // Notes uses the same text screen as Cardio but hides the log cardio button.
        assertEquals(View.GONE, home.findViewById<View>(R.id.log_cardio_button).visibility)
        back(home)

        rowWithTitle(home.findViewById(R.id.sections_recycler), R.id.title_text_view, "Welcome Pack").performClick()
        waitFor("the document") { shown(home).first == R.id.PDFViewFragment }
        assertEquals("https://files.example/welcome.pdf", shown(home).second?.getString("docUrl"))
        back(home)

        // The instance is read again after back rather than keeping the earlier provider.
        ClientMainFragment.instance!!.provider!!.navigateToSection(Section.SupplementPlans)
        waitFor("the alert") { latestDialogMessage() == "No Plan added" }
    }

    @Test
    fun reorderedSectionsAreSavedAndCancelRestores() {
        val home = home()
        val recycler = home.findViewById<RecyclerView>(R.id.sections_recycler)
        val adapter = recycler.adapter as SectionsAdapter
        rows(home)
        // A long press on the first row turns on edit mode and shows the edit header.
        recycler.getChildAt(0).performLongClick()
        assertEquals(View.VISIBLE, home.findViewById<View>(R.id.list_edit_mode_header_view_included).visibility)
        // Stands for a drag. Moving index 0 to 2 shifts the rows at 1 and 2 up by one.
        adapter.onRowMoved(0, 2)
        home.findViewById<View>(R.id.reorder_list_cancel_btn).performClick()
        assertEquals(defaults, rows(home))
        assertEquals(View.GONE, home.findViewById<View>(R.id.list_edit_mode_header_view_included).visibility)

        // Save without a move after a cancelled move keeps nothing.
        recycler.getChildAt(0).performLongClick()
        home.findViewById<View>(R.id.reorder_list_save_btn).performClick()
        // No order is saved, so getSectionsList returns null.
        assertNull(dataManager.getSectionsList())

        recycler.getChildAt(0).performLongClick()
        adapter.onRowMoved(0, 2)
        home.findViewById<View>(R.id.reorder_list_save_btn).performClick()
        // After the 0-to-2 move: the first three defaults become Check Ins, Diet Plans, Daily
        // Check Ins, and the other seven keep their places.
        val moved = listOf("Check Ins", "Diet Plans", "Daily Check Ins") + defaults.drop(3)
        assertEquals(moved, rows(home))

        // A fresh activity shows the moved order, so it comes from dataManager, not from the first
        // activity's adapter.
        val again = Robolectric.buildActivity(ClientActivity::class.java).setup().get()
        assertEquals(moved, rows(again))
    }

    @Test
    fun badgesShowOnTheUpdateBadgesBroadcast() {
        val home = home()
        waitFor("the reply") { text(home, R.id.check_in_button) == "Check-in: Monday" }
        // The app-local "update_badges" broadcast makes the notifications badge visible once the
        // looper has run.
        LocalBroadcastManager.getInstance(home).sendBroadcast(Intent("update_badges"))
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(View.VISIBLE, home.findViewById<View>(R.id.notifiacitons_badge).visibility)
    }

    @Test
    fun sectionsFollowTheClientsSettings() {
        client().addProperty("allow_competition", "0")
        client().addProperty("allow_exercises", "0")
        client().remove("currentWorkoutPlan")
        client().remove("diet_plan_id")
        client().addProperty("nutrition_logger", true)
        client().remove("supplementplanName")
        val home = home()
        waitFor("the reply") { text(home, R.id.check_in_button) == "Check-in: Monday" }
        // Of the ten defaults, Workout Plans, Supplement Plans, Goal and Video Library drop out.
        // Diet Plans stays with diet_plan_id removed and nutrition_logger set.
        assertEquals(listOf("Daily Check Ins", "Check Ins", "Diet Plans", "Cardio", "Vault", "Calendar"), rows(home))
    }

    @Test
    fun aSavedOrderIsShownAsSaved() {
        val home = home()
        dataManager.saveSectionsList(arrayListOf(Section.Notes, Section.Calendar))
        // Called so the already open home picks up the saved list. The list is shown as saved,
        // only two entries, with Notes included.
        ClientMainFragment.instance!!.provider!!.updateHeader()
        waitFor("the saved order") { rows(home) == listOf("Notes", "Calendar") }
    }

    @Test
    fun checkInButtonTexts() {
        // Without check_in_day the button has no day; with today_habit_saved set, the daily button
        // reads as sent.
        client().remove("check_in_day")
        client().addProperty("today_habit_saved", 1)
        val home = home()
        waitFor("the daily text") { text(home, R.id.daily_check_in_button) == "Daily Check In Sent" }
        assertEquals("Weekly Check In", text(home, R.id.check_in_button))

        client().addProperty("check_in_day", "-")
        client().addProperty("habit_form_id", "")
        ClientMainFragment.instance!!.provider!!.loadData()
        // loadData re-reads the edited record. check_in_day "-" shows as is after the colon.
        waitFor("the dash") { text(home, R.id.check_in_button) == "Weekly Check In: -" }
        // An empty habit_form_id hides the daily button.
        assertEquals(View.GONE, home.findViewById<View>(R.id.daily_check_in_button).visibility)
    }
}
