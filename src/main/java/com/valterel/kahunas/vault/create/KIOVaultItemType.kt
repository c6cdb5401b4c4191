package com.valterel.kahunas.vault.create

/** What a new vault item holds, sent as its "content_type". */
enum class KIOVaultItemType(val value: String) {
    /**
     * value is what is sent, so renaming a constant leaves the request unchanged.
     */
    File("file"),
    Article("article"),
    VideoUrl("video_url")
}
