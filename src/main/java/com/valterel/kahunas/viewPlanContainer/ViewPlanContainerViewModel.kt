package com.valterel.kahunas.viewPlanContainer

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.valterel.kahunas.supportingFiles.DataManager
import com.valterel.kahunas.supportingFiles.model.KIODietPlan
import com.valterel.kahunas.supportingFiles.model.KIOSupplementPlan
import com.valterel.kahunas.supportingFiles.model.KIOUser
import com.valterel.kahunas.supportingFiles.model.KIOWorkoutPlan
import com.valterel.kahunas.uiUtils.Section
import com.google.gson.Gson
import com.google.gson.JsonObject
import com.google.gson.JsonParser

/** The plan being viewed, kept under its key so the plan screen reopens on it. */
class ViewPlanContainerViewModel : ViewModel() {
    companion object {
        const val currentPlanKey = "ViewPlanContainer.currentPlan"

        /**
         * After this, the screen opened without arguments has nothing to reopen.
         */
        fun clearScreenCache() {
            DataManager.shared.deleteSavedString(currentPlanKey)
        }
    }

    var type: Section? = null
    var currentTab: Int = 0
    /** The diet columns ("calories", "protein", "carbs", "fats") the plan's settings allow. */
    val dietShowSettings: ArrayList<String>?
        get() = showSettings
    private var showSettings: ArrayList<String>? = null

    private val currentPlan = MutableLiveData<Any?>()
    private var currentUser: KIOUser? = null

    fun getCurrentPlan(): MutableLiveData<Any?> = currentPlan

    fun getCurrentUser(): KIOUser? = currentUser

    fun setDietShowSettings(settings: ArrayList<String>?) {
        showSettings = settings
    }

    fun setCurrentUserFromJson(json: String?) {
        currentUser = json?.let { Gson().fromJson(it, KIOUser::class.java) }
    }

    /** Parses the plan as the kind its section says, and shows it. */
    fun setCurrentPlanFromJson(json: String) {
        // Only the three plan sections parse. Any other type, or null, leaves the shown plan and
        // the kept copy unchanged.
        val planClass = when (type) {
            Section.DietPlans -> KIODietPlan::class.java
            Section.WorkoutPlans -> KIOWorkoutPlan::class.java
            Section.SupplementPlans -> KIOSupplementPlan::class.java
            else -> return
        }
        currentPlan.value = Gson().fromJson(json, planClass)
        // Every new plan is kept at once, with the type, tab and user set at that moment.
        saveData()
    }

    /** Keeps the plan, its section, the user and the open tab, for checkScreenCache to reopen. */
    fun saveData() {
        val saved = JsonObject()
        // The plan goes in as a JSON string inside the object and is read back with asString.
        saved.addProperty("plan", Gson().toJson(currentPlan.value))
        saved.addProperty("type", type?.name)
        saved.addProperty("tab", currentTab)
        saved.addProperty("user", currentUser?.let { Gson().toJson(it) })
        DataManager.shared.saveString(saved.toString(), currentPlanKey)
    }

    /** Takes back what saveData kept; false when nothing was kept. */
    fun restoreData(): Boolean {
        val saved = DataManager.shared.getSavedString(currentPlanKey)?.let { JsonParser.parseString(it).asJsonObject } ?: return false
        // A name that is not among Section's constants makes valueOf throw.
        type = saved.get("type")?.takeIf { !it.isJsonNull }?.let { Section.valueOf(it.asString) }
        currentTab = saved.get("tab")?.asInt ?: 0
        // The user is restored before the plan, because restoring the plan saves again and would
        // otherwise write a null user.
        setCurrentUserFromJson(saved.get("user")?.takeIf { !it.isJsonNull }?.asString)
        saved.get("plan")?.takeIf { !it.isJsonNull }?.let { setCurrentPlanFromJson(it.asString) }
        return true
    }
}
