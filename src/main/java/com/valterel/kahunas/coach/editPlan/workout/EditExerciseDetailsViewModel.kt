package com.valterel.kahunas.coach.editPlan.workout

import androidx.lifecycle.ViewModel
import com.valterel.kahunas.supportingFiles.model.KIOExercise

/** The exercise whose details are being edited. */
class EditExerciseDetailsViewModel : ViewModel() {
    /**
     * The exercise whose details are being edited.
     */
    var exercise: KIOExercise? = null
}
