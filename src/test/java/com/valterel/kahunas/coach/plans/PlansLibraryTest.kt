/*
 * Checks the coach's plan library and the diet, workout, supplement and document editors it opens,
 * against the test server. library() lands a coach home and opens the plans list for a section,
 * optionally with a client as "user" to switch it to assign mode, then waits for the first page.
 * create() then picks a create menu item and returns whichever editor replaced the list. Saved
 * plans are found in server collections by title, saveAndWaitClosed() waits for the list to come
 * back after Save, and dialog titles are read through Robolectric's shadow of the latest
 * AlertDialog.
 */
package com.valterel.kahunas.coach.plans

import android.app.AlertDialog
import android.os.Bundle
import android.view.View
import android.widget.EditText
import androidx.appcompat.app.AppCompatActivity
import com.valterel.kahunas.R
import com.valterel.kahunas.coach.editPlan.EditDocumentPlanFragment
import com.valterel.kahunas.coach.editPlan.EditSimplePlanFragment
import com.valterel.kahunas.coach.editPlan.diet.EditDietPlanFragment
import com.valterel.kahunas.coach.editPlan.supplement.EditSupplementPlanFragment
import com.valterel.kahunas.coach.editPlan.workout.EditWorkoutFragment
import com.valterel.kahunas.supportingFiles.model.KIOPlan
import com.valterel.kahunas.uiUtils.Section
import com.valterel.kahunas.viewPlanContainer.ViewPlanContainerFragment
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowPopupMenu

class PlansLibraryTest : PlansScreenTestCase() {

    private fun library(section: Section, args: Bundle = Bundle()): Pair<AppCompatActivity, PlansListFragment> {
        // Each call lands a fresh coach activity, so a test that calls it twice works in two
        // activities.
        val activity = home(coach = true)
        args.putSerializable("plansSection", section)
        val fragment = open(activity, R.id.plansListFragment, args) as PlansListFragment
        waitFor("the first page") { fragment.viewModel.array.value != null }
        return activity to fragment
    }

    private fun create(section: Section, item: Int): Pair<AppCompatActivity, androidx.fragment.app.Fragment> {
        val (activity, fragment) = library(section)
        fragment.requireView().findViewById<View>(R.id.create_button).performClick()
        ShadowPopupMenu.getLatestPopupMenu().menu.performIdentifierAction(item, 0)
        // Any fragment other than the list counts as the editor once it has a view.
        waitFor("the editor") { current(activity) !is PlansListFragment && current(activity).view != null }
        return activity to current(activity)
    }

    /**
     * Returns null when no plan has the title, which lets tests assert that a plan was not saved.
     */
    private fun plan(collection: String, title: String): JsonObject? =
        server.collection(collection).map { it.asJsonObject }.firstOrNull { it["title"]?.asString == title }

    private fun saveAndWaitClosed(activity: AppCompatActivity) {
        activity.findViewById<View>(R.id.save_button).performClick()
        waitFor("the library again") { current(activity) is PlansListFragment }
    }

    @Test
    fun libraryListsSearchesAndOpensAPlan() {
        val (activity, fragment) = library(Section.WorkoutPlans)
        assertEquals("Workout Plans", activity.findViewById<android.widget.TextView>(R.id.title_text_view).text.toString())
        // The first page of the coach's own plans, as the calendar's picker lists them.
        assertEquals(10, fragment.viewModel.array.value!!.size)
        activity.findViewById<EditText>(R.id.search_edit_text).setText("strength")
        // The search ignores case and matches anywhere in a title, so "strength" finds all three
        // plans.
        assertEquals(listOf("Strength Block A", "Strength Block B", "Kettlebell Strength"), titles(fragment))
        activity.findViewById<EditText>(R.id.search_edit_text).setText("")
        titles(fragment)
        // Outside assign mode, a row opens the plan's view.
        rows(fragment).findViewHolderForAdapterPosition(0)!!.itemView.performClick()
        waitFor("the plan") { current(activity) is ViewPlanContainerFragment }
    }

    @Test
    fun aSearchedRowOpensItsOwnPlan() {
        val (activity, fragment) = library(Section.WorkoutPlans)
        activity.findViewById<EditText>(R.id.search_edit_text).setText("mobility")
        row(fragment, "Mobility Basics").performClick()
        waitFor("the plan") { current(activity) is ViewPlanContainerFragment }
        // The opened view's "plan" argument carries the title of the row tapped in the filtered
        // list.
        assertEquals("Mobility Basics", JsonParser.parseString(current(activity).requireArguments().getString("plan")).asJsonObject["title"].asString)
    }

