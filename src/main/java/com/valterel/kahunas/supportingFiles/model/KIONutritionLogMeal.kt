/*
 * Represents one nutrition-log meal, read and written with Gson field names, holding its foods,
 * planned totals and consumed macros. Consumed values are summed from each food's selected macros,
 * and getDictionary flattens the meal to its title, notes, completed flag, totals and each food's
 * uuid and unit count. Adding foods saves through the shared log manager, and initFromMeal builds
 * an entry from a diet meal.
 */
package com.valterel.kahunas.supportingFiles.model

import com.valterel.kahunas.diet.dietPlan.KIONutritionLogManager
import com.valterel.kahunas.supportingFiles.Extensions
import com.google.gson.annotations.SerializedName

// This can be initialized from a KIODietMeal
data class KIONutritionLogMeal(val meal_number: Int = 0, @SerializedName("id") var id: String? = null, @SerializedName("title") var title: String? = null,
                          @SerializedName("notes") var notes: String? = null, @SerializedName("completed") var completed: String? = null, @SerializedName("nutrition_id") var nutritionId: String? = null,
                          @SerializedName("totals") var totals: KIOMacros? = KIOMacros.zero(), @SerializedName("updated_on") var updatedOn: String? = null, @SerializedName("created_on") var createdOn: String? = null,
                          @SerializedName("consumed") var consumed: KIOMacros? = KIOMacros.zero(),@SerializedName("foodMeal") var foodMeal: ArrayList<KIODietFood>? = ArrayList<KIODietFood>()
                          ) {

    /**
     * Sums the four macros over all foods, counting a null macro as 0; with no foods, or a null
     * list, every value is 0.
     */
    fun calculateConsumed(): KIOMacros {

        var kcalConsumed = 0f
        var proteinConsumed = 0f
        var carbsConsumed = 0f
        var fatsConsumed = 0f

        this.foodMeal?.forEach {
            it.fixMacros()
            val macros = it.selectedMacros()
            kcalConsumed += macros.calories ?: 0f
            proteinConsumed += macros.protein ?: 0f
            carbsConsumed += macros.carbs ?: 0f
            fatsConsumed += macros.fat ?: 0f

        }

        // Only calories are tested, but a NaN there zeroes all four sums, so one food with NaN
        // calories resets the whole result.
        if (kcalConsumed.isNaN()) {
            kcalConsumed = 0f
            proteinConsumed = 0f
            carbsConsumed = 0f
            fatsConsumed = 0f
        }

        val macros = KIOMacros.zero()
        macros.calories = kcalConsumed
        macros.protein = proteinConsumed
        macros.carbs = carbsConsumed
        macros.fat = fatsConsumed
        return macros
    }

    fun getDictionary() : HashMap<String, Any?> {
        val dict = HashMap<String, Any?>()
        dict.set("title", this.title ?: "")
        dict.set("notes", this.notes ?: "")
        // A missing completed flag is sent as "0", and a missing title or notes as an empty
        // string.
        dict.set("completed", this.completed ?: "0")
        dict.set("totals", this.totals?.getDict())
        val foodDict: ArrayList<HashMap<String, Any?>> = ArrayList<HashMap<String, Any?>>()
        this.foodMeal?.forEach {
            val fDict = HashMap<String, Any?>()
            fDict.set("uuid", it.foodId() ?: "")
            fDict.set("number_of_units", it.selectedAmount() ?: "")
            foodDict.add(fDict)
        }

        dict.set("foods", foodDict)
        return dict
    }

    fun addFood(food: KIODietFood) {
        addFoods(arrayListOf(food))
    }

    /**
     * Pass save = false to append foods without calling saveData on the shared log manager.
     */
    fun addFoods(foods: ArrayList<KIODietFood>, save: Boolean = true) {
        // Without this, the safe-call addAll below would silently drop the foods while the list is
        // null.
        if (foodMeal == null) {
            foodMeal = ArrayList<KIODietFood>()
        }
        this.foodMeal?.addAll(foods)
        if (save) {
            KIONutritionLogManager.shared.saveData()
        }
    }

    companion object {
        fun initFromMeal(meal: KIODietMeal): KIONutritionLogMeal {
            val ml = KIONutritionLogMeal()
            ml.title = meal.meal_title
            ml.foodMeal = meal.foods()

            ml.totals = KIOMacros.zero()
            // Runs before the meal's calorie and macro fields are read, so whatever it sets on the
            // meal is what gets copied.
            meal.calculateTotalMacros()
            
            // A null field on the meal leaves that total null rather than zero.
            ml.totals?.calories = meal.calories?.let { Extensions.floatOrNull(it) }
            ml.totals?.protein = meal.protein?.let { Extensions.floatOrNull(it) }
            ml.totals?.carbs = meal.carbohydrate?.let { Extensions.floatOrNull(it) }
            ml.totals?.fat = meal.fat?.let { Extensions.floatOrNull(it) }

            ml.notes = meal.meal_notes
            // Consumed is derived from the copied foods, not from the totals set above.
            ml.consumed = ml.calculateConsumed()
            return ml
        }

    }
}
