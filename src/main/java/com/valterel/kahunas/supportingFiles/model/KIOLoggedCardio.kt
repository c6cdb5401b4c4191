package com.valterel.kahunas.supportingFiles.model

import java.io.Serializable
import org.joda.time.DateTime
import org.joda.time.format.DateTimeFormat

/**
 * A cardio session the client logged, as calendar entries carry it (cardio_details). date is
 * "yyyy-MM-dd HH:mm:ss"; cardio_type "1" is steady state, otherwise intervals.
 */
data class KIOLoggedCardio(
    var uuid: String? = null,
    var date: String? = null,
    var cardio_type: String? = null,
    var cardio_label: String? = null,
    var note: String? = null,
    var steady_heart_rate: String? = null,
    var steady_time_minutes: String? = null,
    var steady_kcal_burn: String? = null,
    var interval_number_of_rounds: String? = null,
    var interval_rest_heart_rate: String? = null,
    var interval_rest_time_minutes: String? = null,
    var interval_rest_time_seconds: String? = null,
    var interval_intense_heart_rate: String? = null,
    var interval_intense_time_minutes: String? = null,
    var interval_intense_time_seconds: String? = null,
    var interval_kcal_burn: String? = null
) : Serializable {
    /** date as a time, null when it does not read as "yyyy-MM-dd HH:mm:ss". */
    val dateTime: DateTime?
        get() = try {
            // Any failure, including a null or empty date, gives null instead of throwing. The
            // time is read in the device's default zone.
            DateTime.parse(date, DateTimeFormat.forPattern("yyyy-MM-dd HH:mm:ss"))
        } catch (e: Exception) {
            null
        }
}
