package com.valterel.kahunas.supportingFiles.model

/** A kind of calendar entry, with the colour its events are drawn in. */
data class KIOEventType(
    var id: String? = null,
    var title: String? = null,
    var color: String? = null
)
