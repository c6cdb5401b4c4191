/*
 * Holds one check-in record, with numeric draft and cycle flags and its list of form fields, and
 * has no behaviour beyond the data class members.
 */
package com.valterel.kahunas.supportingFiles.model

import java.util.ArrayList

data class KIOCheckIn(
    var id: String? = null,
    var uuid: String? = null,
    var checkin_name: String? = null,
    var checkin_day: String? = null,
    var date: String? = null,
    var profile: String? = null,
    var username: String? = null,
    var is_completed: String? = null,
    var is_draft: Int? = null,
    var is_cycle: Int? = null,
    var fields: ArrayList<KIOFormField>? = null,
    var user_uuid: String? = null
)
