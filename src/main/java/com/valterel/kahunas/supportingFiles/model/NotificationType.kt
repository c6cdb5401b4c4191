/*
 * Pairs each notification kind with the exact type string the server uses for it; a type string
 * that matches no value has no entry here.
 */
package com.valterel.kahunas.supportingFiles.model

/** The server's notification types, as KIONotification.type carries them. */
enum class NotificationType(val value: String) {
    QnA("qna"),
    CheckIn("checkin"),
    Chat("chat"),
    DietPlan("diet_plan"),
    WorkoutPlan("workout_plan"),
    SupplementPlan("supplement_plan"),
    Broadcast("broadcast"),
    WorkoutLog("workout_log"),
    DailyHabitsCompleted("daily_habits"),
    CardioLogged("cardio_log")
}
