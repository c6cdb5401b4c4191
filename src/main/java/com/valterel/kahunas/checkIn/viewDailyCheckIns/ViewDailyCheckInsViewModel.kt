package com.valterel.kahunas.checkIn.viewDailyCheckIns

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.valterel.kahunas.supportingFiles.model.KIOUser

/** The client whose daily check-ins are shown. */
class ViewDailyCheckInsViewModel : ViewModel() {
    /**
     * Holds no client until one is set.
     */
    var currentUser: MutableLiveData<KIOUser> = MutableLiveData()
}
