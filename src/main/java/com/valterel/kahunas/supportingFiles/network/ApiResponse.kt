package com.valterel.kahunas.supportingFiles.network

import com.valterel.kahunas.supportingFiles.model.KIODailyWeightDetails
import com.valterel.kahunas.supportingFiles.model.KIOPagination
import com.google.gson.JsonElement
import com.google.gson.JsonObject

/**
 * The envelope of every server reply: status 1 is success, anything else a failure with its
 * message. data holds the record or list; the other fields come with some calls only.
 */
data class ApiResponse(
    var status: Int? = null,
    var message: String? = null,
    var data: JsonElement? = null,
    var pagination: KIOPagination? = null,
    var date: String? = null,
    var reciver: JsonObject? = null,
    var socket_id: String? = null,
    var settings: ArrayList<String>? = null,
    var document_attached: String? = null,
    var otherWeightDetails: KIODailyWeightDetails? = null
)
