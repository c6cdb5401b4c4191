package com.valterel.kahunas.coach.editPlan.diet

import androidx.lifecycle.ViewModel
import com.valterel.kahunas.supportingFiles.model.KIODietMeal

/** The meal (with its alternates) the full meal editor edits. */
class EditFullMealViewModel : ViewModel() {
    /**
     * The meal, with its alternates, the editor edits.
     */
    var currentMeal: KIODietMeal? = null
}
