package com.valterel.kahunas.checkIn.clientCheckIns

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.valterel.kahunas.supportingFiles.model.KIOCheckIn
import com.valterel.kahunas.supportingFiles.model.KIOPagination
import com.valterel.kahunas.supportingFiles.model.KIOUser

/** The client whose check-ins are listed, the pages loaded so far and whether more may follow. */
class ClientCheckInsViewModel : ViewModel() {
    var currentUser: MutableLiveData<KIOUser> = MutableLiveData()
    var array: MutableLiveData<ArrayList<KIOCheckIn>> = MutableLiveData()
    /**
     * Starts null, while loadMoreEnabled starts true, so more pages are assumed until it is set
     * otherwise.
     */
    var pagination: KIOPagination? = null
    var loadMoreEnabled: Boolean = true
}
