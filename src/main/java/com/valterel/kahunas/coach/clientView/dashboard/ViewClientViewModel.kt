package com.valterel.kahunas.coach.clientView.dashboard

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.valterel.kahunas.supportingFiles.model.KIOUser

/** The client the coach is looking at. */
class ViewClientViewModel : ViewModel() {
    /**
     * Null until the fragment fills it from its arguments.
     */
    var currentUser = MutableLiveData<KIOUser>()
}
