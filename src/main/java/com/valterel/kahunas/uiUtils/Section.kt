package com.valterel.kahunas.uiUtils

import java.io.Serializable

/**
 * The parts of the app that the homes list and the plan screens tell apart, with the title shown
 * for each.
 */
enum class Section(val title: String) : Serializable {
    /**
     * Titles are shown to users. As a Serializable enum a value is passed by constant name, so
     * renaming a constant breaks values already put in bundles.
     */
    WorkoutPlans("Workout Plans"),
    DietPlans("Diet Plans"),
    SupplementPlans("Supplement Plans"),
    CheckIns("Check Ins"),
    DailyCheckIns("Daily Check Ins"),
    QnA("Q&A"),
    InitQnA("Initial Q&A"),
    Goal("Goal"),
    Calendar("Calendar"),
    VideoLib("Video Library"),
    Vault("Vault"),
    WelcomePack("Welcome Pack"),
    Notes("Notes"),
    Cardio("Cardio")
}
