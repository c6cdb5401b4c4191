/*
 * Exercises the per-meal actions of today's log: swapping in an alternate, deleting an added meal,
 * copying meals and foods to and from other dates, and changing or removing a logged food. Each
 * test opens the log and taps an icon on one meal's card, found through meal. It then picks in the
 * popup menu and, for copies, in the date picker and then in a list dialog of target or source
 * meals. Results are awaited on screen and in the stored meals, where foods are compared by uuid
 * using the constants for the foods checked here.
 */
package com.valterel.kahunas.diet

import android.app.AlertDialog
import android.content.DialogInterface
import android.view.View
import android.widget.EditText
import androidx.recyclerview.widget.RecyclerView
import com.valterel.kahunas.R
import com.valterel.kahunas.client.ClientActivity
import com.valterel.kahunas.shown
import org.junit.Assert.assertEquals
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

/** The log's meals: alternates, deleting, copying between dates, and a logged food's amount. */
class NutritionMealsTest : NutritionTestCase() {
    companion object {
        const val EGGS = "f00d0000-0000-4000-8000-000000000003"
        const val BREAD = "f00d0000-0000-4000-8000-000000000004"
        const val CHICKEN = "f00d0000-0000-4000-8000-000000000006"
    }

    /**
     * Returns the meal's food uuids in stored order, or null when the meal or its foods are
     * absent, so a wait just polls again on null.
     */
    private fun uuids(meal: com.google.gson.JsonObject?) = meal?.getAsJsonArray("foods")?.map { it.asJsonObject["uuid"].asString }

    private fun foodRows(activity: ClientActivity, title: String) =
        meal(activity, title).findViewById<RecyclerView>(R.id.diet_foods_recycler_view)

    /** Waits for the list dialog with this title, and its items. */
    private fun listDialog(title: String): List<String> {
        // The as? cast yields null for dialogs that are not AlertDialog, so the wait keeps polling
        // until the latest dialog is an alert with exactly this title.
        waitFor(title) { (ShadowDialog.getLatestDialog() as? AlertDialog)?.let { shadowOf(it).title?.toString() == title } == true }
        // The dialog's choices as text, in the order they are shown.
        return shadowOf(latestAlert()).items.map { it.toString() }
    }

    private fun copy(activity: ClientActivity, meal: String, choice: String, date: String) {
        meal(activity, meal).findViewById<View>(R.id.copy_image_view).performClick()
        pickInMenu(choice)
        pickDate(date)
    }

    @Test
    fun anAlternateMealIsSwappedIn() {
        val home = openLog()
        // Only a meal with alternates shows the swap icon, and Lunch has none.
        assertEquals(View.GONE, meal(home, "Lunch").findViewById<View>(R.id.refresh_image_view).visibility)
        meal(home, "Breakfast").findViewById<View>(R.id.refresh_image_view).performClick()
        // The menu offers the current meal itself and its alternate.
        assertEquals(listOf("Breakfast", "Eggs on toast"), menuTitles())
        pickInMenu("Eggs on toast")
        waitFor("the alternate") { mealTitles(home) == listOf("Eggs on toast", "Lunch") }
        // Breakfast is replaced in place at index 0, and its foods become the alternate's eggs and
        // bread.
        assertEquals(listOf(EGGS, BREAD), uuids(storedMeals()!![0]))
    }

    @Test
    fun anAddedMealIsDeletedButNotAPlanMeal() {
        val home = openLog()
        home.findViewById<View>(R.id.tv_add_meal).performClick()
        waitFor("meal 3") { mealTitles(home) == listOf("Breakfast", "Lunch", "Meal 3") }
        // Plan meals hide the delete icon, so only a meal the user added can be deleted.
        assertEquals(View.GONE, meal(home, "Lunch").findViewById<View>(R.id.img_delete).visibility)
        meal(home, "Meal 3").findViewById<View>(R.id.img_delete).performClick()
        waitFor("the question") { latestDialogMessage() == "Do you want to delete Meal 3?" }
        latestAlert().getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        // Both the screen and the store have to drop the meal, leaving two.
        waitFor("meal 3 gone") { mealTitles(home) == listOf("Breakfast", "Lunch") && storedMeals()?.size == 2 }
    }

