package com.valterel.kahunas.supportingFiles.model

/** A check-in or Q&A form: its fields, and the uuid and title the server knows it by. */
data class KIOCheckInForm(
    var id: String? = null,
    var content: ArrayList<KIOFormField>? = null,
    var description: String? = null,
    var type: String? = null,
    var user_uuid: String? = null,
    var uuid: String? = null,
    var title: String? = null
)
