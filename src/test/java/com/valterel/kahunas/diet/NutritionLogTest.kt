/*
 * Checks the client's nutrition log for the current day and for other dates, starting each test
 * from openLog. Tests tap the log's views and pick in its menus and date picker. Each effect is
 * awaited with waitFor, then checked both on screen and in what the server stored, read through
 * logOf for the day and storedMeals for its meals. Dates are given as day offsets, with day(0) as
 * today, which the log labels "Today" while other dates use the "EEE, MMM d" pattern.
 */
package com.valterel.kahunas.diet

import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.tabs.TabLayout
import com.google.gson.Gson
import com.valterel.kahunas.R
import com.valterel.kahunas.diet.dietPlan.DietPlanFragment
import com.valterel.kahunas.shown
import com.valterel.kahunas.supportingFiles.model.KIODietPlan
import com.valterel.kahunas.uiUtils.Section
import org.junit.Assert.assertEquals
import org.junit.Test
import java.text.SimpleDateFormat

/** The client's nutrition log, the day: its date, plan day, meals, notes, completion and plan. */
class NutritionLogTest : NutritionTestCase() {

    @Test
    fun theDaysLogShowsThePlanDayTheRingsAndTheMeals() {
        val home = openLog()
        assertEquals("Nutrition Log", text(home, R.id.title_text_view))
        assertEquals("Today", text(home, R.id.date_text_view))
        assertEquals("Day 1", text(home, R.id.days_text_view))
        // The plan day's foods are eaten as planned: Breakfast 471kcal, Lunch 503kcal of a 974 target.
        assertEquals("974 / 974kcal", text(home, R.id.calories_value_text))
        assertEquals(View.VISIBLE, home.findViewById<View>(R.id.fat_pie_chart_view).visibility)
    }

    @Test
    fun theDateMovesWithTheArrowsAndThePicker() {
        val home = openLog()
        home.findViewById<View>(R.id.prev_date_button).performClick()
        // The expected text is built with the same pattern in the default locale instead of being
        // hard-coded, so it matches whatever date the run falls on.
        val yesterday = SimpleDateFormat("EEE, MMM d").format(calendarOf(day(-1)).time)
        waitFor("yesterday") { text(home, R.id.date_text_view) == yesterday }
        home.findViewById<View>(R.id.next_date_button).performClick()
        waitFor("today again") { text(home, R.id.date_text_view) == "Today" }

        // The log is seeded before the picker opens, so the picked date already has a Supper meal
        // to show.
        seedLog(day(-3), "Supper", mapOf(SALMON to "90"))
        home.findViewById<View>(R.id.date_text_view).performClick()
        pickDate(day(-3))
        waitFor("the day logged then") { mealTitles(home) == listOf("Supper") }
        assertEquals(SimpleDateFormat("EEE, MMM d").format(calendarOf(day(-3)).time), text(home, R.id.date_text_view))
        // The picked date shows its own plan day, Day 2, not today's Day 1.
        assertEquals("Day 2", text(home, R.id.days_text_view))
    }

    @Test
    fun anotherPlanDayIsFollowed() {
        val home = openLog()
        home.findViewById<View>(R.id.days_text_view).performClick()
        // The menu has one item for each plan day of the diet plan.
        assertEquals(listOf("Day 1", "Day 2"), menuTitles())
        pickInMenu("Day 2")
        waitFor("day 2's meals") { mealTitles(home) == listOf("Breakfast", "Dinner") }
        assertEquals("Day 2", text(home, R.id.days_text_view))
        // Choosing a plan day is also stored on today's log as diet_plan_day, not only shown.
        assertEquals("Day 2", logOf(day(0))!!["diet_plan_day"].asString)
    }

    @Test
    fun aMealIsAdded() {
        val home = openLog()
        home.findViewById<View>(R.id.tv_add_meal).performClick()
        // A new meal is named after its position, so with Breakfast and Lunch present it becomes
        // Meal 3, appended last both on screen and in the store.
        waitFor("meal 3") { mealTitles(home) == listOf("Breakfast", "Lunch", "Meal 3") }
        assertEquals(listOf("Breakfast", "Lunch", "Meal 3"), storedMeals()!!.map { it["title"].asString })
    }

    @Test
    fun theDaysNotesAreSavedOnClose() {
        val home = openLog()
        home.findViewById<View>(R.id.day_notes_button).performClick()
        // editNote's result is the note shown before editing, here the plan's note, and it then
        // types the new text; the save is awaited because it happens only when the note closes.
        assertEquals("Drink 3 litres of water", editNote("Rest day, eat light"))
        waitFor("the notes saved") { logOf(day(0))?.get("notes")?.asString == "Rest day, eat light" }
    }

