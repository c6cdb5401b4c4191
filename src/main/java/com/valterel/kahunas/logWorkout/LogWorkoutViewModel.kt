package com.valterel.kahunas.logWorkout

import androidx.appcompat.app.AppCompatActivity
import androidx.core.os.bundleOf
import androidx.lifecycle.ViewModel
import com.valterel.kahunas.R
import com.valterel.kahunas.supportingFiles.Extensions.navigateTo
import com.valterel.kahunas.supportingFiles.Extensions.topNavController
import com.valterel.kahunas.supportingFiles.model.KIOWorkout
import com.valterel.kahunas.supportingFiles.model.KIOWorkoutPlan
import com.google.gson.Gson
import com.valterel.kahunas.supportingFiles.DataManager

/** The workout being logged, kept under its key so an unfinished log reopens. */
class LogWorkoutViewModel : ViewModel() {
    companion object {
        const val currentWorkoutKey = "LogWorkout.currentWorkout"

        fun clearScreenCache() {
            DataManager.shared.deleteSavedString(currentWorkoutKey)
        }

        /** Opens the log screen on this day of the plan (null: the log screen picks the day). */
        fun startWorkout(workout: KIOWorkout?, plan: KIOWorkoutPlan, activity: AppCompatActivity?) {
            activity?.topNavController()?.navigateTo(
                R.id.logWorkoutFragment,
                bundleOf("workout" to Gson().toJson(workout), "plan" to Gson().toJson(plan))
            )
        }
    }
}
