package com.valterel.kahunas.workout.alternatePlans

import androidx.lifecycle.ViewModel
import com.valterel.kahunas.supportingFiles.model.KIOUser
import com.valterel.kahunas.supportingFiles.model.KIOWorkoutPlan

/**
 * The alternate workout plans screen's state. plansList is shared so the plans library (in
 * add-to-list mode) can append the plan picked there.
 */
class AlternateWorkoutPlansViewModel : ViewModel() {
    var currentUser: KIOUser? = null

    companion object {
        var plansList: ArrayList<KIOWorkoutPlan>? = null
    }
}
