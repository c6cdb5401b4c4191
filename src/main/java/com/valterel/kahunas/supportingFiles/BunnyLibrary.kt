package com.valterel.kahunas.supportingFiles

/**
 * The video host's libraries the app uploads to. A library's id and access key are settings of
 * the host (system properties "kahunas.bunny.<name>.libraryId" and ".apiKey").
 */
enum class BunnyLibrary(val title: String) {
    CheckIn("Check In");

    /**
     * An unset property gives an empty string. The property is read again on every access.
     */
    val libraryId: String
        get() = System.getProperty("kahunas.bunny.$name.libraryId") ?: ""

    val apiKey: String
        get() = System.getProperty("kahunas.bunny.$name.apiKey") ?: ""
}
