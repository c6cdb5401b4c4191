package com.valterel.kahunas.supportingFiles.model

/**
 * A user as the server sends it: a client ("user"), a coach or a child coach, told apart by
 * user_type.
 */
data class KIOUser(
    var id: String? = null,
    var user_type: String? = null,
    var uuid: String? = null,
    var coach_uuid: String? = null,
    var parent_coach_uuid: String? = null,
    var email: String? = null,
    var profile: String? = null,
    var name: String? = null,
    var coachId: String? = null,
    var token: String? = null,
    var first_name: String? = null,
    var last_name: String? = null,
    var phone: String? = null,
    var assign_to: String? = null,
    var goal_countdown: String? = null,
    var goal_title: String? = null,
    var welcome_pack: String? = null,
    var coach_notes: String? = null,
    var cardio_notes: String? = null,
    var diet_plan_id: String? = null,
    var dietplanName: String? = null,
    var nutrition_logger: Boolean? = null,
    var supplement_plan_id: String? = null,
    var supplementplanName: String? = null,
    var currentWorkoutPlan: KIOWorkoutPlan? = null,
    var workout_plans: ArrayList<KIOWorkoutPlan>? = null,
    var check_in_form_id: String? = null,
    var checkinName: String? = null,
    var check_in_day: String? = null,
    var questionnaire_form_id: String? = null,
    var questionnairesname: String? = null,
    var initialqa_fill: Int? = null,
    var qa_isReset: Int? = null,
    var habit_form_id: String? = null,
    var habit_form_title: String? = null,
    var allow_competition: String? = null,
    var allow_exercises: String? = null,
    var user_package: String? = null,
    var totalWeeks: String? = null,
    var unread_chat_count: Int? = null,
    var unread_notification_count: Int? = null,
    var allow_graph_data: Int? = null
) {
    val isCoach: Boolean
        get() = user_type == "coach" || user_type == "child-coach"

    val isChildCoach: Boolean
        get() = user_type == "child-coach"

    val isClient: Boolean
        get() = user_type == "user"

    /** First and last name, or the one name the server gave. */
    fun getFullName(): String? =
        listOfNotNull(first_name, last_name).filter { it.isNotEmpty() }.joinToString(" ").ifEmpty { name }
}
