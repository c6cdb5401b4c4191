/*
 * Keeps the notifications as LiveData with paging state and an optional sender filter;
 * filteredArray returns either the whole list or a copy holding only one sender's notifications.
 */
package com.valterel.kahunas.notifications

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

import com.valterel.kahunas.supportingFiles.model.KIONotification
import com.valterel.kahunas.supportingFiles.model.KIOPagination

class NotificationsViewModel: ViewModel() {

    var pagination: KIOPagination? = null
    var selectedUser: String? = null

    var notificationsList: MutableLiveData<ArrayList<KIONotification>> = MutableLiveData()

    fun filteredArray(): ArrayList<KIONotification>? {

        val selectedUserId = selectedUser
        // With no selected user, the LiveData's own list is returned, possibly null; otherwise a
        // new list is built, empty if nothing is loaded.
        return if (selectedUserId.isNullOrEmpty()) {
            notificationsList.value
        } else {
            val senderNotifications = notificationsList.value?.filter {
                it.sender_uuid == selectedUserId
            }
            ArrayList(senderNotifications ?: emptyList())
        }
    }

    var loadMoreEnabled = true
}