    @Test
    fun assignModeAfterASearchOffersTheTappedPlan() {
        // A "user" argument puts the library in assign mode, where tapping a row asks to change
        // the client's plan instead of opening it.
        val args = Bundle().apply { putString("user", server.userByUuid(CLIENT_UUID)!!.toString()) }
        val (activity, fragment) = library(Section.WorkoutPlans, args)
        activity.findViewById<EditText>(R.id.search_edit_text).setText("kettle")
        row(fragment, "Kettlebell Strength").performClick()
        waitFor("the change dialog") { shadowTitle() == "Change Workout Plan" }
        // The dialog message names the plan tapped in the filtered list.
        assertEquals("to Kettlebell Strength", latestDialogMessage())
    }

    @Test
    fun scrollingToTheBottomAppendsTheNextPageAndARefreshStartsOver() {
        val (_, fragment) = library(Section.WorkoutPlans)
        val scroll = fragment.requireView().findViewById<androidx.core.widget.NestedScrollView>(R.id.scroll_view)
        // Waits until the rows are taller than the scroll view and the view has a height, so there
        // is something to scroll.
        waitFor("the rows laid out") { scroll.getChildAt(0).measuredHeight > scroll.measuredHeight && scroll.measuredHeight > 0 }
        // Content height minus view height is the largest scroll offset, which puts the view at
        // the very bottom.
        scroll.scrollTo(0, scroll.getChildAt(0).measuredHeight - scroll.measuredHeight)
        waitFor("page 2 appended") { fragment.viewModel.array.value!!.size == 11 }
        // The first item is unchanged, so page 2 was appended rather than swapped in.
        assertEquals("Strength Block A", (fragment.viewModel.array.value!![0] as KIOPlan).title)
        pullToRefresh(fragment)
        // A refresh starts over from page 1 and drops the appended plan.
        waitFor("page 1 again") { fragment.viewModel.array.value!!.size == 10 }
    }

    @Test
    fun createMenuOpensEachEditorWithAnEmptyPlanOfItsType() {
        // Each case gives a section, a create menu item id, and the editor class and plan type the
        // new empty plan should get; supplement item 2 opens the document editor with type "3",
        // like the diet and workout documents.
        val cases = listOf(
            Triple(Section.DietPlans, 1, EditDietPlanFragment::class.java to "1"),
            Triple(Section.DietPlans, 3, EditDocumentPlanFragment::class.java to "3"),
            Triple(Section.WorkoutPlans, 1, EditWorkoutFragment::class.java to "1"),
            Triple(Section.WorkoutPlans, 2, EditSimplePlanFragment::class.java to "2"),
            Triple(Section.WorkoutPlans, 3, EditDocumentPlanFragment::class.java to "3"),
            Triple(Section.SupplementPlans, 1, EditSupplementPlanFragment::class.java to "1"),
            Triple(Section.SupplementPlans, 2, EditDocumentPlanFragment::class.java to "3"))
        for ((section, item, expected) in cases) {
            val (_, editor) = create(section, item)
            assertEquals(expected.first, editor.javaClass)
            val plan = (editor as com.valterel.kahunas.coach.editPlan.EditPlanBaseFragment).viewModel!!.currentPlan.value as KIOPlan
            assertEquals(expected.second, plan.type)
            // A new plan has no planId until it is saved.
            assertEquals(null, plan.planId)
        }
        // "Macro Only Plan" asks: each meal (positive) or total for the day (negative).
        for ((button, type) in listOf(AlertDialog.BUTTON_POSITIVE to "2", AlertDialog.BUTTON_NEGATIVE to "4")) {
            val (activity, fragment) = library(Section.DietPlans)
            fragment.requireView().findViewById<View>(R.id.create_button).performClick()
            ShadowPopupMenu.getLatestPopupMenu().menu.performIdentifierAction(2, 0)
            waitFor("the macro dialog") { shadowTitle() == "Macro Only Plan" }
            (ShadowAlertDialog.getLatestDialog() as AlertDialog).getButton(button).performClick()
            waitFor("the editor") { current(activity) is EditDietPlanFragment && current(activity).view != null }
            assertEquals(type, ((current(activity) as EditDietPlanFragment).viewModel!!.currentPlan.value as KIOPlan).type)
        }
    }

    @Test
    fun simpleWorkoutPlanIsCreatedAndTheEditorCloses() {
        val (activity, _) = create(Section.WorkoutPlans, 2)
        // A new plan's editor is titled Create plan, while an existing plan's is titled Edit plan.
        assertEquals("Create plan", activity.findViewById<android.widget.TextView>(R.id.title_text_view).text.toString())
        type(activity, R.id.title_input_text, "Park Circuit")
        type(activity, R.id.content_input_text, "Run\nRest")
        saveAndWaitClosed(activity)
        val saved = plan("workout_plans", "Park Circuit")!!
        assertEquals("2", saved["type"].asString)
        // The typed newline is saved as a br tag in workout_plans_simple.
        assertEquals("Run<br>Rest", saved["workout_plans_simple"].asString)
    }

