package com.valterel.kahunas.coach.editPlan.supplement

import androidx.lifecycle.ViewModel
import com.valterel.kahunas.supportingFiles.model.KIOSupplement

/** The supplement being added or edited. */
class AddSupplementViewModel : ViewModel() {
    /**
     * The supplement being added or edited.
     */
    var supplement: KIOSupplement? = null
}
