package com.valterel.kahunas.supportingFiles.model

import com.valterel.kahunas.R
import com.valterel.kahunas.supportingFiles.Extensions.getFileIcon

/**
 * One entry of the vault: an item (article, document, video or audio) or a folder, as the server
 * lists it. type is one of KIOVaultType's values.
 */
data class KIOVaultItem(
    var vault_uuid: String? = null,
    var vault_name: String? = null,
    var type: String? = null,
    var file: String? = null,
    var article: String? = null,
    var is_available: Boolean? = null,
    var available_in_days: String? = null,
    var packageInfo: List<KIOVaultPackageInfo>? = null
) {
    /** The drawable shown for the entry: a folder, an article, or the file's own kind. */
    val icon: Int
        get() = when (type) {
            // Folders and articles have fixed icons. Other types take their file's icon, and with
            // no file the article icon.
            KIOVaultType.Folder.value -> R.drawable.vault_icon_folder
            KIOVaultType.Article.value -> R.drawable.vault_icon_article
            else -> file?.getFileIcon() ?: R.drawable.vault_icon_article
        }
}

/** A package that gives access to a vault entry, and when (empty: at once). */
data class KIOVaultPackageInfo(
    var package_title: String? = null,
    var available_in: String? = null
)
