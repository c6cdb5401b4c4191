/*
 * Pairs a text message, stored under the JSON key "textmsg" by Gson, with weekly and monthly
 * average weight details.
 */
package com.valterel.kahunas.supportingFiles.model

import com.google.gson.annotations.SerializedName

data class KIODailyWeightDetails(
    @SerializedName("textmsg") var textMsg: String? = null,
    var weekAvgWeight: KIODailyWeightWeekDetails? = null,
    var monthAvgWeight: KIODailyWeightMonthDetails? = null
)
