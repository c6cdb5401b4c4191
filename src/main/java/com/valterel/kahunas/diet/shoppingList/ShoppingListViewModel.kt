package com.valterel.kahunas.diet.shoppingList

import androidx.lifecycle.ViewModel
import com.valterel.kahunas.supportingFiles.model.KIODietPlan

/** The full diet plan whose foods the shopping list adds up. */
class ShoppingListViewModel : ViewModel() {

    /**
     * Read-only outside; null until setCurrentDietPlan is called.
     */
    val currentDietPlan: KIODietPlan?
        get() = dietPlan
    private var dietPlan: KIODietPlan? = null

    fun setCurrentDietPlan(plan: KIODietPlan?) {
        dietPlan = plan
    }
}
