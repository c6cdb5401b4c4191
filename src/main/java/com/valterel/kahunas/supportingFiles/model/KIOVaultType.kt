package com.valterel.kahunas.supportingFiles.model

/** The kinds of vault entry, by the type string the server gives them. */
enum class KIOVaultType(val value: String) {
    /**
     * The strings must match the server's type exactly; icon compares against them.
     */
    Article("article"),
    Document("document"),
    Video("video"),
    Audio("audio"),
    Folder("folder")
}
