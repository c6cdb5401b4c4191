package com.valterel.kahunas.coach.plans

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.valterel.kahunas.supportingFiles.model.KIOPagination
import com.valterel.kahunas.supportingFiles.model.KIOUser
import com.valterel.kahunas.uiUtils.Section

/**
 * The plans library's state: the section shown, the loaded rows (plans or forms), paging, and the
 * mode: assigning to a client (assignToUser) or adding to the alternate plans (addToList).
 */
class PlansViewModel : ViewModel() {
    var type: Section? = null
    val array = MutableLiveData<ArrayList<Any>>()
    var assignToUser: KIOUser? = null
    /**
     * Null until the fragment reads its arguments; only true means adding to the alternate plans.
     */
    var addToList: Boolean? = null
    var loadMoreEnabled: Boolean = true
    /**
     * Null until a page has been loaded.
     */
    var pagination: KIOPagination? = null
}
