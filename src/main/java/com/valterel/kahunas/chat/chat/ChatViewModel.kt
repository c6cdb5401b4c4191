/*
 * Holds chat screen state that outlives fragment recreation: the user, pagination and pending
 * attachments as LiveData, and the loaded messages as a plain list. The presenter reads
 * attachmentsArray to choose between sending and recording.
 */
package com.valterel.kahunas.chat.chat

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.valterel.kahunas.supportingFiles.model.KIOAttachment
import com.valterel.kahunas.supportingFiles.model.KIOChat
import com.valterel.kahunas.supportingFiles.model.KIOPagination
import com.valterel.kahunas.supportingFiles.model.KIOUser

class ChatViewModel : ViewModel() {
    var currentUser = MutableLiveData<KIOUser>()
    var messages: ArrayList<KIOChat> = arrayListOf()
    var pagination = MutableLiveData<KIOPagination>()
    var attachmentsArray = MutableLiveData<ArrayList<KIOAttachment>>()
}