    @Test
    fun aMealIsCopiedToANewMealOfAnEmptyDate() {
        val home = openLog()
        copy(home, "Breakfast", "Copy meal to another day", day(1))
        // A date with no meals offers only a new meal as the copy target.
        assertEquals(listOf("+ Add Meal"), listDialog("Copy to meal"))
        shadowOf(latestAlert()).clickOnItem(0)
        // Both Breakfast foods land in the date's first meal, named Meal 1 as the first meal
        // there.
        waitFor("the copy saved") { uuids(storedMeals(day(1))?.firstOrNull())?.size == 2 }
        assertEquals("Meal 1", storedMeals(day(1))!![0]["title"].asString)
    }

    @Test
    fun aFoodIsCopiedIntoAnOpenMealOfALoggedDate() {
        seedLog(day(2), "Dinner", mapOf(SALMON to "180"))
        val home = openLog()
        meal(home, "Lunch").findViewById<View>(R.id.copy_image_view).performClick()
        // After the two whole-meal options, each of Lunch's foods gets its own copy option, Rice
        // then Chicken.
        assertEquals(listOf("Copy meal to another day", "Copy meal from another day", "Copy Rice to another day", "Copy Chicken to another day"), menuTitles())
        pickInMenu("Copy Chicken to another day")
        pickDate(day(2))
        // A logged date lists its meals before the option to add a new one.
        assertEquals(listOf("Dinner", "+ Add Meal"), listDialog("Copy to meal"))
        shadowOf(latestAlert()).clickOnItem(0)
        // The chicken is appended after the salmon already in Dinner.
        waitFor("the chicken in dinner") { uuids(storedMeals(day(2))?.firstOrNull()) == listOf(SALMON, CHICKEN) }
    }

    @Test
    fun aMealIsCopiedFromALoggedDate() {
        seedLog(day(-1), "Dinner", mapOf(SALMON to "90"))
        val home = openLog()
        copy(home, "Lunch", "Copy meal from another day", day(-1))
        // Copying from a date lists only that date's meals, with no add option.
        assertEquals(listOf("Dinner"), listDialog("Copy from meal"))
        shadowOf(latestAlert()).clickOnItem(0)
        waitFor("the salmon in lunch") { uuids(storedMeals()?.get(1))?.lastOrNull() == SALMON }
        // Lunch held Rice and Chicken, so the copied salmon makes three rows.
        waitFor("three foods shown") { foodRows(home, "Lunch").childCount == 3 }
    }

    @Test
    fun copyingFromADateWithNothingLoggedSaysSo() {
        val home = openLog()
        // No log was seeded five days back, so there is nothing to copy.
        copy(home, "Lunch", "Copy meal from another day", day(-5))
        waitFor("the message") { latestDialogMessage() == "Selected day is empty" }
    }

    @Test
    fun aLoggedFoodsAmountIsChanged() {
        val home = openLog()
        // Lunch's second row is Chicken, which opens on the update screen.
        foodRows(home, "Lunch").getChildAt(1).performClick()
        waitFor("the food") { shown(home).first == R.id.updateFoodFragment }
        assertEquals("Chicken", home.findViewById<EditText>(R.id.title_input_text).text.toString())
        home.findViewById<EditText>(R.id.amount_input_text).setText("100")
        // At 100 units the preview shows 156kcal.
        assertEquals("156kcal", text(home, R.id.calories_value_text))
        home.findViewById<View>(R.id.add_button).performClick()
        waitFor("the amount saved") { storedMeals()?.get(1)?.getAsJsonArray("foods")?.get(1)?.asJsonObject?.get("number_of_units")?.asString == "100" }
        // The total falls from 974 to 819, so the chicken had counted 311kcal before the change:
        // 974 - 311 + 156 = 819.
        waitFor("the log again") { shown(home).first == R.id.DietPlanFragment && text(home, R.id.calories_value_text).startsWith("819 /") }
    }

    @Test
    fun aLoggedFoodIsRemoved() {
        val home = openLog()
        meal(home, "Breakfast").findViewById<View>(R.id.img_edit).performClick()
        // The edit menu lists Breakfast's foods in order.
        assertEquals(listOf("Oats", "Milk"), menuTitles())
        pickInMenu("Milk")
        waitFor("the food") { shown(home).first == R.id.updateFoodFragment }
        // On the update screen the cancel button removes the food from its meal, as the next wait
        // shows.
        home.findViewById<View>(R.id.cancel_button).performClick()
        waitFor("milk removed") { storedMeals()?.get(0)?.getAsJsonArray("foods")?.size() == 1 }
        // The log has to reload with Breakfast down to one row.
        waitFor("the log again") { shown(home).first == R.id.DietPlanFragment && foodRows(home, "Breakfast").childCount == 1 }
    }
}
