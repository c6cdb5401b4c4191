/*
 * Keeps one shared nutrition log for a selected date, built from a local copy, the diet plan or an
 * empty day, and syncs it with the server. Changing the date runs reloadData, which fetches the
 * server's log, caches it under a per-date, per-user key and rebuilds currentLogDay through
 * refreshData. Edits go through saveData or sendDayData, which write locally before posting, then
 * reload. setCurrentPlanDay links currentLogDay to a plan day in currentDay, so currentDietPlan
 * should be set through initialize or loadDietPlan first.
 */
package com.valterel.kahunas.diet.dietPlan

import android.util.Log
import com.valterel.kahunas.supportingFiles.DataManager
import com.valterel.kahunas.supportingFiles.model.KIODietDay
import com.valterel.kahunas.supportingFiles.model.KIODietFood
import com.valterel.kahunas.supportingFiles.model.KIODietMeal
import com.valterel.kahunas.supportingFiles.model.KIODietPlan
import com.valterel.kahunas.supportingFiles.model.KIONutritionLogDay
import com.valterel.kahunas.supportingFiles.model.KIONutritionLogMeal
import com.valterel.kahunas.supportingFiles.network.ApiClient
import com.valterel.kahunas.supportingFiles.network.ApiHelper
import com.valterel.kahunas.supportingFiles.network.ApiResponse
import com.google.gson.Gson
import java.text.SimpleDateFormat
import java.util.Date

class KIONutritionLogManager {

    private val localKey = "NutritionLogDay_"

    var currentLogDay: KIONutritionLogDay? = null //Alternate currentdietPlan day based on selected date while logging
    var currentDietPlan: KIODietPlan? = null //Diet plan resource
    var currentDay: KIODietDay? = null  //Alternate diet plan days for selected date while logging

    var selectedDate: Date = Date()

    companion object {
        // One instance is created on first use and shared, so every caller reads and changes the
        // same selected date and days.
        val shared by lazy { KIONutritionLogManager() }
    }

    // Initialize with a diet plan
    fun initialize(dietPlan: KIODietPlan?) {
        currentDietPlan = dietPlan
        selectedDate = Date()
    }

    fun selectedDateStr(): String {
        // Gives the "yyyy-MM-dd" text used both as the API date and inside the local storage key.
        val formatter = SimpleDateFormat("yyyy-MM-dd")
        return formatter.format(selectedDate)
    }

    // Set the selected date
    fun setDate(date: Date) {
        selectedDate = date
        reloadData()
    }

    // Reload data from local or server

    fun reloadData() {
        // The completion runs on success and on failure, so a day is rebuilt from the local copy
        // or the plan even when the request fails.
        loadLoggedData(selectedDateStr()) {
            refreshData()
        }
    }

    // Refresh currentLogDay
    fun refreshData() {
        // Fallback order: local copy for the date, then a day built from currentDay, then an empty
        // day, so currentLogDay is never null afterwards.
        var savedDay = getSavedDay(selectedDateStr())
        if (savedDay == null) {
            savedDay = getDayFromPlan()
        }
        if (savedDay == null) {
            savedDay = KIONutritionLogDay(date = selectedDateStr())
        }
        currentLogDay = savedDay
        // The date is overwritten in every case, because a day built from the plan may carry no
        // date.
        currentLogDay?.date = selectedDateStr()
        setCurrentPlanDay()
        val dietPlanFragment = DietPlanFragment.instance
        dietPlanFragment?.refreshNutritionLog()
    }

    // Load logged nutrition data for a date
    fun loadLoggedData(date: String, completion: (String?) -> Unit) {
        // The server's day is cached under its own date, not the requested one; any parse error is
        // only printed, and completion still gets null.
        ApiClient.viewNutrition(date, object : ApiHelper.ApiRequestCallback {
            override fun onResponse(response: ApiResponse?) {
                try {
                    val dataJson = response?.data
                    val day = Gson().fromJson(dataJson, KIONutritionLogDay::class.java)
                    day.date?.let {
                        saveDay(day, it)
                        refreshData()
                    }
                    completion(null)
                } catch (e: Exception) {
                    e.printStackTrace()
                    completion(null)
                }
            }

            override fun onFailure(code: Int?, message: String?, response: ApiResponse?) {
                completion(message)
            }
        })
    }

    fun loadDietPlan(completion: () -> Unit) {
        // The plan view is fetched only when the plan has no days; a plan that already has days
        // completes at once.
        if (currentDietPlan?.diet_days.isNullOrEmpty()) {
            // Fallback to call diet plan view API using planId
            val planId = currentDietPlan?.planId
            if (planId != null) {
                ApiClient.getDietPlanView(planId, object : ApiHelper.ApiRequestCallback {
                    override fun onResponse(response: ApiResponse?) {
                        try {
                            // Only a status of 1 with a JSON array replaces diet_days; otherwise
                            // the days stay as they were.
                            if (response != null && response.status == 1) {
                                val dataJson = response.data
                                if (dataJson != null && dataJson.isJsonArray) {
                                    currentDietPlan?.diet_days = ArrayList(Gson().fromJson(
                                        dataJson.asJsonArray,
                                        Array<KIODietDay>::class.java).asList())
                                    // An existing plan type is kept; the first day's type is used
                                    // only when none is set.
                                    currentDietPlan?.type = currentDietPlan?.type ?: currentDietPlan?.diet_days?.firstOrNull()?.type
                                }
                            }
                        } catch (e: Exception) {
                            e.printStackTrace()
                        }
                        // Runs even after a parse error, so currentDay may fall back to a
                        // previously chosen day.
                        setCurrentPlanDay()
                        completion()
                    }

                    override fun onFailure(code: Int?, message: String?, response: ApiResponse?) {
                        completion()
                    }
                })
            } else {
                completion()
            }
            return
        }
        completion()
    }

