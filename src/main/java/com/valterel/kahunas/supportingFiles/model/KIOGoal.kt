/*
 * Plain holder for a goal record; every field is a nullable String defaulting to null.
 */
package com.valterel.kahunas.supportingFiles.model

data class KIOGoal(
    var id: String? = null,
    var status: String? = null,
    var notes: String? = null,
    var user_uuid: String? = null,
    var date: String? = null,
    var name: String? = null,
    var uuid: String? = null
)
