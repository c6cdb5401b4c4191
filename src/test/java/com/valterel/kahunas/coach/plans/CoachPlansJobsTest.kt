/*
 * Exercises the coach's plan screens end to end against the test server: the check-in forms
 * library, assigning a plan from the client dashboard, alternate workout plans, a client's
 * nutrition log, and the diet, workout and document plan editors. Tests open destinations through
 * base-case helpers, drive the UI with clicks and text, and then read saved records back from
 * server collections by title. library() opens the plans list for a section and waits for its
 * first page. editor() waits for whatever fragment replaced the list, and saveAndWaitClosed()
 * presses Save and waits for the list to return, so a save that fails leaves the test waiting.
 * Dialogs are answered through Robolectric's shadow of the latest AlertDialog.
 */
package com.valterel.kahunas.coach.plans

import android.app.AlertDialog
import android.app.DatePickerDialog
import android.os.Bundle
import android.text.Spanned
import android.text.style.ForegroundColorSpan
import android.view.KeyEvent
import android.view.View
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.valterel.kahunas.R
import com.valterel.kahunas.coach.clientView.dashboard.ViewClientFragment
import com.valterel.kahunas.coach.diet.CoachDietPlanFragment
import com.valterel.kahunas.coach.editPlan.diet.EditDietPlanFragment
import com.valterel.kahunas.coach.editPlan.workout.EditWorkoutDayFragment
import com.valterel.kahunas.coach.editPlan.workout.EditWorkoutFragment
import com.valterel.kahunas.uiUtils.Section
import com.valterel.kahunas.viewPlanContainer.ViewPlanContainerFragment
import com.valterel.kahunas.workout.alternatePlans.AlternateWorkoutPlansFragment
import com.valterel.kahunas.workout.alternatePlans.AlternateWorkoutPlansViewModel
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowPopupMenu

/** Issue 9's jobs: the forms in the library, assigning from the client view, alternate plans, the nutrition log, the editors. */
class CoachPlansJobsTest : PlansScreenTestCase() {

    @Before
    fun forgetTheSharedList() {
        // The view model's plans list is reached through the class itself and so outlives a single
        // test; clearing it before each test stops one test's list from leaking into the next and
        // lets the alternate plan test check only the list built during that test.
        AlternateWorkoutPlansViewModel.plansList = null
    }

    private fun library(activity: AppCompatActivity, section: Section, args: Bundle = Bundle()): PlansListFragment {
        // The caller's Bundle is changed in place to carry the section before the list is opened
        // with it.
        args.putSerializable("plansSection", section)
        val fragment = open(activity, R.id.plansListFragment, args) as PlansListFragment
        // A non-null list value marks the first page as loaded; rows read before then would not
        // exist yet.
        waitFor("the first page") { fragment.viewModel.array.value != null }
        return fragment
    }

    /**
     * Waits until the latest AlertDialog is showing and, when a title is given, carries that
     * title, then clicks the given button; a null title accepts whichever dialog is latest and
     * showing.
     */
    private fun press(button: Int, title: String? = null) {
        waitFor("the dialog $title") {
            val dialog = ShadowAlertDialog.getLatestDialog() as? AlertDialog
            dialog?.isShowing == true && (title == null || shadowOf(dialog).title?.toString() == title)
        }
        (ShadowAlertDialog.getLatestDialog() as AlertDialog).getButton(button).performClick()
    }

    /**
     * first throws NoSuchElementException when no record has the title, so a save that never
     * reached the server fails here.
     */
    private fun record(collection: String, title: String): JsonObject =
        server.collection(collection).map { it.asJsonObject }.first { it["title"]?.asString == title }

    private fun editor(activity: AppCompatActivity): Fragment {
        // The editor is taken as soon as the current fragment is no longer the list and has a
        // view; its type is not checked, so callers cast it.
        waitFor("the editor") { current(activity) !is PlansListFragment && current(activity).view != null }
        return current(activity)
    }

    private fun saveAndWaitClosed(activity: AppCompatActivity) {
        activity.findViewById<View>(R.id.save_button).performClick()
        waitFor("the library again") { current(activity) is PlansListFragment }
    }

