package com.valterel.kahunas.supportingFiles.model

import com.valterel.kahunas.supportingFiles.Extensions.floatOrNull

data class KIODietDay(
    var type: String? = null,
    var total_proteins: Int? = null,
    var toal_fats: Int? = null,
    var notes: String? = null,
    var meals_list: ArrayList<KIODietMeal>? = null,
    var selected_meals: ArrayList<KIODietMeal>? = null,
    var total_calories: Int? = null,
    var total_carbs: Int? = null,
    var diet_plan_day: String? = null,
    var selected_calories: Int? = null,
    var selected_protein: Int? = null,
    var selected_carbs: Int? = null,
    var selected_fat: Int? = null,

) {

    fun refreshSelectedMacros() {
        // Fall back to the full meal list when nothing has been selected yet
        if (selected_meals.isNullOrEmpty()) {
            // The copy keeps later swaps in selected_meals from writing into meals_list; a null
            // meals_list gives an empty copy, so the totals below are left unchanged.
            selected_meals = ArrayList(meals_list ?: emptyList()) // Copy the list only if it's empty
        }

        // Check selected_meals after potential initialization
        if (!selected_meals.isNullOrEmpty()) {
            var totalCalories = 0f
            var totalProtein = 0f
            var totalCarbohydrates = 0f
            var totalFat = 0f

            selected_meals?.forEach { meal ->
                meal.calculateTotalMacros()

                // Using Elvis operator to handle nulls for each nutrient value
                totalCalories += meal.calories?.floatOrNull() ?: 0f
                totalProtein += meal.protein?.floatOrNull() ?: 0f
                totalCarbohydrates += meal.carbohydrate?.floatOrNull() ?: 0f
                totalFat += meal.fat?.floatOrNull() ?: 0f
            }

            // Set the calculated totals
            selected_calories = totalCalories.toInt()
            selected_protein = totalProtein.toInt()
            selected_carbs = totalCarbohydrates.toInt()
            selected_fat = totalFat.toInt()
        }
    }

    fun swapSelectedMeal(meal: KIODietMeal, altMeal: KIODietMeal) {

        if(selected_meals.isNullOrEmpty()) selected_meals = ArrayList(meals_list) // copy so that swapping does not modify meals_list itself

        try {
            // The position is looked up in meals_list, not selected_meals, so each slot keeps
            // matching the original meal even after earlier swaps; a meal not found gives -1 and
            // set throws.
            val index = meals_list?.indexOf(meal)
            if (index != null) {
                selected_meals?.set(index, altMeal)
            }
        }catch (e: Exception){
            e.printStackTrace()
        }

        // Recalculate Day macros
        refreshSelectedMacros()
    }

    fun getDict(type:String): HashMap<String,Any?>
    {


        var diet_day_dict = HashMap<String,Any?>()
        // Missing day and notes are sent as empty strings; a null meals_list stays null.
        diet_day_dict["diet_plan_day"] = this.diet_plan_day ?: ""
        diet_day_dict["notes"] = this.notes ?: ""

        diet_day_dict["meals_list"] = this.meals_list?.map { meal -> meal.getDict(type) }


        return diet_day_dict

    }





}
