// INTERIM stand-in (issue 3) for the app's own KIONutritionLogManager
// (diet/dietPlan/KIONutritionLogManager.kt), which compiles only with the nutrition log's screens
// (issue 10; diet/** is still on app/pom.xml's exclude list). Only what the client home calls:
// priming the manager with the client's diet plan. Delete this file when diet/dietPlan is brought
// into the build: the compiler then reports the class twice.
package com.valterel.kahunas.diet.dietPlan

import com.valterel.kahunas.supportingFiles.model.KIODietPlan

class KIONutritionLogManager {
    var currentDietPlan: KIODietPlan? = null

    companion object {
        val shared by lazy { KIONutritionLogManager() }
    }

    fun initialize(dietPlan: KIODietPlan?) {
        currentDietPlan = dietPlan
    }
}
