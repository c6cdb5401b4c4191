package com.valterel.kahunas.logWorkout

import androidx.lifecycle.ViewModel
import com.valterel.kahunas.supportingFiles.DataManager

/** The workout being logged, kept under its key so an unfinished log reopens. */
class LogWorkoutViewModel : ViewModel() {
    companion object {
        const val currentWorkoutKey = "LogWorkout.currentWorkout"

        fun clearScreenCache() {
            DataManager.shared.deleteSavedString(currentWorkoutKey)
        }
    }
}
