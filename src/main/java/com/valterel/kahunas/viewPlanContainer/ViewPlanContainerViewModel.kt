package com.valterel.kahunas.viewPlanContainer

import androidx.lifecycle.ViewModel
import com.valterel.kahunas.supportingFiles.DataManager

/** The plan being viewed, kept under its key so the plan screen reopens on it. */
class ViewPlanContainerViewModel : ViewModel() {
    companion object {
        const val currentPlanKey = "ViewPlanContainer.currentPlan"

        fun clearScreenCache() {
            DataManager.shared.deleteSavedString(currentPlanKey)
        }
    }
}
