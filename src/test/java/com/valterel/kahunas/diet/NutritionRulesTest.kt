/*
 * Pins the arithmetic and merge rules of the nutrition log by checking numbers and screen state
 * after each action. Pure model checks build KIODietFood, KIODietDay and log objects directly and
 * read back their macros or meals. Screen checks go through the signed-in client, either by
 * navigating straight to a form or by opening the day's log and then changing the shared
 * KIONutritionLogManager day before asking DietPlanFragment to redraw. The ring and pie checks
 * depend on that order: the log has to be open before the day it shows is edited.
 */
package com.valterel.kahunas.diet

import android.app.AlertDialog
import android.os.Bundle
import android.view.View
import android.widget.EditText
import com.valterel.kahunas.R
import com.valterel.kahunas.client.ClientActivity
import com.valterel.kahunas.diet.dietPlan.DietPlanFragment
import com.valterel.kahunas.diet.dietPlan.KIONutritionLogManager
import com.valterel.kahunas.land
import com.valterel.kahunas.nav
import com.valterel.kahunas.pieChart.PieChartWithWorkaround
import com.valterel.kahunas.shown
import com.valterel.kahunas.supportingFiles.model.KIODietDay
import com.valterel.kahunas.supportingFiles.model.KIODietFood
import com.valterel.kahunas.supportingFiles.model.KIODietMeal
import com.valterel.kahunas.supportingFiles.model.KIOMacros
import com.valterel.kahunas.supportingFiles.model.KIONutritionLogDay
import com.valterel.kahunas.supportingFiles.model.KIONutritionLogMeal
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

/** The rules the log's jobs rest on: scaling, the calorie fallback, the checks, rings and pie, the day's merge. */
class NutritionRulesTest : NutritionTestCase() {

    /**
     * Signs in, navigates to the destination and waits until it is the shown screen and its add
     * button exists, so the fields below are ready to be typed into.
     */
    private fun opened(destination: Int): ClientActivity {
        val home = land(ClientActivity::class.java, "nora@kahunas.example", "nora-pass")
        nav(home).navigate(destination, Bundle())
        waitFor("the form") { shown(home).first == destination && home.findViewById<View>(R.id.add_button) != null }
        return home
    }

    private fun customEntry() = opened(R.id.addFoodFragment)

    private fun field(activity: ClientActivity, id: Int) = activity.findViewById<EditText>(id)

    /**
     * Reads a ring's slices as plain values, in entry order, so a test can compare fractions
     * directly.
     */
    private fun ring(activity: ClientActivity, id: Int) =
        activity.findViewById<PieChartWithWorkaround>(id).data.dataSet.entries.map { it.value }

    @Test
    fun macrosScaleFromTheDefaultServingToTheAmount() {
        // Macros scale by 150/100 = 1.5, giving 20→30, 10→15 and 5→7.5; the expected 248 kcal
        // matches 30·4 + 15·4 + 7.5·9 = 247.5, rounded.
        val plain = KIODietFood(protein = "20", carbohydrate = "10", fat = "5", weight = "100", editedWeight = 150f)
        val scaled = plain.selectedMacros()
        assertEquals(listOf(30f, 15f, 7.5f, 248f), listOf(scaled.protein, scaled.carbs, scaled.fat, scaled.calories))
        // A logged food scales from its default serving, not from the amount it was logged at.
        val logged = KIODietFood(protein = "31", default_protein = "62", fat = "3.5", default_fat = "7", weight = "100", default_metric_serving_amount = "200")
        // Scaling the defaults by 100/200 gives 62→31 and 7→3.5, the same figures as logged; the
        // kcal value matches 31·4 + 3.5·9 = 155.5, rounded to 156.
        assertEquals(listOf(31f, 3.5f, 156f), logged.selectedMacros().let { listOf(it.protein, it.fat, it.calories) })
    }

    @Test
    fun aWeightBasedFoodIsScaledOnceWhenItsMacrosAreFixed() {
        val food = KIODietFood(protein = "20", weight = "100", editedWeight = 150f)
        // After fixMacros the protein is 20·1.5 = 30, not 45, so the 1.5 factor is applied only
        // once.
        food.fixMacros()
        assertEquals(30f, food.selectedMacros().protein)
    }

