/*
 * Checks the plan's shopping list, where each food's total is the sum over the plan's days of its
 * amount times that day's multiplier field. The helper opens the plan, waits for the day tabs,
 * opens the list, and reads it as a name-to-amount map. Tests then change a multiplier, or remove
 * a day on the fake server, and compare the new totals.
 */
package com.valterel.kahunas.diet

import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.tabs.TabLayout
import com.valterel.kahunas.PlanScreens
import com.valterel.kahunas.R
import com.valterel.kahunas.uiUtils.Section
import kahunas.server.planById
import org.junit.Assert.assertEquals
import org.junit.Test
import org.robolectric.annotation.Config

/** Job 4: the shopping list of a full diet plan, a row per food and unit over the plan's days. */
@Config(qualifiers = "h1200dp")
class ShoppingListTest : PlanScreens() {

    /**
     * Waits for the tab count first so that the list is built from the full set of days; the list
     * counts as ready once it has any rows.
     */
    private fun openShoppingList(activity: AppCompatActivity, days: Int) {
        openPlan(activity, Section.DietPlans, planJson(LEAN_BULK))
        waitFor("the plan's days") { activity.findViewById<TabLayout>(R.id.tab_layout)?.tabCount == days }
        activity.findViewById<View>(R.id.shopping_list_button).performClick()
        waitFor("the shopping list") { activity.findViewById<RecyclerView>(R.id.food_data_recycler_view)?.childCount ?: 0 > 0 }
    }

    private fun foods(activity: AppCompatActivity): Map<String, String> {
        val list = activity.findViewById<RecyclerView>(R.id.food_data_recycler_view)
        // associate keeps only the last row for a repeated name, so each food name must appear on
        // a single row.
        return (0 until list.childCount).associate { i ->
            val row = list.getChildAt(i)
            row.findViewById<TextView>(R.id.food_name).text.toString() to row.findViewById<TextView>(R.id.food_amount).text.toString()
        }
    }

    @Test
    fun foodsAreSummedOverTheDaysAndADaysMultiplierChangesOnlyItsShare() {
        val activity = client()
        openShoppingList(activity, 2)
        assertEquals("Shopping List", activity.findViewById<TextView>(R.id.title_text_view).text.toString())
        val days = activity.findViewById<RecyclerView>(R.id.days_recycler_view)
        assertEquals(listOf("Day 1", "Day 2"), (0 until days.childCount).map { days.getChildAt(it).findViewById<TextView>(R.id.day_name).text.toString() })
        assertEquals("1", days.getChildAt(0).findViewById<EditText>(R.id.day_edittext).text.toString())
        assertEquals(mapOf("Oats" to "160g", "Milk" to "250ml", "Rice" to "250.5g", "Chicken" to "200g", "Salmon" to "180g"), foods(activity))

        days.getChildAt(1).findViewById<EditText>(R.id.day_edittext).setText("3")
        // Day 2 at ×3 lifts Oats from 160 to 320, so each day holds 80 g; Rice goes from 250.5 to
        // 450.5, so day 2 holds 100 g and day 1 holds 150.5 g; Milk is unchanged because only day
        // 1 has it.
        waitFor("the new totals") { foods(activity)["Oats"] == "320g" }
        assertEquals("450.5g", foods(activity)["Rice"])
        assertEquals("250ml", foods(activity)["Milk"])
    }

    @Test
    fun aOneDayPlanIsCountedForAWeek() {
        // Removes day 2 on the server before the client loads the plan, leaving a plan with one
        // day.
        server.planById("diet", LEAN_BULK)!!.getAsJsonArray("diet_days").remove(1)
        val activity = client()
        openShoppingList(activity, 1)
        // A single day defaults to a multiplier of 7, giving Oats 80·7 = 560 g and Rice 150.5·7 =
        // 1053.5 g.
        assertEquals("7", activity.findViewById<RecyclerView>(R.id.days_recycler_view).getChildAt(0).findViewById<EditText>(R.id.day_edittext).text.toString())
        assertEquals("560g", foods(activity)["Oats"])
        assertEquals("1053.5g", foods(activity)["Rice"])
    }
}
