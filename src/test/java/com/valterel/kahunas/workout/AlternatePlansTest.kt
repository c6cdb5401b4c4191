/*
 * Robolectric tests of a client's alternate workout plans. A client picks one and it becomes the
 * shown and saved plan, while a coach deletes plans, adds plans from the plans library and is
 * asked whether to notify the client. The alternate list lives in a companion property of the view
 * model, so it is cleared before each test. Each test opens Strength Block, taps the other-plans
 * button and waits until the user's plans are listed. It then acts on rows and confirmation
 * dialogs and checks both the rows shown and the plans the server holds as assigned.
 */
package com.valterel.kahunas.workout

import android.app.AlertDialog
import android.content.DialogInterface
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.tabs.TabLayout
import com.valterel.kahunas.PlanScreens
import com.valterel.kahunas.R
import com.valterel.kahunas.coach.plans.PlansListFragment
import com.valterel.kahunas.supportingFiles.model.KIOWorkoutPlan
import com.valterel.kahunas.uiUtils.Section
import com.valterel.kahunas.workout.alternatePlans.AlternateWorkoutPlansViewModel
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.robolectric.shadows.ShadowAlertDialog
import com.valterel.kahunas.supportingFiles.network.ApiHelper

/** Job 5: a client's alternate workout plans, picked by the client, changed by the coach. */
class AlternatePlansTest : PlanScreens() {

    @Before
    fun forgetTheSharedList() {
        // plansList lives on the view model's companion and outlives a test's activity, so without
        // this reset one test's list would seed the next.
        AlternateWorkoutPlansViewModel.plansList = null
    }

    private fun rows(activity: AppCompatActivity): RecyclerView = activity.findViewById(R.id.alternate_workout_plans_recyclerview)

    /**
     * Reads the titles of the rows currently attached as children, so the result reflects what the
     * RecyclerView shows, not the whole adapter.
     */
    private fun titles(activity: AppCompatActivity): List<String> = rows(activity).let { list ->
        (0 until list.childCount).map { list.getChildAt(it).findViewById<TextView>(R.id.alternate_workout_plan_single_title).text.toString() }
    }

    /**
     * Gives the titles of the plans the server holds as assigned to the client, in stored order;
     * the !! fails the test if the client record is missing.
     */
    private fun assigned(): List<String> =
        server.userByUuid(CLIENT_UUID)!!.getAsJsonArray("workout_plans").map { it.asJsonObject["title"].asString }

    /**
     * user owns the alternates: the current user for a client session, or the client's record when
     * a coach opens them.
     */
    private fun openAlternates(activity: AppCompatActivity, user: com.valterel.kahunas.supportingFiles.model.KIOUser?) {
        openPlan(activity, Section.WorkoutPlans, planJson(STRENGTH, "Strength Block"), user)
        waitFor("the plan") { activity.findViewById<TabLayout>(R.id.tab_layout)?.tabCount == 2 }
        activity.findViewById<View>(R.id.other_plans_button).performClick()
        // Waits until the shown rows match the user's plan count and at least one row exists.
        waitFor("the alternate plans") { titles(activity).size == (user?.workout_plans?.size ?: 0) && titles(activity).isNotEmpty() }
    }

