/*
 * Handles the chat screen's attachment actions, using AttachmentsHelper to pick and open files.
 * Pending attachments live in viewModel.attachmentsArray, and each change is made to that list in
 * place. After each change, the list goes to presenter.reloadAttachments so the screen can redraw
 * it. Received attachments open by their URL: photos in a swipeable StfalconImageViewer, and
 * videos and documents through AttachmentsHelper.
 */
package com.valterel.kahunas.chat.chat

import com.bumptech.glide.Glide
import com.valterel.kahunas.supportingFiles.AttachmentsHelper
import com.valterel.kahunas.supportingFiles.model.KIOChat
import com.valterel.kahunas.supportingFiles.model.KIOFileType
import com.valterel.kahunas.supportingFiles.network.ApiHelper
import com.stfalcon.imageviewer.StfalconImageViewer

class ChatAttachmentsHelper(var controller: ChatFragment, var viewModel: ChatViewModel, var presenter: ChatPresenter?) {
    var attachmentsHelper: AttachmentsHelper? = AttachmentsHelper(controller)

    fun deleteAttachment(index: Int) {
        // A null list counts as size 0, so nothing is removed. An index past the end is ignored;
        // for example, with 2 items, index 2 returns early.
        if ((viewModel.attachmentsArray.value?.count() ?: 0) <= index) return
        viewModel.attachmentsArray.value?.removeAt(index)
        presenter?.reloadAttachments(viewModel.attachmentsArray.value)
    }

    fun attachFile(type: KIOFileType) {
        attachmentsHelper?.attachFile(type) {
            // An empty pick leaves the list and the screen unchanged. The list is created only on
            // the first pick that returns files.
            if (it.count() > 0) {
                if (viewModel.attachmentsArray.value == null) {
                    viewModel.attachmentsArray.value = ArrayList()
                }
                viewModel.attachmentsArray.value?.addAll(it)
                presenter?.reloadAttachments(viewModel.attachmentsArray.value)
            }
        }
    }

    fun openPhoto(message: KIOChat) {
        // Collects the photo messages that share the tapped message's message_id, in the reverse
        // of their order in messages.
        val photos = viewModel.messages.filter { it.message_id == message.message_id && it.attachmentType == KIOFileType.Photo }.reversed()
        if (photos.isNotEmpty()) {
            val imageViewer = StfalconImageViewer.Builder(controller.context, photos) { view, image ->
                Glide.with(view.context).load(ApiHelper().getUrlWithHeaders(image.attachmentUrl)).into(view)
                // A long press shares the photo's URL when it has one; returning true consumes the
                // event.
                view.setOnLongClickListener {
                    image.attachmentUrl?.let { url ->
                        AttachmentsHelper.sharePhoto(url, view.context)
                    }
                    true
                }
            }
            // The viewer opens on the tapped message's index within photos.
            imageViewer.withStartPosition(photos.indexOf(message)).show()
        }
    }

    fun playVideo(message: KIOChat) {
        // A message with no URL does nothing.
        message.attachmentUrl?.let { attachmentsHelper?.playVideo(it) }
    }

    fun openDoc(message: KIOChat) {
        message.attachmentUrl?.let { attachmentsHelper?.openDoc(it) }
    }
}
