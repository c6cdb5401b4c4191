package com.valterel.kahunas.supportingFiles.model

/** The mean weight of a week, in the client's unit. */
data class KIODailyWeightWeekDetails(var avg: String? = null, var unit: String? = null)