    /**
     * ShadowAlertDialog only gives the latest dialog, so the exact message check makes sure the
     * positive button pressed belongs to the expected dialog.
     */
    private fun confirm(message: String) {
        waitFor(message) { latestDialogMessage() == message }
        (ShadowAlertDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
    }

    @Test
    fun theClientPicksAnAlternatePlanAndItBecomesTheShownPlan() {
        val activity = client()
        openAlternates(activity, dataManager.currentUser)
        // The client sees both plans but no delete buttons and no add button.
        assertEquals(listOf("Strength Block", "Deload Week"), titles(activity))
        assertEquals(View.GONE, rows(activity).getChildAt(0).findViewById<View>(R.id.alternate_workout_plan_delete_btn).visibility)
        assertEquals(View.GONE, activity.findViewById<View>(R.id.add_button).visibility)

        // Tapping the second row's title picks Deload Week, which must then become the shown plan
        // with its single day.
        rows(activity).getChildAt(1).findViewById<View>(R.id.alternate_workout_plan_single_title).performClick()
        waitFor("the picked plan") { activity.findViewById<TextView>(R.id.title_text_view)?.text == "Deload Week" }
        waitFor("its day") { activity.findViewById<TabLayout>(R.id.tab_layout).getTabAt(0)?.text == "Full body" }
        // The pick is saved under selectedWorkoutPlan followed by the client's uuid, and holds the
        // picked plan's id.
        assertEquals(DELOAD, dataManager.getSavedString("selectedWorkoutPlan$CLIENT_UUID"))
    }

    @Test
    fun theCoachRemovesAPlanWithoutBeingAskedToAssignAgain() {
        val activity = coach()
        // The coach opens the alternates of the client's server record, not their own user.
        openAlternates(activity, userRecord(CLIENT_UUID))
        rows(activity).getChildAt(1).findViewById<View>(R.id.alternate_workout_plan_delete_btn).performClick()
        confirm("Delete workout plan?")
        waitFor("the row to go") { titles(activity) == listOf("Strength Block") }
        assertEquals(listOf("Strength Block"), assigned())

        // Going to the library and back must neither reassign the deleted plan nor prompt again;
        // the last dialog is still the delete confirmation, so no notify dialog followed.
        activity.findViewById<View>(R.id.add_button).performClick()
        waitFor("the plans library") { nav(activity).currentDestination?.id == R.id.plansListFragment }
        nav(activity).popBackStack()
        waitFor("the alternate plans again") { titles(activity) == listOf("Strength Block") }
        assertEquals(listOf("Strength Block"), assigned())
        assertEquals("Delete workout plan?", latestDialogMessage())
    }

    @Test
    fun twoPlansDeletedOneAfterTheOtherAreBothRemoved() {
        val activity = coach()
        openAlternates(activity, userRecord(CLIENT_UUID))
        // Reaches ApiHelper's lazy OkHttpClient by reflection through its client$delegate field to
        // get its dispatcher; get(null) works because the field is static.
        val calls = ((ApiHelper::class.java.getDeclaredField("client\$delegate").apply { isAccessible = true }
            .get(null) as Lazy<*>).value as okhttp3.OkHttpClient).dispatcher
        calls.maxRequests = 1 // the deletes reach the server in the order they were confirmed
        try {
            synchronized(server) { // and neither answers before both are confirmed
                rows(activity).getChildAt(0).findViewById<View>(R.id.alternate_workout_plan_delete_btn).performClick()
                confirm("Delete workout plan?")
                // While the first delete is still unanswered, index 1 is expected to still be the
                // second plan's row.
                rows(activity).getChildAt(1).findViewById<View>(R.id.alternate_workout_plan_delete_btn).performClick()
                confirm("Delete workout plan?")
            }
            // Both deletes must take effect: no rows remain and nothing is assigned.
            waitFor("both rows to go") { titles(activity).isEmpty() }
            assertEquals(listOf<String>(), assigned())
        } finally {
            // Restores OkHttp's default of 64 in finally, so later tests get parallel requests
            // again even if an assertion failed.
            calls.maxRequests = 64
        }
    }

    /** Add, then the library's row of the plan found by searching its title. */
    private fun addFromLibrary(activity: AppCompatActivity, title: String) {
        activity.findViewById<View>(R.id.add_button).performClick()
        // Waits until the shown fragment is the library, its view exists and its view model's
        // array has loaded, so the search has data to filter.
        waitFor("the plans library") { (shown(activity) as? PlansListFragment)?.takeIf { it.view != null }?.viewModel?.array?.value != null }
        // Typing the title filters the library so that the wanted plan sits at position 0.
        activity.findViewById<EditText>(R.id.search_edit_text).setText(title)
        val list = shown(activity)!!.requireView().findViewById<RecyclerView>(R.id.recycler_view)
        // Measures and lays out the list at a fixed 1080 by 1920 so it creates view holders;
        // without this, findViewHolderForAdapterPosition finds none and the !! throws.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY))
        list.layout(0, 0, 1080, 1920)
        list.findViewHolderForAdapterPosition(0)!!.itemView.performClick()
        // Picking a plan in add mode returns to the alternate plans screen.
        waitFor("the alternate plans again") { nav(activity).currentDestination?.id == R.id.alternateWorkoutPlansFragment }
    }

    @Test
    fun aPlanAlreadyAmongTheAlternatesIsNotAddedTwice() {
        val activity = coach()
        openAlternates(activity, userRecord(CLIENT_UUID))
        addFromLibrary(activity, "Mobility Basics")
        // The first add asks whether to notify the client, and confirming assigns the plan on the
        // server.
        confirm("Do you want to notify your client that this plan has been updated?")
        waitFor("the plan to be assigned") { assigned() == listOf("Strength Block", "Deload Week", "Mobility Basics") }
        // A second add of the same plan asks nothing and leaves the same three titles, with no
        // duplicate row.
        addFromLibrary(activity, "Mobility Basics")
        waitFor("the list") { titles(activity).isNotEmpty() }
        assertEquals(listOf("Strength Block", "Deload Week", "Mobility Basics"), titles(activity))
    }

    @Test
    fun theCoachAddsAPlanFromTheLibraryAndNotifiesTheClient() {
        val activity = coach()
        openAlternates(activity, userRecord(CLIENT_UUID))
        activity.findViewById<View>(R.id.add_button).performClick()
        waitFor("the plans library") { nav(activity).currentDestination?.id == R.id.plansListFragment }
        // The library opens with addtolist set to true.
        assertEquals(true, nav(activity).currentBackStackEntry?.arguments?.getBoolean("addtolist"))
        // What the library does with a plan picked in add-to-list mode (PlansListProvider.addPlanToPlansList).
        AlternateWorkoutPlansViewModel.plansList!!.add(KIOWorkoutPlan(uuid = CONDITIONING, title = "Conditioning", progressVisibility = true))
        // Popping back brings the alternates screen back with the new entry, and it then asks
        // whether to notify the client.
        nav(activity).popBackStack()

        confirm("Do you want to notify your client that this plan has been updated?")
        waitFor("the plan to be assigned") { assigned() == listOf("Strength Block", "Deload Week", "Conditioning") }
        // The added plan was created with progressVisibility true, so its row shows a progress bar
        // until the assignment is answered.
        waitFor("the spinner to stop") {
            rows(activity).getChildAt(2)?.findViewById<View>(R.id.alternate_workout_plan_progress_bar)?.visibility == View.GONE
        }
    }
}