    @Test
    fun typedCaloriesStayUntilTheyAreZero() {
        val home = customEntry()
        // A typed calorie figure survives a later macro edit; only once it is set to 0 does a
        // macro edit recompute it, here from 10 g protein and 10 g carbs to 80.
        field(home, R.id.calories_input_text).setText("250")
        field(home, R.id.protein_input_text).setText("10")
        assertEquals("250", field(home, R.id.calories_input_text).text.toString())
        field(home, R.id.calories_input_text).setText("0")
        field(home, R.id.carbs_input_text).setText("10")
        assertEquals("80", field(home, R.id.calories_input_text).text.toString())
    }

    @Test
    fun anEmptyOrZeroAmountAndAnEmptyNameAreRefused() {
        val home = customEntry()
        val amount = field(home, R.id.amount_input_text)
        for (refused in listOf("", "0")) {
            // The error is cleared before each try, so the check reads the error set by this click
            // and not one left over from the previous value.
            amount.error = null
            amount.setText(refused)
            home.findViewById<View>(R.id.add_button).performClick()
            // A refused amount is flagged with an empty error text, while a missing name carries
            // the required-field message checked below.
            assertEquals("", amount.error?.toString())
        }
        amount.setText("100")
        home.findViewById<View>(R.id.add_button).performClick()
        assertEquals(context.getString(R.string.field_is_required), field(home, R.id.title_input_text).error?.toString())
        // Even after a refusal the button stays enabled and the form stays on screen, so the user
        // can correct it and try again.
        assertTrue(home.findViewById<View>(R.id.add_button).isEnabled)
        assertEquals(R.id.addFoodFragment, shown(home).first)
    }

    @Test
    fun aNewFoodNeedsANameAndKeepsCaloriesTypedLast() {
        val home = opened(R.id.createFoodFragment)
        // The food count is taken first, so the wait below can spot the one new food that the
        // second click creates.
        val foods = server.store.getAsJsonArray("foods").size()
        field(home, R.id.protein_input_text).setText("10")
        field(home, R.id.serving_size_input_text).setText("100")
        field(home, R.id.amount_input_text).setText("50")
        home.findViewById<View>(R.id.add_button).performClick()
        assertEquals(context.getString(R.string.field_is_required), field(home, R.id.title_input_text).error?.toString())
        field(home, R.id.title_input_text).setText("Tofu")
        // Calories are typed after the protein, so the stored 150 shows that the typed value is
        // kept rather than being worked out from the 10 g of protein.
        field(home, R.id.calories_input_text).setText("150")
        home.findViewById<View>(R.id.add_button).performClick()
        waitFor("created") { server.store.getAsJsonArray("foods").size() == foods + 1 }
        val tofu = server.store.getAsJsonArray("foods").last().asJsonObject
        assertEquals(listOf("Tofu", "150", "10", "50"), listOf("name", "calories", "protein", "number_of_units").map { tofu[it].asString })
    }

    @Test
    fun copyingOffersOpenMealsToCopyToAndMealsWithFoodsToCopyFrom() {
        // Seeds a log four days ahead with one completed meal that has a food and one open, empty
        // meal; the copy dialogs are judged against these two meals.
        server.store.getAsJsonArray("nutrition_logs").add(com.google.gson.JsonParser.parseString("""
            {"id": 91, "user_uuid": "$NORA_UUID", "date": "${day(4)}", "meals": [
              {"title": "Eaten", "completed": "1", "foods": [{"uuid": "$SALMON", "number_of_units": "180"}]},
              {"title": "Nothing yet", "completed": "0", "foods": []}]}
        """))
        val home = openLog()
        for ((choice, offered) in listOf("Copy meal to another day" to listOf("Nothing yet", "+ Add Meal"), "Copy meal from another day" to listOf("Eaten"))) {
            meal(home, "Lunch").findViewById<View>(R.id.copy_image_view).performClick()
            pickInMenu(choice)
            pickDate(day(4))
            // Copying to another day lists only the open meal plus an add-meal item, and copying
            // from it lists only the meal with foods; the items are read from whichever dialog is
            // newest.
            waitFor(choice) { (ShadowDialog.getLatestDialog() as? AlertDialog)?.let { shadowOf(it).items?.map { i -> i.toString() } } == offered }
            latestAlert().dismiss()
        }
    }

