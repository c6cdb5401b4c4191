package com.valterel.kahunas.workout.alternatePlans

import androidx.lifecycle.ViewModel
import com.valterel.kahunas.supportingFiles.model.KIOUser
import com.valterel.kahunas.supportingFiles.model.KIOWorkoutPlan

/** A client's alternate workout plans, for the client to pick from and the coach to change. */
class AlternateWorkoutPlansViewModel : ViewModel() {
    /**
     * In the companion, so it is shared by all instances and kept until set to null.
     */
    companion object {
        /**
         * The list shown, shared with the plans list screen, which appends the plan the coach
         * adds. It is a copy of the user's workout_plans, so an addition shows as a difference.
         */
        var plansList: ArrayList<KIOWorkoutPlan>? = null
    }

    /**
     * Parsed from the fragment's "user" argument; null when that is missing.
     */
    var currentUser: KIOUser? = null
}
