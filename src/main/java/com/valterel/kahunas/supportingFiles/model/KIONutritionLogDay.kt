/*
 * Holds one day's nutrition log, with Gson field names, and keeps it in step with a diet plan day.
 * setData rebuilds totals and meal entries from the plan day, while calculateTotals and
 * calculateConsumed recompute figures from the logged meals. getDictionary flattens the day into
 * string pairs, with totals and meals embedded as JSON text. addMeal, completeMeal and completeDay
 * change state and then call saveData on the shared log manager. Completion is stored as the
 * string "1".
 */
package com.valterel.kahunas.supportingFiles.model

import com.valterel.kahunas.diet.dietPlan.KIONutritionLogManager
import com.google.gson.Gson
import com.google.gson.annotations.SerializedName

data class KIONutritionLogDay(
    @SerializedName("id")
    var id: String? = null,
    @SerializedName("user_uuid")
    var userUuid: String? = null,
    @SerializedName("diet_plan_day")
    var dietPlanDay: String? = null,
    @SerializedName("notes")
    var notes: String? = null,
    @SerializedName("completed")
    var completed: String? = null,
    @SerializedName("totals")
    var totals: KIOMacros? = null,
    @SerializedName("date")
    var date: String? = null,
    @SerializedName("updated_on")
    var updatedOn: String? = null,
    @SerializedName("created_on")
    var createdOn: String? = null,
    @SerializedName("consumed")
    var consumed: KIOMacros? = KIOMacros.zero(),
    @SerializedName("meals")
    var meals: ArrayList<KIONutritionLogMeal>? = ArrayList()
) {
    /**
     * Totals restart from zero on every call, and notes already on the day are kept. The meal
     * source is selected_meals, or meals_list when that is null.
     */
    fun setData(planDay: KIODietDay) {
        this.dietPlanDay = planDay.diet_plan_day
        if (this.notes == null) {
            this.notes = planDay.notes
        }
        this.totals = KIOMacros.zero()
        val meals = planDay.selected_meals ?: planDay.meals_list
        val currentDietPlan = KIONutritionLogManager.shared.currentDietPlan
        // In this mode the day's meal list is left untouched and only totals change.
        if (currentDietPlan?.type == KIODietPlanType.TotalForDay.value) {
            // Total-for-day plans only accumulate totals, no per-meal log entries
            meals?.forEach {
                val nutritionMeal = KIONutritionLogMeal.initFromMeal(it)
                this.totals?.plus(nutritionMeal.totals)
            }
        } else {
            if (this.meals == null) {
                this.meals = ArrayList()
            }
            // Drops surplus logged meals from the end, so 5 logged meals against 3 planned leaves
            // the first 3. A null plan list removes every logged meal.
            while ((this.meals?.size ?: 0) > (meals?.size ?: 0)) {
                this.meals?.removeLast()
            }

            meals?.forEachIndexed { i, meal ->
                val nutritionMeal = KIONutritionLogMeal.initFromMeal(meal)
                // After trimming, positions below the logged size are replaced and the next one is
                // appended, so index i is always valid at the totals step.
                if ((this.meals?.size ?: 0) > i) {
                    // Meals already marked completed keep their logged values
                    if (this.meals?.get(i)?.completed != "1") {
                        this.meals?.set(i, nutritionMeal)
                    }
                } else {
                    this.meals?.add(nutritionMeal)
                }
                // This reads the entry now at i, so a completed meal adds its logged values rather
                // than the plan's.
                this.totals?.plus(this.meals?.get(i)?.totals)
            }
        }
    }

    fun calculateTotals() {
        this.totals = KIOMacros.zero()
        this.meals?.forEach {
            this.totals?.plus(it.totals)
        }
    }

    /**
     * Builds a new object from each meal's calculateConsumed, treating null fields as zero. It
     * does not write to consumed.
     */
    fun calculateConsumed(): KIOMacros {
        var calories: Float = 0.0F
        var protein: Float = 0.0F
        var carbs: Float = 0.0F
        var fat: Float = 0.0F
        this.meals?.forEach {
            val mealConsumed = it.calculateConsumed()
            calories += mealConsumed.calories ?: 0.0f
            protein += mealConsumed.protein ?: 0.0f
            carbs += mealConsumed.carbs ?: 0.0f
            fat += mealConsumed.fat ?: 0.0f
        }
        val data = KIOMacros.zero()
        data.calories = calories
        data.protein = protein
        data.carbs = carbs
        data.fat = fat
        return data
    }

    /**
     * Returns "1" only when the day flag is "1", at least one meal exists and every meal is
     * completed. Null or empty meals give "0".
     */
    fun isDayCompleted(): String {
        val openMeal = (this.meals?.firstOrNull {
            it.completed != "1"
        })
        return if (this.meals?.isNotEmpty() == true && this.completed == "1" && openMeal == null) {
            "1"
        } else {
            "0"
        }
    }
    /**
     * The completed value comes from isDayCompleted, not the raw field. A missing date falls back
     * to the manager's selected date string.
     */
    fun getDictionary(): HashMap<String, String> {
        val data: HashMap<String, String> = hashMapOf()
        data["diet_plan_day"] = this.dietPlanDay ?: ""
        data["notes"] = this.notes ?: ""
        data["completed"] = this.isDayCompleted()
        this.totals?.getDict()?.let {
            data["totals"] = Gson().toJson(it)
        }
        data["date"] = this.date ?: KIONutritionLogManager.shared.selectedDateStr()
        val arrMeals = arrayListOf<HashMap<String, Any?>>()
        this.meals?.forEach {
            arrMeals.add(it.getDictionary())
        }
        data["meals"] = Gson().toJson(arrMeals)
        return data
    }
    fun addMeal() {
        if (this.meals == null) {
            this.meals = arrayListOf()
        }
        // meal_number is the count before adding, while the title counts from one. With 2 meals,
        // the new one gets number 2 and the title "Meal 3".
        this.meals?.add(KIONutritionLogMeal(meal_number = (this.meals ?: listOf()).size, title = "Meal ${(this.meals ?: listOf()).size + 1}"))
        KIONutritionLogManager.shared.saveData()
    }

    fun completeMeal(index: Int) {
        // An out-of-range index throws from ArrayList.get. Null meals skip the update, but
        // saveData still runs.
        this.meals?.get(index)?.completed = "1"
        KIONutritionLogManager.shared.saveData()
    }

    fun completeDay() {
        this.completed = "1"
        this.meals?.forEach {
            it.completed = "1"
        }
        KIONutritionLogManager.shared.saveData()
    }
}