    fun saveData() {
        currentLogDay?.let { day ->
            sendDayData(day, day.date ?: selectedDateStr())
        }
    }

    private fun sendDayData(day: KIONutritionLogDay, date: String) {
        // Saved locally before the request, so the edit survives a failed call, which is only
        // logged.
        saveDay(day, date)
        //Call API to set data
        ApiClient.logNutrition(day, object : ApiHelper.ApiRequestCallback {
            override fun onResponse(response: ApiResponse?) {
                try {
                    val dataJson = response?.data
                    if (dataJson != null) {
                        // The response's data is read as the server id of the logged day.
                        val id = dataJson.asInt
                        day.id = id.toString()
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                }
                reloadData()
            }

            override fun onFailure(code: Int?, message: String?, response: ApiResponse?) {
                Log.e("API", message ?: "")
            }
        })
    }

    fun saveDay(day: KIONutritionLogDay, date: String) {
        val json = Gson().toJson(day)
        // For example the day for a date under user U is stored as localKey + that "yyyy-MM-dd"
        // text + U; with no user the id part is empty.
        val key = localKey + date + (DataManager.shared.currentUser?.uuid ?: "")
        DataManager.shared.saveString(json, key)
    }

    // Returns the saved day in local if exists
    fun getSavedDay(date: String): KIONutritionLogDay? {
        val key = localKey + date + (DataManager.shared.currentUser?.uuid ?: "")
        val json = DataManager.shared.getSavedString(key)
        return if (json != null) {
            try {
                Gson().fromJson(json, KIONutritionLogDay::class.java)
            } catch (e: Exception) {
                e.printStackTrace()
                null
            }
        } else null
    }

    // Refresh current plan day
    fun setCurrentPlanDay() {
        val dietDays = currentDietPlan?.diet_days
        var day: KIODietDay? = null
        if (currentDietPlan != null && dietDays != null) {
            // Matches the plan day whose diet_plan_day equals the logged day's dietPlanDay; then
            // keeps the current choice, then takes the first plan day.
            day = dietDays.firstOrNull { it.diet_plan_day == currentLogDay?.dietPlanDay }
        }
        day = day ?: currentDay
        day = day ?: currentDietPlan?.diet_days?.firstOrNull()
        currentDay = day
    }

    fun getDayFromPlan(): KIONutritionLogDay? {
        // Returns null when no plan day has been chosen, which makes refreshData fall back to an
        // empty day.
        val day = currentDay ?: return null
        return KIONutritionLogDay().apply {
            setData(day)
        }
    }

    fun canDeleteMeal(position: Int): Boolean {
        // Plan meals (selected_meals before meals_list) cannot be deleted; with 3 plan meals,
        // positions 0 to 2 return false and 3 or more return true.
        val count = (currentDay?.selected_meals ?: currentDay?.meals_list)?.size ?: 0
        return position >= count
    }

    fun currentDayChanged(position: Int) {
        // Only a null list returns early; position must be a valid index of diet_days.
        val day = currentDietPlan?.diet_days?.get(position) ?: return
        currentDayChanged(day)
    }

    // Update the day with a value
    private fun currentDayChanged(planDay: KIODietDay) {
        currentDay = planDay
        // Overwrites the logged day with the new plan day's data before saving and posting it.
        currentLogDay?.setData(planDay)
        saveData()
    }

    // Update the meal if alt meal replaced
    fun altMealSelected(meal: KIODietMeal, position: Int) {
        // Position must already exist in meals; totals are recalculated before the day is saved.
        currentLogDay?.meals?.set(position, KIONutritionLogMeal.initFromMeal(meal))
        currentLogDay?.calculateTotals()
        saveData()
    }

    // Copy a set of foods along with customization to the destination meal at given position and date
    fun copyMeal(foods: ArrayList<KIODietFood>?, toDay: KIONutritionLogDay?, position: Int) {
        toDay ?: return
        if (foods.isNullOrEmpty()) return

        // A position past the last meal appends one new meal and adds the foods there instead.
        if ((toDay.meals?.size ?: 0) > position) {
            toDay.meals?.get(position)?.addFoods(foods, false)
        } else {
            toDay.addMeal()
            toDay.meals?.lastOrNull()?.addFoods(foods, false)
        }
        // A day with a date is posted for that date; otherwise saveData posts currentLogDay, not
        // toDay.
        toDay.date?.takeIf { it.isNotEmpty() }?.let {
            sendDayData(toDay, it)
        } ?: saveData()
    }
}
