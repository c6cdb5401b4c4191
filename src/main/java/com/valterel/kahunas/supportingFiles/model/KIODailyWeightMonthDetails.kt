package com.valterel.kahunas.supportingFiles.model

/** The mean weight of a month, in the client's unit. */
data class KIODailyWeightMonthDetails(var avg: String? = null, var unit: String? = null)
