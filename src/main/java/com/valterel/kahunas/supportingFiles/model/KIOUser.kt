package com.valterel.kahunas.supportingFiles.model

import android.content.Context
import android.provider.Settings
import com.valterel.kahunas.supportingFiles.DataManager
import com.valterel.kahunas.supportingFiles.network.ApiClient
import com.valterel.kahunas.supportingFiles.network.ApiHelper
import com.valterel.kahunas.supportingFiles.network.ApiResponse
import com.valterel.kahunas.uiUtils.Section
import com.google.gson.Gson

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
    /** 1 once today's daily check-in is in. */
    var today_habit_saved: Int? = null,
    /** "1" for a client the coach counts as active. */
    var is_active: String? = null,
    var allow_graph_data: Int? = null
) {
    /** The name the chat's history gives the partner. */
    var username: String? = null

    // A child coach counts as a coach too; isChildCoach tells the two apart.
    val isCoach: Boolean
        get() = user_type == "coach" || user_type == "child-coach"

    val isChildCoach: Boolean
        get() = user_type == "child-coach"

    // Only "user" is a client. Any other type, or none, is neither a client nor a coach.
    val isClient: Boolean
        get() = user_type == "user"

    /** First and last name, or the one name the server gave. */
    val fullName: String?
        get() = listOfNotNull(first_name, last_name).filter { it.isNotEmpty() }.joinToString(" ").ifEmpty { name }

    // Only "1" counts as active; anything else, null included, does not.
    val isActive: Boolean
        get() = is_active == "1"

    // Only exactly 1 counts; null means not saved.
    fun is_today_habit_saved(): Boolean = today_habit_saved == 1

    /** The line under a dashboard section's title: the plan, form or goal behind it. */
    fun subtitleForSection(section: Section): String? = when (section) {
        Section.DietPlans -> dietplanName
        // Uses the plan's title, else its plan_name.
        Section.WorkoutPlans -> currentWorkoutPlan?.title ?: currentWorkoutPlan?.plan_name
        Section.SupplementPlans -> supplementplanName
        Section.CheckIns -> checkinName
        Section.DailyCheckIns -> habit_form_title
        Section.InitQnA -> questionnairesname
        Section.Goal -> goal_title
        else -> null
    }

    companion object {
        /** Where the messaging service keeps the device's push token when it is given one. */
        const val pushTokenKey = "KIOUser.pushToken"

        /**
         * Fetches the signed-in user again and saves the reply over the saved user (fields the
         * reply leaves out keep their values); the routine runs after, whether or not it came.
         */
        fun reloadUser(routine: () -> Unit) {
            // Without a signed-in user the routine runs at once and nothing is fetched.
            val uuid = DataManager.shared.currentUser?.uuid ?: return routine()
            ApiClient.client(uuid, object : ApiHelper.ApiRequestCallback {
                override fun onResponse(response: ApiResponse?) {
                    val saved = DataManager.shared.currentUser
                    val data = response?.data
                    // A reply with no data, or data that is not an object, leaves the saved user
                    // as it is.
                    if (saved != null && data != null && data.isJsonObject) {
                        // The saved user goes to JSON first, so the reply is merged over every
                        // field it already holds.
                        val merged = ApiHelper().concatJSONS(Gson().toJsonTree(saved).asJsonObject, data.asJsonObject)
                        DataManager.shared.saveCurrentUser(Gson().fromJson(merged, KIOUser::class.java))
                    }
                    // Runs after the save, so the routine sees the reloaded user.
                    routine()
                }

                override fun onFailure(code: Int?, message: String?, response: ApiResponse?) {
                    // A failed request still runs the routine, with the saved user unchanged.
                    routine()
                }
            })
        }

        /** Sends the device's push token, when it has one, for the signed-in user. */
        fun updatePushToken(context: Context) {
            val token = DataManager.shared.getSavedString(pushTokenKey)
            // Nothing is sent without a saved token or a signed-in user.
            if (token.isNullOrEmpty() || DataManager.shared.currentUser == null) return
            // The device's ANDROID_ID is used, or empty text when there is none.
            val deviceId = Settings.Secure.getString(context.contentResolver, Settings.Secure.ANDROID_ID) ?: ""
            // The result is ignored either way; a failed send is not retried here.
            ApiClient.updatePushToken(token, deviceId, object : ApiHelper.ApiRequestCallback {
                override fun onResponse(response: ApiResponse?) {
                }

                override fun onFailure(code: Int?, message: String?, response: ApiResponse?) {
                }
            })
        }
    }
}
