package com.valterel.kahunas.vault

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.valterel.kahunas.supportingFiles.model.KIOVaultItem

/** The state of one vault screen: its folder (null at the root), the items loaded and the paging. */
class VaultViewViewModel : ViewModel() {

    var currentFolder: KIOVaultItem? = null

    val array = MutableLiveData<ArrayList<KIOVaultItem>>()
    var loadMoreEnabled: Boolean = true
    var currentPage: Int = 0

    /**
     * Lives in the companion, so it is shared by every vault screen and kept for the process's
     * life.
     */
    companion object {
        /** The root listing, kept for the move dialog's folder choices. */
        var mainVaultItems: ArrayList<KIOVaultItem> = ArrayList()
    }
}
