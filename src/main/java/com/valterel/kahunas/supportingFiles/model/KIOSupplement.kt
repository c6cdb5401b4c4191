package com.valterel.kahunas.supportingFiles.model

import java.io.Serializable

/** One supplement of a supplement plan. */
data class KIOSupplement(
    var name: String? = null,
    var dosage: String? = null,
    var timings: String? = null,
    var link: String? = null
) : Serializable {
    /** The supplement as the plan save sends it. */
    val dict: HashMap<String, Any?>
        get() = hashMapOf("name" to name, "dosage" to dosage, "timings" to timings, "link" to link)
}