    @Test
    fun ringsAreCappedAtTheTargetAndThePieSplitsTheGramsWithoutOne() {
        val home = openLog()
        val day = KIONutritionLogManager.shared.currentLogDay!!
        // Edits the manager's live day directly and then redraws, so the rings show these totals
        // without a server round trip.
        day.meals!![1].foodMeal!!.removeAt(1)
        day.meals!![0].foodMeal!!.add(KIODietFood(name = "Olive oil", fat = "100", weight = "100"))
        DietPlanFragment.instance!!.refreshNutritionLog()
        // Protein: 22g of 84g; fat: 115.5g of a 22.5g target fills the ring.
        assertEquals(22f / 84f, ring(home, R.id.protein_pie_chart_view)[0], 0.001f)
        // Fat of 115.5 g against a 22.5 g target fills the ring completely and leaves nothing for
        // the empty slice; the label shows the target rounded to 23.
        assertEquals(listOf(1f, 0f), ring(home, R.id.fat_pie_chart_view))
        assertEquals("115.5 / 23g", text(home, R.id.fat_value_text))

        // Once the day's totals are zeroed, the fat ring is hidden and the calories chart turns
        // into a pie of the gram totals.
        day.totals = KIOMacros.zero()
        DietPlanFragment.instance!!.refreshNutritionLog()
        val pie = ring(home, R.id.calories_pie_chart_view)
        // Each slice is its grams over the 22 + 109 + 115.5 = 246.5 g total.
        assertEquals(listOf(22f, 109f, 115.5f).map { it / 246.5f }, pie)
        assertEquals(View.GONE, home.findViewById<View>(R.id.fat_pie_chart_view).visibility)
        assertEquals("1563kcal", text(home, R.id.calories_value_text))
    }

    @Test
    fun aPlanDayKeepsCompletedMealsAndDropsMealsBeyondThePlan() {
        // The plan is cleared first so that setData works only from the day passed in.
        KIONutritionLogManager.shared.currentDietPlan = null
        val food = KIODietFood(name = "Oats", protein = "10", weight = "80")
        val plan = KIODietDay(diet_plan_day = "Day 1", notes = "Plan notes", meals_list = arrayListOf(
            KIODietMeal(meal_title = "Breakfast", food = arrayListOf(food)), KIODietMeal(meal_title = "Lunch", food = arrayListOf(food))))
        val done = KIONutritionLogMeal(title = "Brunch", completed = "1", totals = KIOMacros.zero().apply { protein = 30f })
        val logged = KIONutritionLogDay(notes = "Mine", meals = arrayListOf(done, KIONutritionLogMeal(title = "Open"), KIONutritionLogMeal(title = "Extra")))
        logged.setData(plan)
        // The completed Brunch keeps its place, the open meal is replaced by the plan's Lunch, and
        // Extra, a third meal beyond the plan's two, is dropped.
        assertEquals(listOf("Brunch", "Lunch"), logged.meals!!.map { it.title })
        assertEquals("Mine", logged.notes)
        // 40 = the 30 g already in Brunch plus the 10 g of Oats that the plan's Lunch brings in.
        assertEquals(40f, logged.totals!!.protein)
    }

    @Test
    fun onlyMealsBeyondThePlanDaysSelectedMealsCanBeDeleted() {
        val meal = KIODietMeal(meal_title = "Meal")
        KIONutritionLogManager.shared.currentDay = KIODietDay(meals_list = arrayListOf(meal, meal, meal), selected_meals = arrayListOf(meal))
        // With one selected meal in the day, index 0 cannot be deleted but index 1 can; with no
        // current day, every index can.
        assertFalse(KIONutritionLogManager.shared.canDeleteMeal(0))
        assertTrue(KIONutritionLogManager.shared.canDeleteMeal(1))
        KIONutritionLogManager.shared.currentDay = null
        assertTrue(KIONutritionLogManager.shared.canDeleteMeal(0))
    }
}
