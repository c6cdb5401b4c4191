/*
 * Tests the coach's popup menu on a plan screen. menuTitles opens the popup by tapping menu_button
 * and reads its items. choose finds the latest popup and calls its click listener, so it must
 * follow a menuTitles call. openLoaded waits for the plan's title before any menu use. The cases
 * cover delete with confirmation and a failed delete, routing of Edit Plan to each editor, and
 * which items appear for each plan section, with no menu for a client.
 */
package com.valterel.kahunas.viewPlanContainer

import android.app.AlertDialog
import android.content.DialogInterface
import android.view.View
import android.widget.PopupMenu
import androidx.appcompat.app.AppCompatActivity
import com.google.gson.Gson
import com.valterel.kahunas.PlanScreens
import com.valterel.kahunas.R
import com.valterel.kahunas.supportingFiles.model.KIOUser
import com.valterel.kahunas.uiUtils.Section
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import kahunas.server.planById
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowPopupMenu

/** Job 3: the coach's plan menu (edit routes, delete, change plan) and who sees it. */
class PlanMenuTest : PlanScreens() {

    /**
     * The tap creates the popup, and ShadowPopupMenu then returns the latest one shown.
     */
    private fun menuTitles(activity: AppCompatActivity): List<String> {
        activity.findViewById<View>(R.id.menu_button).performClick()
        val menu = ShadowPopupMenu.getLatestPopupMenu().menu
        return (0 until menu.size()).map { menu.getItem(it).title.toString() }
    }

    private fun choose(title: String) {
        val popup: PopupMenu = ShadowPopupMenu.getLatestPopupMenu()
        val item = (0 until popup.menu.size()).map { popup.menu.getItem(it) }.first { it.title == title }
        // The listener is called directly instead of tapping the item. first() throws if no item
        // has that title.
        shadowOf(popup).onMenuItemClickListener.onMenuItemClick(item)
    }

    private fun openLoaded(activity: AppCompatActivity, section: Section, uuid: String, title: String, user: KIOUser? = null) {
        openPlan(activity, section, planJson(uuid), user)
        // Menu items depend on the loaded plan, so the title is waited for before the menu is
        // opened.
        waitFor("the plan") { activity.findViewById<android.widget.TextView>(R.id.title_text_view)?.text == title }
    }

    @Test
    fun theCoachDeletesAPlanAfterConfirmingAndTheScreenCloses() {
        val activity = coach()
        openLoaded(activity, Section.WorkoutPlans, DELOAD, "Deload Week")
        // A workout plan's menu has three items. The third one is missing for other sections, as
        // the test below shows.
        assertEquals(listOf("Edit Plan", "Delete Plan", "Change Workout Plan"), menuTitles(activity))
        choose("Delete Plan")
        waitFor("the confirmation") { latestDialogMessage() == "Delete Deload Week plan?" }
        (ShadowAlertDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        waitFor("the screen to close") { nav(activity).currentDestination?.id != R.id.viewPlanContainerFragment }
        // The plan's absence from the server shows that the delete request reached it.
        assertNull(server.planById("workout", DELOAD))
    }

    @Test
    fun editOpensTheEditorOfTheSectionAndTypeInPlaceOfThePlanScreen() {
        val activity = coach()
        // Each plan is opened with this client record. The editor's arguments must then carry
        // forClient as true.
        val client = userRecord(CLIENT_UUID)
        val routes = listOf(
            Triple(Section.WorkoutPlans, STRENGTH to "Strength Block", R.id.editWorkoutFragment),
            Triple(Section.WorkoutPlans, HOME_ROUTINE to "Home Routine", R.id.editSimplePlanFragment),
            Triple(Section.WorkoutPlans, PROGRAMME_PDF to "Programme PDF", R.id.editDocumentPlanFragment),
            Triple(Section.DietPlans, LEAN_BULK to "Lean Bulk", R.id.editDietPlanFragment),
            Triple(Section.DietPlans, MACRO_TARGETS to "Macro Targets", R.id.editDietPlanFragment),
            Triple(Section.DietPlans, DIET_PDF to "Diet Guide PDF", R.id.editDocumentPlanFragment),
            Triple(Section.SupplementPlans, DAILY_STACK to "Daily Stack", R.id.editSupplementPlanFragment),
            Triple(Section.SupplementPlans, SUPPLEMENT_PDF to "Supplement Guide", R.id.editDocumentPlanFragment)
        )
        // Each row pairs a section and a plan (uuid and title) with the editor it should open. A
        // document plan of any section goes to editDocumentPlanFragment, and both diet plan types
        // go to editDietPlanFragment.
        routes.forEach { (section, plan, editor) ->
            openLoaded(activity, section, plan.first, plan.second, client)
            menuTitles(activity)
            choose("Edit Plan")
            waitFor("the editor of ${plan.second}") { nav(activity).currentDestination?.id == editor }
            val args = nav(activity).currentBackStackEntry!!.arguments!!
            assertEquals(section, args.getSerializable("type"))
            assertTrue(args.getString("plan")!!.contains(plan.second))
            assertTrue(args.getBoolean("forClient"))
            // homeFragment directly below the editor shows that the editor replaced the plan
            // screen on the back stack instead of being pushed above it.
            assertEquals(R.id.homeFragment, nav(activity).previousBackStackEntry?.destination?.id)
            // Popping returns to home, so each pass opens its plan from the same starting point.
            nav(activity).popBackStack()
        }
    }

    @Test
    fun onlyWorkoutPlansOfferChangingAndAClientGetsNoMenu() {
        val activity = coach()
        openLoaded(activity, Section.SupplementPlans, DAILY_STACK, "Daily Stack")
        assertEquals(listOf("Edit Plan", "Delete Plan"), menuTitles(activity))

        val clientActivity = client()
        openLoaded(clientActivity, Section.WorkoutPlans, STRENGTH, "Strength Block")
        // A client's menu button is GONE, so no popup can be opened.
        assertEquals(View.GONE, clientActivity.findViewById<View>(R.id.menu_button).visibility)
    }

    @Test
    fun aFailedDeleteShowsTheServersMessageAndStays() {
        val activity = coach()
        openLoaded(activity, Section.WorkoutPlans, DELOAD, "Deload Week")
        // Removing the plan from the server's collection before confirming makes the delete
        // request fail with the server's message.
        server.collection("workout_plans").remove(server.planById("workout", DELOAD))
        menuTitles(activity)
        choose("Delete Plan")
        waitFor("the confirmation") { latestDialogMessage() == "Delete Deload Week plan?" }
        (ShadowAlertDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        waitFor("the failure") { latestDialogMessage() == "Plan not found" }
        // After the failure, the plan screen stays as the current destination.
        assertEquals(R.id.viewPlanContainerFragment, nav(activity).currentDestination?.id)
    }
}
