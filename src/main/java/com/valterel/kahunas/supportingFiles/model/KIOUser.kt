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
    var token: String? = null
) {
    val isCoach: Boolean
        get() = user_type == "coach" || user_type == "child-coach"

    val isChildCoach: Boolean
        get() = user_type == "child-coach"

    val isClient: Boolean
        get() = user_type == "user"
}
