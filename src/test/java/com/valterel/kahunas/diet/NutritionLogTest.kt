package com.valterel.kahunas.diet

import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.valterel.kahunas.AppTestCase
import com.valterel.kahunas.R
import com.valterel.kahunas.client.ClientActivity
import com.valterel.kahunas.diet.dietPlan.DietPlanFragment
import com.valterel.kahunas.diet.dietPlan.KIONutritionLogManager
import com.valterel.kahunas.land
import com.valterel.kahunas.nav
import com.valterel.kahunas.rowWithTitle
import com.valterel.kahunas.shown
import com.valterel.kahunas.supportingFiles.model.KIODietFood
import com.google.gson.Gson
import com.google.gson.JsonObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test

/** The client's nutrition log: the day, adding a food, completing a meal, updating a food. */
class NutritionLogTest : AppTestCase() {

    private fun logs() = server.store.getAsJsonArray("nutrition_logs").map { it.asJsonObject }

    private fun meals(activity: ClientActivity) = activity.findViewById<RecyclerView>(R.id.diet_meals_recycler)

    private fun mealTitles(activity: ClientActivity): List<String> = meals(activity).let { r ->
        (0 until r.childCount).map { r.getChildAt(it).findViewById<TextView>(R.id.tvMealName).text.toString() }
    }

    /** Nora (a nutrition logger) opens Diet Plans from her home: the day's log. */
    private fun openLog(): ClientActivity {
        val home = land(ClientActivity::class.java, "nora@kahunas.example", "nora-pass")
        waitFor("the sections") { home.findViewById<RecyclerView>(R.id.sections_recycler).childCount > 0 }
        rowWithTitle(home.findViewById(R.id.sections_recycler), R.id.title_text_view, "Diet Plans").performClick()
        waitFor("the log") { shown(home).first == R.id.DietPlanFragment && mealTitles(home) == listOf("Breakfast", "Lunch") }
        return home
    }

    private fun text(activity: ClientActivity, id: Int) = activity.findViewById<TextView>(id).text.toString()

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
    fun aFoodIsSearchedAddedToAMealAndLogged() {
        val home = openLog()
        rowWithTitle(meals(home), R.id.tvMealName, "Lunch").findViewById<View>(R.id.add_food_text_view).performClick()
        waitFor("the search") { shown(home).first == R.id.searchFoodFragment }
        home.findViewById<EditText>(R.id.search_input_text).setText("yog")
        val results = home.findViewById<RecyclerView>(R.id.foods_recycler_view)
        waitFor("the results") { results.childCount == 1 }
        results.getChildAt(0).performClick()
        waitFor("add food") { shown(home).first == R.id.addFoodFragment }
        home.findViewById<EditText>(R.id.amount_input_text).setText("300")
        assertEquals("294kcal", text(home, R.id.calories_value_text))
        home.findViewById<Button>(R.id.add_button).performClick()
        waitFor("the log saved") {
            logs().firstOrNull()?.getAsJsonArray("meals")?.get(1)?.asJsonObject?.getAsJsonArray("foods")?.size() == 3
        }
        val yogurt = logs()[0].getAsJsonArray("meals")[1].asJsonObject.getAsJsonArray("foods")[2].asJsonObject
        assertEquals("300", yogurt["number_of_units"].asString)
        // Adding goes back to the search; back again is the log, with the yogurt eaten.
        waitFor("back on the search") { shown(home).first == R.id.searchFoodFragment }
        com.valterel.kahunas.back(home)
        waitFor("the log shown again") { shown(home).first == R.id.DietPlanFragment && text(home, R.id.calories_value_text).startsWith("1268 /") }
    }

    @Test
    fun aMealIsCompleted() {
        val home = openLog()
        rowWithTitle(meals(home), R.id.tvMealName, "Breakfast").findViewById<View>(R.id.complete_text_view).performClick()
        waitFor("the meal completed") { logs().firstOrNull()?.getAsJsonArray("meals")?.get(0)?.asJsonObject?.get("completed")?.asString == "1" }
        waitFor("the tick") {
            rowWithTitle(meals(home), R.id.tvMealName, "Breakfast").findViewById<View>(R.id.completed_icon).visibility == View.VISIBLE
        }
    }
}
