package com.valterel.kahunas.supportingFiles.model

/** One of the coach's packages (what a client buys access to). */
data class KIOPackage(
    var title: String? = null,
    var uuid: String? = null
)
