package com.valterel.kahunas.logWorkout

import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.valterel.kahunas.R
import com.valterel.kahunas.supportingFiles.Extensions.navigateTo
import com.valterel.kahunas.supportingFiles.Extensions.topNavController
import com.valterel.kahunas.supportingFiles.model.KIOWorkout
import com.valterel.kahunas.supportingFiles.model.KIOWorkoutPlan
import com.google.gson.Gson
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.valterel.kahunas.supportingFiles.DataManager
import org.joda.time.DateTime

/** The workout being logged, kept under its key so an unfinished log reopens. */
class LogWorkoutViewModel : ViewModel() {
    companion object {
        /**
         * One log at a time is kept under this key; each save overwrites it.
         */
        const val currentWorkoutKey = "LogWorkout.currentWorkout"

        /**
         * After this, a new LogWorkoutViewModel starts with everything null.
         */
        fun clearScreenCache() {
            DataManager.shared.deleteSavedString(currentWorkoutKey)
        }

        /**
         * Opens the log screen on this day of the plan. With no day given (a simple or document
         * plan) the log starts empty, and the screen fills it from the plan's last logged workout.
         * The sets to log are made and the workout kept first, so the log screen (and
         * checkScreenCache) finds it.
         */
        fun startWorkout(workout: KIOWorkout?, plan: KIOWorkoutPlan, activity: AppCompatActivity?) {
            val day = workout ?: KIOWorkout()
            // An unnamed day takes its day as its name.
            if (day.name == null) day.name = day.day
            // A day with no exercise list is saved without changes.
            day.exercises_list?.forEach { it.readyToLog(DataManager.shared.weightUnit) }
            // Reset here, since the flag is on the class and would otherwise keep a previous
            // edit's true.
            LogWorkoutFragment.isEditMode = false
            // A new log is dated now, in "yyyy-MM-dd HH:mm:ss", with no time picked yet.
            save(day, plan, DateTime().toString("yyyy-MM-dd HH:mm:ss"), null)
            activity?.topNavController()?.navigateTo(R.id.logWorkoutFragment)
        }

        /** Opens the log screen on a logged workout to edit it; completing it saves with editWorkoutLog. */
        fun editWorkout(workout: KIOWorkout, plan: KIOWorkoutPlan, activity: AppCompatActivity?) {
            LogWorkoutFragment.isEditMode = true
            // An edit keeps the log's own created_date, so editing does not move it to today.
            save(workout, plan, workout.created_date, null)
            activity?.topNavController()?.navigateTo(R.id.logWorkoutFragment)
        }

        /**
         * Null values are stored as JSON null; init reads them back as null.
         */
        private fun save(workout: KIOWorkout?, plan: KIOWorkoutPlan?, date: String?, time: String?) {
            val saved = JsonObject()
            saved.add("workout", Gson().toJsonTree(workout))
            saved.add("plan", Gson().toJsonTree(plan))
            saved.addProperty("date", date)
            saved.addProperty("time", time)
            DataManager.shared.saveString(saved.toString(), currentWorkoutKey)
        }
    }

    val currentWorkout = MutableLiveData<KIOWorkout?>()
    private val plan = MutableLiveData<KIOWorkoutPlan?>()
    val currentPlan: LiveData<KIOWorkoutPlan?>
        get() = plan
    var selectedDate: String? = null
    var selectedTime: String? = null

    init {
        // Read once per ViewModel. With nothing saved, the workout, plan, date and time all stay
        // null.
        DataManager.shared.getSavedString(currentWorkoutKey)?.let { JsonParser.parseString(it).asJsonObject }?.let { saved ->
            currentWorkout.value = Gson().fromJson(saved.get("workout"), KIOWorkout::class.java)
            plan.value = Gson().fromJson(saved.get("plan"), KIOWorkoutPlan::class.java)
            // The null check is needed because Gson's getAsString throws on a JSON null.
            selectedDate = saved.get("date")?.takeIf { !it.isJsonNull }?.asString
            selectedTime = saved.get("time")?.takeIf { !it.isJsonNull }?.asString
        }
    }

    /** Keeps the workout as it is now (every edit calls this). */
    fun saveData() {
        // Saves selectedDate and selectedTime as they stand, so set them on this ViewModel before
        // calling.
        save(currentWorkout.value, currentPlan.value, selectedDate, selectedTime)
    }
}
