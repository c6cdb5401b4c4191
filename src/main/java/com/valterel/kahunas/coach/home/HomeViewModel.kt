package com.valterel.kahunas.coach.home

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.valterel.kahunas.supportingFiles.model.KIOUser

/** The coach's clients as loaded so far, and the paging state. */
class HomeViewModel : ViewModel() {
    var users = MutableLiveData<ArrayList<KIOUser>>()
    /**
     * Paging starts at 1, and the view model keeps it across configuration changes.
     */
    var page = 1
    var loadMoreEnabled = true
}
