package com.valterel.kahunas.supportingFiles.model

import java.io.Serializable

/** One supplement of a supplement plan. */
data class KIOSupplement(
    var name: String? = null,
    var dosage: String? = null,
    var timings: String? = null,
    var link: String? = null
) : Serializable
