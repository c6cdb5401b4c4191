package com.valterel.kahunas.supportingFiles.model

/** One day's value of a graph or of the weight list: the value, its unit and its day. */
data class KIODailyWeightItem(var weight: Float? = null, var unit: String? = null, var date: String? = null)
