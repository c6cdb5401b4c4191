package com.valterel.kahunas.logWorkout

import androidx.fragment.app.Fragment

/** The screen where the client logs a workout. */
class LogWorkoutFragment : Fragment() {
    companion object {
        /** True while a logged workout is being edited rather than a new one logged. */
        var isEditMode: Boolean = false
    }
}