    @Test
    fun checkInFormsAreListedAndOneOpensReadOnly() {
        val activity = home(coach = true)
        val fragment = library(activity, Section.CheckIns)
        // Both forms in the test data are listed, in this order.
        assertEquals(listOf("Weekly Check In", "Monthly Review"), titles(fragment))
        row(fragment, "Weekly Check In").performClick()
        waitFor("the form") { current(activity) is ViewCheckInFormFragment && current(activity).view != null }
        val fields = current(activity).requireView().findViewById<LinearLayout>(R.id.fields_view)
        // The form shows one field row per item of its stored content array, so the expected count
        // comes from the record rather than a fixed number.
        val count = record("checkin_forms", "Weekly Check In").getAsJsonArray("content").size()
        assertEquals(count, fields.childCount)
        // An asterisk after the title marks a required field, and the third field's subtitle names
        // its kind followed by its options joined by commas.
        assertEquals("Weight *", fields.getChildAt(0).findViewById<TextView>(R.id.title_text_view).text.toString())
        assertEquals("dropdown · Poor, Good, Perfect", fields.getChildAt(2).findViewById<TextView>(R.id.subtitle_text_view).text.toString())
    }

    /** The diet plans row of the coach's view of the client. */
    private fun clientsDietRow(activity: AppCompatActivity): View {
        // The client is passed as the server's JSON for that uuid under "user", the same argument
        // the dashboard reads.
        val client = open(activity, R.id.viewClientFragment, Bundle().apply { putString("user", server.userByUuid(CLIENT_UUID).toString()) })
        val sections = client.requireView().findViewById<RecyclerView>(R.id.sections_recycler)
        waitFor("the sections") { sections.adapter!!.itemCount > 0 }
        // Measuring at a fixed 1080 width with unbounded height, then laying out at the measured
        // height, makes the recycler create a child view for every row, so the diet row can be
        // found among its children.
        sections.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED))
        sections.layout(0, 0, 1080, sections.measuredHeight)
        // first throws if no laid-out row carries the diet plans title.
        return (0 until sections.childCount).map { sections.getChildAt(it) }
            .first { it.findViewById<TextView>(R.id.title_text_view).text == Section.DietPlans.title }
    }

    @Test
    fun aLongPressOnTheClientsDietPlanAssignsAnotherOneFromTheLibrary() {
        val activity = home(coach = true)
        // A long press on the diet row opens the library in assign mode instead of the client's
        // plan.
        clientsDietRow(activity).performLongClick()
        waitFor("the library") { current(activity) is PlansListFragment && (current(activity) as PlansListFragment).viewModel.array.value != null }
        val fragment = current(activity) as PlansListFragment
        row(fragment, "Macro Targets").performClick()
        // Two confirmations follow: first the change itself, then the notify dialog, whose
        // positive answer notifies the client, as the reply message shows.
        press(AlertDialog.BUTTON_POSITIVE, "Change Nutrition Plan")
        press(AlertDialog.BUTTON_POSITIVE, "Change Plan")
        waitFor("the reply") { latestDialogMessage() == "Plan changed, client notified" }
        // The list stays current while the reply dialog is up; only dismissing that dialog returns
        // to the client dashboard.
        assertTrue(current(activity) is PlansListFragment)
        press(AlertDialog.BUTTON_POSITIVE)
        waitFor("the client again") { current(activity) is ViewClientFragment }
        // The server's user record now carries the diet plan id of the picked plan.
        assertEquals("d1e70000-0000-4000-8000-000000000002", server.userByUuid(CLIENT_UUID)!!["diet_plan_id"].asString)
    }

    @Test
    fun anAlternatePlanIsAddedFromTheLibraryAndAssigned() {
        val activity = home(coach = true)
        open(activity, R.id.alternateWorkoutPlansFragment, Bundle().apply { putString("user", server.userByUuid(CLIENT_UUID).toString()) })
        // Add opens the library; picking a row there returns to the alternate plans screen, where
        // the change is confirmed.
        activity.findViewById<View>(R.id.add_button).performClick()
        waitFor("the library") { current(activity) is PlansListFragment && (current(activity) as PlansListFragment).viewModel.array.value != null }
        row(current(activity), "Mobility Basics").performClick()
        waitFor("the alternate plans") { current(activity) is AlternateWorkoutPlansFragment }
        press(AlertDialog.BUTTON_POSITIVE, "Change Plan")
        // The assignment is checked first in the user's workout_plans array on the server and then
        // in the shared view model list, whose last entry must be the new plan.
        waitFor("the assignment") {
            server.userByUuid(CLIENT_UUID)!!.getAsJsonArray("workout_plans").any { it.asJsonObject["title"].asString == "Mobility Basics" }
        }
        assertEquals("Mobility Basics", AlternateWorkoutPlansViewModel.plansList!!.last().title)
    }

    /**
     * Clicks a date field, sets the picker's date and confirms it; months are zero-based as
     * DatePickerDialog takes them, so 0 is January.
     */
    private fun pickDate(field: Int, activity: AppCompatActivity, year: Int, month: Int, day: Int) {
        activity.findViewById<View>(field).performClick()
        val dialog = ShadowDialog.getLatestDialog() as DatePickerDialog
        dialog.updateDate(year, month, day)
        dialog.getButton(DatePickerDialog.BUTTON_POSITIVE).performClick()
    }

    /**
     * single() requires exactly one foreground colour span over the whole text; none or several
     * fails the test.
     */
    private fun colour(text: CharSequence): Int = (text as Spanned).getSpans(0, text.length, ForegroundColorSpan::class.java).single().foregroundColor

    @Test
    fun theCoachReadsAClientsNutritionLogDayByDay() {
        // The two log days are added to the server and the client is flagged as a nutrition
        // logger, after which the diet row opens the coach's nutrition log rather than a plan.
        JsonParser.parseString(LOGS).asJsonArray.forEach { server.collection("nutrition_logs").add(it) }
        server.userByUuid(CLIENT_UUID)!!.addProperty("nutrition_logger", true)
        val activity = home(coach = true)
        clientsDietRow(activity).performClick()
        waitFor("the nutrition log") { current(activity) is CoachDietPlanFragment }
        val fragment = current(activity) as CoachDietPlanFragment
        // The range covers the whole month, so both logged days fall inside it and exactly two day
        // rows are listed.
        pickDate(R.id.tvfromdate, activity, 2026, 0, 1)
        pickDate(R.id.tvtodate, activity, 2026, 0, 31)
        val days = fragment.requireView().findViewById<RecyclerView>(R.id.diet_meals_coachrecycler)
        waitFor("the days") { days.adapter?.itemCount == 2 }
        // Same forced layout as clientsDietRow, so both day rows exist as children.
        days.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED))
        days.layout(0, 0, 1080, days.measuredHeight)
        val first = days.getChildAt(0)
        val second = days.getChildAt(1)
        // Consumed is summed from the logged foods (calories from their macros): within 5% of the
        // target (green) the first day, 310 of 1000 (red) the second.
        assertEquals("471 / 460", first.findViewById<TextView>(R.id.tvkcal).text.toString())
        // With a 460 target, 5% allows 437 to 483, so 471 is green; 310 is 31% of 1000, so it is
        // red.
        assertEquals(activity.getColor(R.color.colorYesHabit), colour(first.findViewById<TextView>(R.id.tvkcal).text))
        assertEquals("310 / 1000", second.findViewById<TextView>(R.id.tvkcal).text.toString())
        assertEquals(activity.getColor(R.color.colorNoHabit), colour(second.findViewById<TextView>(R.id.tvkcal).text))
        // The completed icon follows each day's stored completed flag, "1" then "0"; INVISIBLE
        // hides the icon but keeps its space in the row.
        assertEquals(View.VISIBLE, first.findViewById<View>(R.id.completed_icon).visibility)
        assertEquals(View.INVISIBLE, second.findViewById<View>(R.id.completed_icon).visibility)

        // Clicking a day opens a bottom sheet with that day's date, plan day name, meals and
        // notes.
        first.performClick()
        val sheet = ShadowDialog.getLatestDialog() as BottomSheetDialog
        assertEquals("Monday, 5 Jan - Training day", sheet.findViewById<TextView>(R.id.tvdate)!!.text.toString())
        assertEquals(1, sheet.findViewById<RecyclerView>(R.id.diet_meals_recycler)!!.adapter!!.itemCount)
        assertEquals("Felt full", sheet.findViewById<TextView>(R.id.notes_text_view)!!.text.toString())
        // Back leaves the sheet open, as its comment says; the close icon shuts it.
        sheet.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK))
        // A key down followed by a key up makes one full back press.
        sheet.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK))
        assertTrue(sheet.isShowing)
        sheet.findViewById<View>(R.id.imgclose)!!.performClick()
        assertTrue(!sheet.isShowing)

        // The old diet plan icon leaves the log and opens the plan container.
        activity.findViewById<View>(R.id.imgolddietplan).performClick()
        waitFor("the diet plan") { current(activity) is ViewPlanContainerFragment }
    }

    @Test
    fun aMacrosOnlyDietPlanGetsADayAndAMealWithItsTotals() {
        val activity = home(coach = true)
        // Create menu item 2 is the macro only plan, which first asks in a dialog how its macros
        // are set.
        library(activity, Section.DietPlans).requireView().findViewById<View>(R.id.create_button).performClick()
        ShadowPopupMenu.getLatestPopupMenu().menu.performIdentifierAction(2, 0)
        press(AlertDialog.BUTTON_POSITIVE, "Macro Only Plan")
        // The positive answer gives a per-meal plan, type "2", as saved["type"] confirms below.
        val plan = editor(activity) as EditDietPlanFragment
        plan.requireView().findViewById<EditText>(R.id.title_input_text).setText("Cut Macros")
        activity.findViewById<View>(R.id.add_day_button).performClick()
        waitFor("the day page") { activity.findViewById<View>(R.id.add_item_button) != null }
        activity.findViewById<View>(R.id.add_item_button).performClick()
        waitFor("the meal editor") { activity.findViewById<View>(R.id.protein_input_text) != null }
        // The meal's calories are not typed; they follow from these three macros.
        type(activity, R.id.protein_input_text, "30")
        type(activity, R.id.carbs_input_text, "40")
        type(activity, R.id.fat_input_text, "10")
        activity.findViewById<View>(R.id.add_button).performClick()
        waitFor("the plan editor") { current(activity) is EditDietPlanFragment && activity.findViewById<TextView>(R.id.calories_value_text) != null }
        // 30 g of protein and 40 g of carbs at 4 kcal a gram, plus 10 g of fat at 9, give 120 +
        // 160 + 90 = 370.
        waitFor("the day's totals") { activity.findViewById<TextView>(R.id.calories_value_text).text.toString() == "370kcal" }
        assertEquals("30g", activity.findViewById<TextView>(R.id.protein_value_text).text.toString())
        saveAndWaitClosed(activity)
        val saved = record("diet_plans", "Cut Macros")
        assertEquals("2", saved["type"].asString)
        // The new day and its meal get the default names Day 1 and Meal 1.
        val meal = saved.getAsJsonArray("diet_days")[0].asJsonObject.getAsJsonArray("meals_list")[0].asJsonObject
        assertEquals("Day 1", saved.getAsJsonArray("diet_days")[0].asJsonObject["diet_plan_day"].asString)
        // Each stored value is read through asString, so numeric and string JSON values compare
        // alike.
        assertEquals(listOf("Meal 1", "370", "30", "40", "10"), listOf("meal_title", "calories", "protein", "carbohydrate", "fat").map { meal[it].asString })
    }

    /** The editor of a new plan of the create menu's item, given its title. */
    private fun createTitled(activity: AppCompatActivity, section: Section, item: Int, title: String): Fragment {
        library(activity, section).requireView().findViewById<View>(R.id.create_button).performClick()
        ShadowPopupMenu.getLatestPopupMenu().menu.performIdentifierAction(item, 0)
        // The title is set on the new editor's title field before the caller goes on.
        return editor(activity).also { it.requireView().findViewById<EditText>(R.id.title_input_text).setText(title) }
    }

    /** A new detailed plan "Squat Focus" with one day, whose Add exercise has opened the exercise editor. */
    private fun addExerciseToANewDay(activity: AppCompatActivity) {
        // Workout create menu item 1 opens the detailed plan editor.
        val plan = createTitled(activity, Section.WorkoutPlans, 1, "Squat Focus") as EditWorkoutFragment
        activity.findViewById<View>(R.id.add_day_button).performClick()
        // The day page lives among the plan editor's child fragments, so its Add button is looked
        // up there.
        waitFor("the day page") { plan.childFragmentManager.fragments.any { it is EditWorkoutDayFragment && it.view != null } }
        val day = plan.childFragmentManager.fragments.first { it is EditWorkoutDayFragment }
        day.requireView().findViewById<View>(R.id.add_item_button).performClick()
        // The sets field appearing marks the exercise editor as open.
        waitFor("the exercise editor") { activity.findViewById<View>(R.id.sets_input_text) != null }
    }

    @Test
    fun aDetailedWorkoutPlanGetsADayAndAnExercise() {
        val activity = home(coach = true)
        addExerciseToANewDay(activity)
        type(activity, R.id.title_input_text, "Back Squat")
        type(activity, R.id.sets_input_text, "5")
        type(activity, R.id.reps_input_text, "5")
        activity.findViewById<View>(R.id.add_button).performClick()
        // Add returns to the plan editor, whose Save then stores the plan with the new exercise.
        waitFor("the plan editor") { current(activity) is EditWorkoutFragment && current(activity).view != null }
        saveAndWaitClosed(activity)
        val saved = record("workout_plans", "Squat Focus")
        // Days are stored in the plan's workout_plans array, each day with its own exercises_list.
        val workout = saved.getAsJsonArray("workout_plans")[0].asJsonObject
        assertEquals("Day 1", workout["day"].asString)
        val exercise = workout.getAsJsonArray("exercises_list")[0].asJsonObject
        assertEquals(listOf("Back Squat", "5", "5"), listOf("exercises", "sets", "reps").map { exercise[it].asString })
    }

    @Test
    fun aCancelledNewExerciseLeavesTheDayAsItWas() {
        val activity = home(coach = true)
        addExerciseToANewDay(activity)
        activity.findViewById<View>(R.id.cancel_button).performClick()
        waitFor("the plan editor") { current(activity) is EditWorkoutFragment && current(activity).view != null }
        saveAndWaitClosed(activity)
        val workout = record("workout_plans", "Squat Focus").getAsJsonArray("workout_plans")[0].asJsonObject
        // An absent exercises_list counts as zero, so a day saved with no exercises passes either
        // way.
        assertEquals(0, workout.getAsJsonArray("exercises_list")?.size() ?: 0)
    }

    @Test
    fun aDocumentIsDeletedFromADocumentPlanOnSave() {
        val activity = home(coach = true)
        // The library is opened first so the editor has a list to return to on save.
        val library = library(activity, Section.DietPlans)
        val args = Bundle().apply {
            putSerializable("type", Section.DietPlans)
            putString("plan", record("diet_plans", "Diet Guide PDF").toString())
            putBoolean("forClient", false)
        }
        val editor = open(activity, R.id.editDocumentPlanFragment, args)
        val files = editor.requireView().findViewById<RecyclerView>(R.id.recycler_view)
        files.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED))
        files.layout(0, 0, 1080, files.measuredHeight)
        files.getChildAt(0).findViewById<View>(R.id.delete_button).performClick()
        // The deletion is confirmed in a dialog, and the list drops to one file before Save.
        press(AlertDialog.BUTTON_POSITIVE, "Delete this document")
        waitFor("the document gone") { files.adapter!!.itemCount == 1 }
        saveAndWaitClosed(activity)
        // Either the same list instance or a new PlansListFragment is accepted after closing.
        assertTrue(current(activity) === library || current(activity) is PlansListFragment)
        // Only the attachment that was not deleted remains on the server.
        val attachments = record("diet_plans", "Diet Guide PDF").getAsJsonArray("attachments").map { it.asString }
        assertEquals(listOf("https://files.example/plans/cooking-tips.mp4"), attachments)
    }

    @Test
    fun aWorkoutDocumentPlanUploadsThePickedDocument() {
        val activity = home(coach = true)
        // Workout create menu item 3 opens the document plan editor.
        createTitled(activity, Section.WorkoutPlans, 3, "Programme 2")
        // A file is written to the cache directory so that its Uri can be handed back as the
        // picked document.
        val file = java.io.File(activity.cacheDir, "programme-2.pdf").apply { writeText("%PDF-1.4 plan") }
        activity.findViewById<View>(R.id.add_item_button).performClick()
        // Add item starts an activity for a result, and the test answers it with RESULT_OK and the
        // file's Uri.
        val request = shadowOf(activity).nextStartedActivityForResult
        shadowOf(activity).receiveResult(request.intent, android.app.Activity.RESULT_OK, android.content.Intent().setData(android.net.Uri.fromFile(file)))
        waitFor("the document listed") { current(activity).requireView().findViewById<RecyclerView>(R.id.recycler_view).adapter!!.itemCount == 1 }
        saveAndWaitClosed(activity)
        val saved = record("workout_plans", "Programme 2")
        assertEquals("3", saved["type"].asString)
        val url = saved.getAsJsonArray("attachments").single().asString
        // Only the end of the stored URL is checked, since the rest comes from the server's
        // upload.
        assertTrue(url, url.endsWith("programme-2.pdf"))
    }

    private fun tabs(activity: AppCompatActivity): List<String> {
        // Reads the tab labels of the current fragment's TabLayout, in tab order.
        val layout = current(activity).requireView().findViewById<com.google.android.material.tabs.TabLayout>(R.id.tab_layout)
        return (0 until layout.tabCount).map { layout.getTabAt(it)!!.text.toString() }
    }

    @Test
    fun deletingTheMainMealPromotesItsAlternateAndTheTabsFollow() {
        val activity = home(coach = true)
        createTitled(activity, Section.DietPlans, 1, "Full Day")
        activity.findViewById<View>(R.id.add_day_button).performClick()
        waitFor("the day page") { activity.findViewById<View>(R.id.add_item_button) != null }
        activity.findViewById<View>(R.id.add_item_button).performClick()
        waitFor("the meal editor") { activity.findViewById<View>(R.id.add_alt_button) != null }
        activity.findViewById<View>(R.id.add_alt_button).performClick()
        // Adding an alternate gives the meal a second tab.
        waitFor("two tabs") { tabs(activity) == listOf("Meal 1", "Meal 2") }
        // The page at position 0 is the main meal.
        val main = current(activity).childFragmentManager.fragments.first { it is com.valterel.kahunas.coach.editPlan.diet.EditFullMealPageFragment && it.position == 0 }
        main.requireView().findViewById<View>(R.id.delete_meal_button).performClick()
        // Deleting the main meal promotes its alternate, so only that meal's tab remains.
        waitFor("the alternate promoted") { tabs(activity) == listOf("Meal 2") }
        activity.findViewById<View>(R.id.add_alt_button).performClick()
        // A new alternate can still be added after the promotion.
        waitFor("an alternate again") { tabs(activity).size == 2 }
        activity.findViewById<View>(R.id.back_button).performClick()
        waitFor("the plan editor") { current(activity) is EditDietPlanFragment && activity.findViewById<View>(R.id.save_button) != null }
        saveAndWaitClosed(activity)
        val meal = record("diet_plans", "Full Day").getAsJsonArray("diet_days")[0].asJsonObject.getAsJsonArray("meals_list")[0].asJsonObject
        // The saved meal is the promoted one, and the alternate added afterwards is its only
        // alternate.
        assertEquals("Meal 2", meal["meal_title"].asString)
        assertEquals(1, meal.getAsJsonArray("alternate_meals").size())
    }

    @Test
    fun theDayTotalsFollowTheMealsDownToZero() {
        val activity = home(coach = true)
        // Opened first so the editor sits on top of a list.
        library(activity, Section.DietPlans)
        val args = Bundle().apply {
            putSerializable("type", Section.DietPlans)
            putString("plan", record("diet_plans", "Macro Targets").toString())
            putBoolean("forClient", false)
        }
        open(activity, R.id.editDietPlanFragment, args)
        // Calories follow from the macros (4 a gram of protein or carbs, 9 of fat): 495 + 700.
        waitFor("the day's totals") { activity.findViewById<TextView>(R.id.calories_value_text)?.text?.toString() == "1195kcal" }
        assertEquals("90g", activity.findViewById<TextView>(R.id.protein_value_text).text.toString())
        // Each pass deletes the first meal shown: the 495 kcal meal first, leaving 700, then the
        // last one, leaving 0.
        for (left in listOf("700kcal", "0kcal")) {
            val meals = activity.findViewById<RecyclerView>(R.id.meals_recycler)
            // The recycler is laid out again on each pass because its rows have changed.
            meals.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED))
            meals.layout(0, 0, 1080, meals.measuredHeight)
            meals.getChildAt(0).performClick()
            waitFor("the meal editor") { activity.findViewById<View>(R.id.delete_meal_button) != null }
            activity.findViewById<View>(R.id.delete_meal_button).performClick()
            waitFor("the totals $left") { activity.findViewById<TextView>(R.id.calories_value_text)?.text?.toString() == left }
        }
    }

    /**
     * Opens the library first, then the diet editor on the stored plan with that title.
     */
    private fun editDietPlan(activity: AppCompatActivity, title: String): EditDietPlanFragment {
        library(activity, Section.DietPlans)
        val args = Bundle().apply {
            putSerializable("type", Section.DietPlans)
            putString("plan", record("diet_plans", title).toString())
            putBoolean("forClient", false)
        }
        return open(activity, R.id.editDietPlanFragment, args) as EditDietPlanFragment
    }

    @Test
    fun aMealDeletedAfterACancelledEditIsTheOnlyOneRemoved() {
        val activity = home(coach = true)
        editDietPlan(activity, "Macro Targets")
        // The first pass opens the first meal and cancels; the second opens it again and deletes
        // it, so exactly one meal may be removed.
        for (delete in listOf(false, true)) {
            waitFor("the day's meals") { activity.findViewById<RecyclerView>(R.id.meals_recycler)?.adapter?.itemCount == 2 }
            val meals = activity.findViewById<RecyclerView>(R.id.meals_recycler)
            meals.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED))
            meals.layout(0, 0, 1080, meals.measuredHeight)
            meals.getChildAt(0).performClick()
            waitFor("the meal editor") { activity.findViewById<View>(R.id.delete_meal_button) != null }
            activity.findViewById<View>(if (delete) R.id.delete_meal_button else R.id.cancel_button).performClick()
        }
        // 1195 minus the 495 kcal meal leaves 700, so the cancelled pass removed nothing.
        waitFor("the day's totals") { activity.findViewById<TextView>(R.id.calories_value_text)?.text?.toString() == "700kcal" }
        assertEquals(1, activity.findViewById<RecyclerView>(R.id.meals_recycler).adapter!!.itemCount)
    }

    @Test
    fun theDietPlanEditorOutlivesARotation() {
        val activity = home(coach = true)
        editDietPlan(activity, "Lean Bulk")
        waitFor("the day page") { activity.findViewById<View>(R.id.add_item_button) != null }
        // Recreating the last started activity goes through the same teardown and rebuild as a
        // rotation; the editor must come back as the current fragment with a view.
        val again = started.last().recreate().get()
        waitFor("the editor again") { current(again) is EditDietPlanFragment && current(again).view != null }
    }

    @Test
    fun dayNotesKeepTheirBracketsAndAmpersands() {
        val activity = home(coach = true)
        editDietPlan(activity, "Macro Targets")
        waitFor("the day page") { activity.findViewById<View>(R.id.notes_input_text) != null }
        // The save and reopen must return this text unchanged, brackets and ampersand included.
        type(activity, R.id.notes_input_text, "Snacks <fruit or nuts> & water")
        saveAndWaitClosed(activity)
        // The plan is reopened from the server's record, so the note shown is what was saved.
        editDietPlan(activity, "Macro Targets")
        waitFor("the day page") { activity.findViewById<View>(R.id.notes_input_text) != null }
        assertEquals("Snacks <fruit or nuts> & water", activity.findViewById<EditText>(R.id.notes_input_text).text.toString())
    }

    /**
     * Each day's stored totals are the targets shown after the slash in the log rows, while the
     * consumed values come from the listed foods and their units.
     */
    companion object {
        // Two logged days of the client: on target, and well under it.
        const val LOGS = """[
          {"id": "1", "user_uuid": "c1100000-0000-4000-8000-000000000001", "date": "2026-01-05", "diet_plan_day": "Training day",
           "notes": "Felt full", "completed": "1", "totals": {"calories": 460, "protein": 18, "carbs": 66, "fat": 15},
           "meals": [{"title": "Breakfast", "notes": "", "completed": "1", "totals": {"calories": 460, "protein": 18, "carbs": 66, "fat": 15},
             "foods": [{"uuid": "f00d0000-0000-4000-8000-000000000001", "number_of_units": "80"}, {"uuid": "f00d0000-0000-4000-8000-000000000002", "number_of_units": "250"}]}]},
          {"id": "2", "user_uuid": "c1100000-0000-4000-8000-000000000001", "date": "2026-01-06", "diet_plan_day": "Rest day",
           "notes": "", "completed": "0", "totals": {"calories": 1000, "protein": 50, "carbs": 100, "fat": 30},
           "meals": [{"title": "Breakfast", "notes": "", "completed": "1", "totals": {"calories": 1000, "protein": 50, "carbs": 100, "fat": 30},
             "foods": [{"uuid": "f00d0000-0000-4000-8000-000000000001", "number_of_units": "80"}]}]}
        ]"""
    }
}
