package com.valterel.kahunas.coach.editPlan.diet

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.valterel.kahunas.supportingFiles.model.KIODietDay

/** The diet day a day page edits, and its plan's type. */
class EditDietDayViewModel : ViewModel() {
    /**
     * The day a page edits.
     */
    val currentDietDay = MutableLiveData<KIODietDay>()
    /**
     * The plan's type the day page reads.
     */
    var dietType: String? = null
}
