package com.valterel.kahunas.supportingFiles.model

/** A graph of the client's data: its title, and the answer it draws (sent as the graph's action). */
data class KIOGraphItem(var name: String? = null, var type: String? = null)