    @Test
    fun anEmptyTitleIsRefused() {
        val (activity, editor) = create(Section.WorkoutPlans, 2)
        // The plans are counted before Save so the last assertion proves nothing was added.
        val before = server.collection("workout_plans").size()
        activity.findViewById<View>(R.id.save_button).performClick()
        // An empty title puts the required-field error on the title input, and the editor stays
        // current.
        assertEquals(activity.getString(R.string.field_is_required), activity.findViewById<EditText>(R.id.title_input_text).error.toString())
        assertTrue(current(activity) === editor)
        assertEquals(before, server.collection("workout_plans").size())
    }

    @Test
    fun supplementPlanGetsASupplementAndIsSaved() {
        val (activity, _) = create(Section.SupplementPlans, 1)
        type(activity, R.id.title_input_text, "Morning Stack")
        activity.findViewById<View>(R.id.add_item_button).performClick()
        waitFor("the supplement editor") { activity.findViewById<View>(R.id.dosage_input_text) != null }
        type(activity, R.id.title_input_text, "Creatine")
        type(activity, R.id.dosage_input_text, "5 g")
        activity.findViewById<View>(R.id.add_button).performClick()
        waitFor("the plan editor") { current(activity) is EditSupplementPlanFragment && current(activity).view != null }
        saveAndWaitClosed(activity)
        val details = plan("supplement_plans", "Morning Stack")!!.getAsJsonArray("supplement_details")
        assertEquals("Creatine", details[0].asJsonObject["name"].asString)
        assertEquals("5 g", details[0].asJsonObject["dosage"].asString)
    }

    @Test
    fun assignModeSendsEachSectionsCodeWithoutOpeningThePlan() {
        val cases = listOf(
            Triple(Section.WorkoutPlans, "Change Workout Plan", "Mobility Basics") to { user: JsonObject -> user["currentWorkoutPlan"].asJsonObject["title"].asString },
            Triple(Section.SupplementPlans, "Change Supplement Plan", "Supplement Guide") to { user: JsonObject -> user["supplementplanName"].asString },
            Triple(Section.CheckIns, "Change Check in Form", "Monthly Review") to { user: JsonObject -> user["checkinName"].asString })
        for ((case, assigned) in cases) {
            val (section, title, planTitle) = case
            val args = Bundle().apply { putString("user", server.userByUuid(CLIENT_UUID)!!.toString()) }
            val (activity, fragment) = library(section, args)
            row(fragment, planTitle).performClick()
            waitFor("the change dialog") { shadowTitle() == title }
            assertEquals("to $planTitle", latestDialogMessage())
            (ShadowAlertDialog.getLatestDialog() as AlertDialog).getButton(AlertDialog.BUTTON_POSITIVE).performClick()
            waitFor("the notify dialog") { shadowTitle() == "Change Plan" }
            // "No" is the dialog's second button, which showAlert lays out as the negative one.
            (ShadowAlertDialog.getLatestDialog() as AlertDialog).getButton(AlertDialog.BUTTON_NEGATIVE).performClick()
            // Answering No still saves the change, and the reply leaves out the notification.
            waitFor("the reply") { latestDialogMessage() == "Plan changed" }
            assertEquals(planTitle, assigned(server.userByUuid(CLIENT_UUID)!!))
            // After the assignment the library stays current; no plan view was opened.
            assertTrue(current(activity) is PlansListFragment)
        }
    }

    @Test
    fun aClientsPlanAsksWhetherToNotifyBeforeSaving() {
        val activity = home(coach = true)
        val args = Bundle().apply {
            putSerializable("type", Section.WorkoutPlans)
            putString("plan", plan("workout_plans", "Home Routine").toString())
            // With forClient true, Save first asks whether to notify the client, and nothing is
            // stored until the dialog is answered.
            putBoolean("forClient", true)
        }
        open(activity, R.id.editSimplePlanFragment, args)
        assertEquals("Edit plan", activity.findViewById<android.widget.TextView>(R.id.title_text_view).text.toString())
        type(activity, R.id.title_input_text, "Home Routine 2")
        activity.findViewById<View>(R.id.save_button).performClick()
        waitFor("the notify dialog") { shadowTitle() == "Edit Plan" }
        // Nothing has been saved while the dialog is open.
        assertEquals(null, plan("workout_plans", "Home Routine 2"))
        (ShadowAlertDialog.getLatestDialog() as AlertDialog).getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        waitFor("the saved plan") { plan("workout_plans", "Home Routine 2") != null }
        assertEquals("a0e10000-0000-4000-8000-000000000002", plan("workout_plans", "Home Routine 2")!!["uuid"].asString)
    }

