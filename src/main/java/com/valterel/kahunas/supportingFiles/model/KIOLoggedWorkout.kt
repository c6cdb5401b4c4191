package com.valterel.kahunas.supportingFiles.model

/** A workout the client logged. */
data class KIOLoggedWorkout(
    var id: String? = null,
    var uuid: String? = null,
    var name: String? = null
)
