/*
 * Binds the chat fragment's widgets to behaviour. It looks up views from the fragment's root view,
 * tints them with the theme's accent colour, and builds a chatkit message list whose holders split
 * text, image and voice messages into incoming and outgoing layouts. The fragment must already
 * have a view and a view model when the presenter is built, because init dereferences both.
 * Attachment views are wired separately through initAttachments. After that, reloadAttachments and
 * reloadSendButton switch the input row between the send button and the audio recorder, based on
 * the typed text and the view model's attachment list.
 */
package com.valterel.kahunas.chat.chat

import android.content.res.ColorStateList
import android.view.View
import android.widget.EditText
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.PopupMenu
import android.widget.ProgressBar
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.valterel.kahunas.R
import com.valterel.kahunas.chat.chat.audioRecorder.AudioRecordView
import com.valterel.kahunas.chat.chat.holders.KIOIncomeImageMessageViewHolder
import com.valterel.kahunas.chat.chat.holders.KIOIncomeTextMessageViewHolder
import com.valterel.kahunas.chat.chat.holders.KIOIncomeVoiceMessageViewHolder
import com.valterel.kahunas.chat.chat.holders.KIOOutcomeImageMessageViewHolder
import com.valterel.kahunas.chat.chat.holders.KIOOutcomeTextMessageViewHolder
import com.valterel.kahunas.chat.chat.holders.KIOOutcomeVoiceMessageViewHolder
import com.valterel.kahunas.supportingFiles.DataManager
import com.valterel.kahunas.supportingFiles.KIOThemeManager
import com.valterel.kahunas.supportingFiles.model.KIOAttachment
import com.valterel.kahunas.supportingFiles.model.KIOChat
import com.valterel.kahunas.supportingFiles.model.KIOFileType
import com.valterel.kahunas.supportingFiles.network.ApiHelper
import com.stfalcon.chatkit.commons.models.IMessage
import com.stfalcon.chatkit.messages.MessageHolders
import com.stfalcon.chatkit.messages.MessageInput
import com.stfalcon.chatkit.messages.MessagesList
import com.stfalcon.chatkit.messages.MessagesListAdapter
import java.util.ArrayList

class ChatPresenter(var controller: ChatFragment) {
    var messagesList: MessagesList? = null

    var searchButton: ImageButton? = null
    var searchView: LinearLayout? = null
    var searchTextField: EditText? = null
    var clearButton: ImageButton? = null
    var attachIcon: ImageView? = null
    var progressBar: ProgressBar? = null

    var adapter: MessagesListAdapter<KIOChat>? = null
    var inputView: MessageInput? = null

    var attachmentsRecycler: RecyclerView? = null
    var attachmentsAdapter: ChatAttachmentsAdapter? = null
    var audioRecordView: AudioRecordView? = null

    var recordingView: View? = null
    var recordingTimeTextView: TextView? = null
    var playRecordingButton: ImageButton? = null
    var deleteRecordingButton: View? = null
    var stopRecordingButton: View? = null



    /**
     * Runs once at construction, and every lookup throws if the fragment has no view yet.
     * reloadSendButton runs here before initAttachments, so the attachment recycler and adapter
     * are still null at that point.
     */
    init {
        searchButton = controller.view!!.findViewById(R.id.search_button)
        searchView = controller.view!!.findViewById(R.id.search_view)
        searchTextField = controller.view!!.findViewById(R.id.search_edit_text)
        clearButton = controller.view!!.findViewById(R.id.clear_search_button)

        messagesList = controller.view!!.findViewById(R.id.messagesList)
        inputView = controller.view!!.findViewById(R.id.input)
        attachIcon = controller.view!!.findViewById(R.id.attach_icon)

        progressBar = controller.view!!.findViewById<ProgressBar>(R.id.send_progress_bar)

        audioRecordView = controller.view!!.findViewById(R.id.recorder_view)

        setTitle()
        setTheme()

        reloadSendButton()
        initAdapter()
    }

