/*
 * Models a diet-plan meal, with its foods and alternate meals, and builds a map of it for a plan
 * payload. calculateTotalMacros writes the inherited calories, protein, carbohydrate and fat
 * strings, either by summing the meal's foods or by deriving calories from the meal's own macros.
 * getDict calls it for every non-Full plan type, so building that map also overwrites those
 * fields.
 */
package com.valterel.kahunas.supportingFiles.model

import com.valterel.kahunas.supportingFiles.Extensions.floatOrNull
import java.text.DecimalFormat
import kotlin.math.roundToInt

data class KIODietMeal(
    var subtotal_proteins: Int? = null,
    var subtotal_calories: Int? = null,
    var meal_title: String? = null,
    var meal_notes: String? = null,
    var weight: String? = null,
    var subtotal_fats: Int? = null,
    var subtotal_carbs: Int? = null,
    var meal_id: KIOMealFood? = null,
    var food: ArrayList<KIODietFood>? = null,
    var alternate_meals: ArrayList<KIODietMeal>? = null,
    override var calories: String? = null,
    override var carbohydrate: String? = null,
    override var protein: String? = null,
    override var fat: String? = null
) : KIODietMacrosItem() {
    override val itemTitle: String?
        get() = meal_title

    /**
     * Prefers the direct food list and falls back to the one held by meal_id.
     */
    fun foods(): ArrayList<KIODietFood>? {
        return food ?: meal_id?.food
    }

    fun calculateTotalMacros() {
        val foods = food ?: meal_id?.food

        if (foods != null && foods.isNotEmpty()) {
            var totalCalories = 0f
            var totalProtein = 0f
            var totalCarbs = 0f
            var totalFats = 0f

            foods.forEach { fd ->
                totalCalories += fd.caloriesFromMacros
                totalProtein += fd.protein?.floatOrNull() ?: 0f
                totalCarbs += fd.carbohydrate?.floatOrNull() ?: 0f
                totalFats += fd.fat?.floatOrNull() ?: 0f
            }

            // Drops trailing zeros and keeps at most two decimals, so 3.0 becomes "3" and 2.5
            // stays "2.5".
            val formatter = DecimalFormat("#0.##")
            this.calories = formatter.format(totalCalories)
            this.protein = formatter.format(totalProtein)
            this.carbohydrate = formatter.format(totalCarbs)
            this.fat = formatter.format(totalFats)
        } else {
            // No foods: derive calories from the macros (4 per protein/carb, 9 per fat)
            val protein = protein?.floatOrNull() ?: 0f
            val carbohydrate = carbohydrate?.floatOrNull() ?: 0f
            val fat = fat?.floatOrNull() ?: 0f
            // With protein 10, carbs 20 and fat 5, the result is 40 + 80 + 45 = 165.
            val calories = protein * 4 + carbohydrate * 4 + fat * 9
            this.calories = calories.roundToInt().toString()
        }
    }

    fun getDict(type: String, alternate: Boolean = false): HashMap<String, Any?> {
        val dictionary = HashMap<String, Any?>()

        dictionary["meal_title"] = meal_title ?: ""

        if (type == KIODietPlanType.Full.value) {
            dictionary["meal_notes"] = meal_notes ?: ""
            // This prefers meal_id's foods over the direct list, the reverse of the order in
            // foods().
            val foodDictionaries = (meal_id?.food ?: food)?.map { it.getDict() }
            // Alternate meals put the food maps at the top level, while a main meal nests them
            // under meal_id.
            if (alternate) {
                dictionary["food"] = foodDictionaries
            } else {
                dictionary["meal_id"] = mapOf("food" to foodDictionaries)
            }
            // Each alternate meal is built with alternate = true, so its foods are written at its
            // own top level.
            dictionary["alternate_meals"] = alternate_meals?.map { it.getDict(type, true) }
        } else {
            calculateTotalMacros()
            dictionary["calories"] = calories ?: ""
            dictionary["protein"] = protein ?: ""
            dictionary["carbohydrate"] = carbohydrate ?: ""
            dictionary["fat"] = fat ?: ""
        }

        return dictionary
    }
}