    @Test
    fun aMealsNotesAreSavedOnClose() {
        val home = openLog()
        meal(home, "Breakfast").findViewById<View>(R.id.notes_image_view).performClick()
        assertEquals("Before training", editNote("After training"))
        waitFor("the meal's notes saved") { storedMeals()?.get(0)?.get("notes")?.asString == "After training" }
    }

    @Test
    fun aFoodIsSearchedAddedToAMealAndLogged() {
        val home = openLog()
        meal(home, "Lunch").findViewById<View>(R.id.add_food_text_view).performClick()
        waitFor("the search") { shown(home).first == R.id.searchFoodFragment }
        home.findViewById<EditText>(R.id.search_input_text).setText("yog")
        val results = home.findViewById<RecyclerView>(R.id.foods_recycler_view)
        waitFor("the results") { results.childCount == 1 }
        results.getChildAt(0).performClick()
        waitFor("add food") { shown(home).first == R.id.addFoodFragment }
        home.findViewById<EditText>(R.id.amount_input_text).setText("300")
        // The preview follows the amount before anything is saved: 300 units of the yogurt come to
        // 294kcal.
        assertEquals("294kcal", text(home, R.id.calories_value_text))
        home.findViewById<Button>(R.id.add_button).performClick()
        waitFor("the log saved") { storedMeals()?.get(1)?.getAsJsonArray("foods")?.size() == 3 }
        assertEquals("300", storedMeals()!![1].getAsJsonArray("foods")[2].asJsonObject["number_of_units"].asString)
        // Adding goes back to the search; back again is the log, with the yogurt eaten.
        waitFor("back on the search") { shown(home).first == R.id.searchFoodFragment }
        com.valterel.kahunas.back(home)
        // Back on the log, the total is the planned 974 plus the yogurt's 294, that is 1268, so
        // the log has reloaded with the new food counted.
        waitFor("the log shown again") { shown(home).first == R.id.DietPlanFragment && text(home, R.id.calories_value_text).startsWith("1268 /") }
    }

    @Test
    fun aMealIsCompleted() {
        val home = openLog()
        meal(home, "Breakfast").findViewById<View>(R.id.complete_text_view).performClick()
        // The stored completion flag is the string "1", not a boolean.
        waitFor("the meal completed") { storedMeals()?.get(0)?.get("completed")?.asString == "1" }
        waitFor("the tick") { meal(home, "Breakfast").findViewById<View>(R.id.completed_icon).visibility == View.VISIBLE }
    }

    @Test
    fun theDayIsCompletedWithConfetti() {
        val home = openLog()
        // The burst is drawn on an overlay that the log's container holds while it runs.
        val shownOn = ArrayList<View>()
        // The listener records every view added to the container, so the overlay is caught even if
        // it is removed before the next check runs.
        home.findViewById<ViewGroup>(R.id.diet_plan_parent_container).setOnHierarchyChangeListener(object : ViewGroup.OnHierarchyChangeListener {
            override fun onChildViewAdded(parent: View?, child: View?) { child?.let { shownOn.add(it) } }
            override fun onChildViewRemoved(parent: View?, child: View?) {}
        })
        home.findViewById<View>(R.id.complete_day_button).performClick()
        // The fragment is reached through its static instance, which has to be set while the log
        // is shown or the !! throws.
        waitFor("the confetti") { DietPlanFragment.instance!!.confetti.overlay in shownOn }
        waitFor("the day completed") { logOf(day(0))?.get("completed")?.asString == "1" }
        // Once the day is completed, both the complete button and the day options are hidden.
        waitFor("the day's controls hidden") { home.findViewById<View>(R.id.complete_day_button).visibility == View.GONE }
        assertEquals(View.GONE, home.findViewById<View>(R.id.day_options_view).visibility)
    }

    @Test
    fun theDietPlanOpensFromTheHeader() {
        val home = openLog()
        home.findViewById<View>(R.id.imgolddietplan).performClick()
        waitFor("the plan") { shown(home).first == R.id.viewPlanContainerFragment }
        // The second part of shown holds the navigation arguments, which carry the section and the
        // plan as a JSON string.
        val args = shown(home).second!!
        assertEquals(Section.DietPlans, args.getSerializable("plansSection"))
        // The plan is rebuilt from its JSON with Gson to check which plan was opened.
        assertEquals("d1e70000-0000-4000-8000-000000000001", Gson().fromJson(args.getString("plan"), KIODietPlan::class.java).planId)
        // The plan screen shows one tab for each of the two plan days listed in the log's day
        // menu.
        waitFor("the plan's days") { home.findViewById<TabLayout>(R.id.tab_layout)?.tabCount == 2 }
    }
}
