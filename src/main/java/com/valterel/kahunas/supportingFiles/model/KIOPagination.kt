package com.valterel.kahunas.supportingFiles.model

/** The page a list reply holds, and the next one, null on the last page. */
data class KIOPagination(
    var page: Int? = null,
    var nextpage: Int? = null
)
