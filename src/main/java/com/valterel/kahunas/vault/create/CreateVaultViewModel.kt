package com.valterel.kahunas.vault.create

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.valterel.kahunas.supportingFiles.model.KIOAttachment
import com.valterel.kahunas.supportingFiles.model.KIOPackage
import com.valterel.kahunas.supportingFiles.model.KIOVaultItem

/** What the coach is creating: a folder or an item, where, of which type, and its access. */
class CreateVaultViewModel : ViewModel() {

    /**
     * True when the screen creates a folder; the presenter then hides the content fields.
     */
    var createFolder: Boolean = false

    var currentFolder: KIOVaultItem? = null

    // Starts as File, the type the selector shows first, so the checks and the request agree with it.
    val fileTypeSelected = MutableLiveData(KIOVaultItemType.File)
    val packages = MutableLiveData<ArrayList<KIOPackage>>()
    val attachedFile = MutableLiveData<KIOAttachment>()

    var selectedPackage: KIOPackage? = null
    var accessInFuture: Boolean = false
    /**
     * The presenter sets the first interval when it is made, so this is null only before then.
     */
    var accessInterval: String? = null
}
