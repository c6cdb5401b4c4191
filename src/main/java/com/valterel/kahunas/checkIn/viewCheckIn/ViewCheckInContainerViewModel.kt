package com.valterel.kahunas.checkIn.viewCheckIn

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.valterel.kahunas.supportingFiles.model.KIOCheckIn
import com.valterel.kahunas.supportingFiles.model.KIOUser

/** The check-in opened, its client, and the client's check-ins to swipe through. */
class ViewCheckInContainerViewModel : ViewModel() {
    var currentCheckIn: MutableLiveData<KIOCheckIn> = MutableLiveData()
    var currentUser: MutableLiveData<KIOUser> = MutableLiveData()
    var clientsCheckIns: MutableLiveData<ArrayList<KIOCheckIn>> = MutableLiveData()
    /**
     * Starts false, meaning a check-in rather than the Q&A, until it is set.
     */
    var isQnA: Boolean = false
}