    @Test
    fun aFailedSaveShowsTheMessageAndTheEditorStays() {
        val activity = home(coach = true)
        val args = Bundle().apply {
            putSerializable("type", Section.SupplementPlans)
            // The server holds no plan with this planId, so the save fails with a Plan not found
            // message.
            putString("plan", """{"planId":"gone","title":"Gone","type":"1"}""")
            putBoolean("forClient", false)
        }
        val editor = open(activity, R.id.editSupplementPlanFragment, args)
        activity.findViewById<View>(R.id.save_button).performClick()
        waitFor("the failure") { latestDialogMessage()?.contains("Plan not found") == true }
        assertTrue(current(activity) === editor)
        // Save is enabled again after the failure, so it can be pressed once more.
        assertTrue(activity.findViewById<View>(R.id.save_button).isEnabled)
    }

    @Test
    fun aSupplementIsEditedInPlace() {
        val (activity, _) = library(Section.SupplementPlans)
        val args = Bundle().apply {
            putSerializable("type", Section.SupplementPlans)
            putString("plan", plan("supplement_plans", "Daily Stack").toString())
            putBoolean("forClient", false)
        }
        val editor = open(activity, R.id.editSupplementPlanFragment, args)
        // Forced layout so the second supplement row exists as a child.
        rows(editor).measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED))
        rows(editor).layout(0, 0, 1080, rows(editor).measuredHeight)
        rows(editor).getChildAt(1).performClick()
        // Waiting for the dosage 2000 IU shows that the editor opened on the tapped second
        // supplement.
        waitFor("the supplement editor") { activity.findViewById<EditText>(R.id.dosage_input_text)?.text?.toString() == "2000 IU" }
        type(activity, R.id.dosage_input_text, "1000 IU")
        activity.findViewById<View>(R.id.add_button).performClick()
        waitFor("the plan editor") { current(activity) is EditSupplementPlanFragment && current(activity).view != null }
        saveAndWaitClosed(activity)
        val saved = plan("supplement_plans", "Daily Stack")!!
        // Only the second dosage changes and its name is kept, so the edit replaced the item in
        // place rather than adding one.
        assertEquals(listOf("5 g", "1000 IU"), saved.getAsJsonArray("supplement_details").map { it.asJsonObject["dosage"].asString })
        assertEquals("Vitamin D", saved.getAsJsonArray("supplement_details")[1].asJsonObject["name"].asString)
    }

    @Test
    fun aSupplementAddedAfterACancelledAddIsAddedOnce() {
        val (activity, _) = create(Section.SupplementPlans, 1)
        type(activity, R.id.title_input_text, "Evening Stack")
        // A null name cancels the first add and the second pass adds Magnesium, so exactly one
        // supplement may be saved.
        for (name in listOf(null, "Magnesium")) {
            activity.findViewById<View>(R.id.add_item_button).performClick()
            waitFor("the supplement editor") { activity.findViewById<View>(R.id.dosage_input_text) != null }
            if (name != null) type(activity, R.id.title_input_text, name)
            activity.findViewById<View>(if (name == null) R.id.cancel_button else R.id.add_button).performClick()
            waitFor("the plan editor") { current(activity) is EditSupplementPlanFragment && current(activity).view != null }
        }
        saveAndWaitClosed(activity)
        assertEquals(1, plan("supplement_plans", "Evening Stack")!!.getAsJsonArray("supplement_details").size())
    }

    @Test
    fun aSimplePlansBracketsAndAmpersandsComeBackAsTyped() {
        val (activity, _) = create(Section.WorkoutPlans, 2)
        type(activity, R.id.title_input_text, "Sprints")
        // The text mixes a less-than sign, an ampersand, a newline and tag-like text, and all of
        // it must read back unchanged even though newlines are stored as br tags.
        type(activity, R.id.content_input_text, "Rest <2 min & repeat\nDay 2: <b>off</b>")
        saveAndWaitClosed(activity)
        val args = Bundle().apply {
            putSerializable("type", Section.WorkoutPlans)
            putString("plan", plan("workout_plans", "Sprints").toString())
        }
        open(activity, R.id.editSimplePlanFragment, args)
        assertEquals("Rest <2 min & repeat\nDay 2: <b>off</b>", activity.findViewById<EditText>(R.id.content_input_text).text.toString())
    }

    private fun shadowTitle(): String? =
        org.robolectric.Shadows.shadowOf(ShadowAlertDialog.getLatestDialog() as AlertDialog).title?.toString()
}