    private fun initAdapter() {
        // Each holder pair maps a message kind to its view holder class and layout. Direction is
        // chosen by the adapter, which compares the message author with the sender id given below.
        val holders = MessageHolders()
            .setOutcomingTextConfig(
                KIOOutcomeTextMessageViewHolder::class.java,
                R.layout.item_outcoming_text_message
            )

            .setOutcomingImageConfig(
                KIOOutcomeImageMessageViewHolder::class.java,
                R.layout.item_outcoming_image_message
            )

            .setIncomingTextConfig(
                KIOIncomeTextMessageViewHolder::class.java,
                R.layout.item_incoming_text_message
            )
            .setIncomingImageConfig(
                KIOIncomeImageMessageViewHolder::class.java,
                R.layout.item_incoming_image_message
            )
            // content type 3 is used for voice messages
            .registerContentType(
                3.toByte(),
                KIOIncomeVoiceMessageViewHolder::class.java,
                R.layout.item_custom_incoming_voice_message,
                KIOOutcomeVoiceMessageViewHolder::class.java,
                R.layout.item_custom_outcoming_voice_message
            ) { message: IMessage, _: Byte ->
                message is KIOChat && message.isAudio()
            }


        // The current user's uuid becomes the adapter's sender id, so messages authored by that
        // uuid use the outgoing holders.
        val currentUser = DataManager.shared.currentUser
        // The image loader lambda fetches each image URL through Glide, wrapped with the request
        // headers from ApiHelper. Glide is bound to the fragment, so loads follow its lifecycle.
        adapter = MessagesListAdapter<KIOChat>(currentUser?.uuid ?:"", holders) { view, url, payload ->
            Glide.with(this.controller)
                .load(ApiHelper().getUrlWithHeaders(url))
                .into(view)

        }
            .also { it.setDateHeadersFormatter { "" } }

        // The adapter exists only after this call, so anything that adds messages must run after
        // construction.
        this.messagesList?.setAdapter(adapter)
    }

    fun setTheme() {
        // When the theme gives no accent colour, nothing is tinted and the widgets keep their
        // layout colours.
        KIOThemeManager.shared.accentColor()?.let {
            val color = ColorStateList.valueOf(it)
            controller.view!!.findViewById<ImageButton>(R.id.back_button).imageTintList = color
            this.inputView?.button?.imageTintList = color

            this.attachIcon?.imageTintList = color

            audioRecordView?.audio?.imageTintList = color
            audioRecordView?.send?.imageTintList = color
        }
    }

    /**
     * Passing null, or no argument, shows the string resource chat instead.
     */
    fun setTitle(text: String? = null) {
        controller.view!!.findViewById<TextView>(R.id.title_text_view).text = text ?: controller.getText(
            R.string.chat)
    }

    /**
     * Until initAttachments has run, the recycler and adapter are null, so only the send button
     * logic takes effect. A non-empty list shows the strip and enables sending. A null or empty
     * list hides the strip.
     */
    fun reloadAttachments(array: ArrayList<KIOAttachment>?) {
        this.attachmentsAdapter?.updateItems(array)

        if (array?.isNotEmpty() == true) {
            this.attachmentsRecycler?.visibility = View.VISIBLE
            this.inputView?.button?.isEnabled = true
        } else
            this.attachmentsRecycler?.visibility = View.GONE

        // Runs last so button visibility reflects the attachment state just applied.
        this.reloadSendButton()
    }


    fun initAttachments() {
        attachmentsRecycler = controller.view!!.findViewById(R.id.attachments_recycler)
        // The delete callback forwards the removed attachment to the provider's attachments
        // helper. If the provider or the helper is null, the tap does nothing.
        attachmentsAdapter = ChatAttachmentsAdapter{ controller.provider?.attachmentsHelper?.deleteAttachment(it) }
        attachmentsRecycler?.adapter = attachmentsAdapter
        attachmentsRecycler?.layoutManager = LinearLayoutManager(controller.context, RecyclerView.HORIZONTAL, false)
    }

    fun showAttachmentsMenu(completion: (type: KIOFileType) -> Unit) {
        // Throws if the attach icon was not found in the fragment's layout.
        val popup = PopupMenu(controller.context, this.attachIcon!!)
        // The second argument is the item id that the listener below maps to a file type. The
        // third sets the display order.
        popup.menu.add(0, 1, 1, "Photo")
        popup.menu.add(0, 2, 2, "Video")
        popup.menu.add(0, 4, 4, "File")

        popup.setOnMenuItemClickListener {

            when (it.itemId) {
                1 -> completion(KIOFileType.Photo)
                2 -> completion(KIOFileType.Video)
                3 -> completion(KIOFileType.Audio)
                4 -> completion(KIOFileType.Document)
            }
            // Returning true marks the click as handled, for every item.
            return@setOnMenuItemClickListener true
        }

        popup.show()

    }

    fun showLoading(loading: Boolean) {
        this.progressBar?.visibility = if (loading) View.VISIBLE else View.GONE
    }

    fun reloadSendButton() {
        // For example, with an empty text field and no attachments, the send button is hidden and
        // the recorder is shown. Typing one character swaps them.
        val textEmpty = this.inputView?.inputEditText?.text.isNullOrEmpty()
        val sendButton = this.inputView?.button
        if (textEmpty && controller.viewModel.attachmentsArray.value.isNullOrEmpty()) {
            // INVISIBLE rather than GONE keeps the send button's space in the input row.
            sendButton?.visibility = View.INVISIBLE
            this.audioRecordView?.visibility = View.VISIBLE
        }
        else {
            sendButton?.visibility = View.VISIBLE
            this.audioRecordView?.visibility = View.GONE
        }
    }
}
