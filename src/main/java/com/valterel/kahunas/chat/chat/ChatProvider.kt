/*
 * Runs one chat conversation screen. It wires the fragment's views to the presenter and helpers,
 * loads pages of history from the REST API, and sends text, attachments and voice notes. It also
 * keeps a socket.io connection open so that new and removed messages show up live. Each message
 * appears twice: viewModel.messages holds its rows and the presenter's adapter displays them, so
 * every add or delete here updates both. Server replies come back through ApiRequestCallback
 * objects, while the socket handlers pass their adapter changes to runOnUiThread.
 */
package com.valterel.kahunas.chat.chat

import android.content.DialogInterface
import android.os.Handler
import android.text.Editable
import android.text.TextWatcher
import android.util.Log
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.ImageButton
import android.widget.TextView
import androidx.documentfile.provider.DocumentFile
import com.valterel.kahunas.R
import com.valterel.kahunas.chat.chat.audioRecorder.AudioRecordView
import com.valterel.kahunas.supportingFiles.DataManager
import com.valterel.kahunas.supportingFiles.Extensions
import com.valterel.kahunas.supportingFiles.Extensions.getActivity
import com.valterel.kahunas.supportingFiles.Extensions.showAlert
import com.valterel.kahunas.supportingFiles.model.KIOChat
import com.valterel.kahunas.supportingFiles.model.KIOFileType
import com.valterel.kahunas.supportingFiles.network.ApiClient
import com.valterel.kahunas.supportingFiles.network.ApiHelper
import com.valterel.kahunas.supportingFiles.network.ApiResponse
import com.github.nkzawa.engineio.client.transports.WebSocket
import com.github.nkzawa.socketio.client.IO
import com.github.nkzawa.socketio.client.Socket
import com.google.gson.Gson
import org.json.JSONArray
import org.json.JSONObject

/**
 * Two users are in play here: viewModel.currentUser is the other party of the conversation (its
 * uuid is the chat and send target), while DataManager.shared.currentUser is the signed-in user.
 */
class ChatProvider(var controller: ChatFragment, var viewModel: ChatViewModel) {


    var presenter: ChatPresenter? = null
    var attachmentsHelper: ChatAttachmentsHelper? = null
    var audioReplyHelper: ChatAudioReplyHelper? = null
    /**
     * Replaced on every initSocket call; emitMessage and emitDeleteMessage silently do nothing
     * while it is null.
     */
    private var mSocket: Socket? = null

    init {
        // searchText lives in the companion object and is shared by every instance, so a new
        // screen clears the filter left over from a previous one.
        searchText = ""

        // The presenter must exist before the two helpers, because both are constructed with it;
        // initTargets also relies on the presenter's views being ready.
        presenter = ChatPresenter(controller)
        attachmentsHelper = ChatAttachmentsHelper(controller, viewModel, presenter)
        audioReplyHelper = ChatAudioReplyHelper(controller, presenter)

        presenter?.initAttachments()
        initSocket()
        initTargets()
        // The first page is requested last, once the adapter listeners and observers are in place.
        loadLatestMessages()
    }

    private fun initTargets() {
        initAudioRecorder()

        // The !! assumes this runs after the fragment's view exists; if it runs earlier, it
        // throws.
        controller.view!!.findViewById<ImageButton>(R.id.back_button).setOnClickListener {
            controller.activity?.onBackPressed()
        }

        // Shows the full name until loadData replaces the title with the username from the server
        // reply.
        this.viewModel.currentUser.observe(controller.viewLifecycleOwner) { kioUser ->
            presenter?.setTitle(kioUser?.fullName)
        }

        this.viewModel.attachmentsArray.observe(controller.viewLifecycleOwner) { attachments ->
            presenter?.reloadAttachments(attachments)
        }

        // The Audio type from the menu starts a voice reply instead of picking a file.
        presenter?.inputView?.setAttachmentsListener {
            presenter?.showAttachmentsMenu { type ->
                if (type == KIOFileType.Audio) {
                    audioReplyHelper?.newAudioReply()
                } else {
                    attachmentsHelper?.attachFile(type)
                }
            }
        }

        presenter?.inputView?.inputEditText?.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}

            override fun afterTextChanged(s: Editable?) {
                // Runs on every edit so the send button can follow the current input.
                presenter?.reloadSendButton()
            }
        })

        presenter?.inputView?.setInputListener { input ->
            sendMessage(input.toString())

            true
        }

        presenter?.adapter?.setLoadMoreListener { page, totalItemsCount ->
            if ((viewModel.pagination.value?.nextpage ?: 0) > 1) {
                // Loads more only when the server reported a next page above 1; with no pagination
                // yet, nextpage counts as 0 and nothing is fetched. Older pages go to the end of
                // the adapter.
                loadData(viewModel.pagination.value?.nextpage ?: 1) {
                    presenter?.adapter?.addToEnd(it, false)
                }
            }
        }

        presenter?.adapter?.setOnMessageClickListener { message ->
            didClickMessage(message)
        }

        presenter?.searchButton?.setOnClickListener {
            presenter?.searchView?.visibility = View.VISIBLE
            presenter?.searchButton?.visibility = View.GONE
        }

        presenter?.searchTextField?.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {}

            override fun onTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {
                // Filters on every keystroke, not only when the search key is pressed.
                search(presenter?.searchTextField?.text.toString())
            }

            override fun afterTextChanged(p0: Editable?) {}
        })

        presenter?.searchTextField?.setOnEditorActionListener { v, i, event ->
            when (i) {
                EditorInfo.IME_ACTION_SEARCH -> {
                    search(presenter?.searchTextField?.text.toString())
                    controller.activity?.let {
                        Extensions.closeSoftKeyboard(
                            it,
                            presenter?.searchTextField
                        )
                    }
                }
            }

            // Returning false leaves the editor's default handling of the action in place.
            return@setOnEditorActionListener false
        }

        // Hides the search bar and resets the filter to empty, showing all messages again.
        presenter?.clearButton?.setOnClickListener {
            presenter?.searchView?.visibility = View.GONE
            presenter?.searchButton?.visibility = View.VISIBLE
            presenter?.searchTextField?.setText("")

            controller.activity?.let {
                Extensions.closeSoftKeyboard(
                    it,
                    presenter?.searchTextField
                )
            }

            search("")
        }

        presenter?.adapter?.setOnMessageLongClickListener { message ->
            if (message.sender_uuid == DataManager.shared.currentUser?.uuid) {
                controller.context?.getActivity()?.let {
                    it.showAlert(
                        "Delete message?",
                        null,
                        null,
                        null,
                        "Cancel",
                        { dialog: DialogInterface, _: Int ->
                            dialog.dismiss()
                        },
                        "Delete",
                        { dialog: DialogInterface, _: Int ->
                            deleteMessage(message)
                            dialog.dismiss()
                        }
                    )
                }
            }
        }
    }

    /**
     * Connects the hold-to-record button to the audio helper: starting opens a new reply,
     * completing sends it, and cancelling discards the file.
     */
    fun initAudioRecorder() {
        presenter?.audioRecordView?.setRecordingListener(object :
            AudioRecordView.RecordingListener {
            override fun onRecordingStarted() {
                audioReplyHelper?.newAudioReply()
            }

            override fun onRecordingLocked() {
            }

            override fun onRecordingCompleted() {
                audioReplyHelper?.stopRecording()
                // The empty text makes sendMessage pick up recordingPath and use the voice note
                // caption.
                sendMessage("")
            }

            override fun onRecordingCanceled() {
                audioReplyHelper?.stopRecording()
                audioReplyHelper?.deleteRecording()
            }

            override fun canStartRecording(): Boolean {
                // With no helper, recording can never start.
                return audioReplyHelper?.hasPermissions() ?: false
            }

            override fun onRecordButtonClick() {
                // check audio permissions
                audioReplyHelper?.hasPermissions()

                // hold button hint
                controller.view!!.findViewById<TextView>(R.id.recorder_hint)?.visibility =
                    View.VISIBLE

                // auto hide hold button hint
                Handler().postDelayed({
                    // This runs 2.5 seconds later, when the view may already be gone; then there
                    // is no hint left to hide.
                    controller.view?.findViewById<TextView>(R.id.recorder_hint)?.visibility =
                        View.GONE
                }, 2500)
            }

        })
    }

    /**
     * Stores the filter in the shared companion field and redraws the whole adapter.
     */
    fun search(text: String) {
        searchText = text
        presenter?.adapter?.notifyDataSetChanged()
    }

    /**
     * Page 1 replaces everything: loadData clears viewModel.messages and the callback clears the
     * adapter before adding the rows.
     */
    fun loadLatestMessages() {
        loadData(1) {
            presenter?.adapter?.clear(true)
            presenter?.adapter?.addToEnd(it, false)
        }
    }

    /**
     * Fetches one history page for the other party and flattens each server message into display
     * rows with rowsOf. The completion receives only this page's rows; nothing is requested when
     * the other party has no uuid.
     */
    fun loadData(page: Int = 1, completion: (ArrayList<KIOChat>) -> Unit) {
        val user = viewModel.currentUser.value?.uuid ?: return
        ApiClient.chat(user, page, "", object : ApiHelper.ApiRequestCallback {
            override fun onResponse(response: ApiResponse?) {
                try {
                    viewModel.pagination.value = response?.pagination

                    // Any parse failure, including a missing data array, falls into the catch: the
                    // page is then dropped, and neither the message list nor completion is
                    // touched.
                    val serverMessages =
                        ArrayList(
                            Gson().fromJson(
                                response?.data?.asJsonArray,
                                Array<KIOChat>::class.java
                            ).asList()
                        )
                    var delivered = arrayListOf<KIOChat>()

                    for (message in serverMessages) {
                        delivered.addAll(rowsOf(message))
                    }

                    // Only the first page resets the list; later pages append, so
                    // viewModel.messages runs from newest to oldest, matching addToEnd.
                    if (page <= 1) {
                        viewModel.messages.clear()
                    }

                    viewModel.messages.addAll(delivered)
                    completion(delivered)

                    // The reply also carries the other party's username and profile picture; the
                    // title switches to the username, and the profile is reused for incoming
                    // socket messages.
                    viewModel.currentUser.value?.username =
                        response?.reciver?.get("reciver_username")?.asString
                    presenter?.setTitle(viewModel.currentUser.value?.username)

                    viewModel.currentUser.value?.profile =
                        response?.reciver?.get("reciver_profile")?.asString
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }

            override fun onFailure(code: Int?, message: String?, response: ApiResponse?) {
                // A failure whose message mentions "found" is taken as an empty conversation and
                // shown to no one.
                if (message?.contains("found") == true) return
                controller.activity?.let {
                    Extensions.showFailureMessage(it, message)
                }
            }
        })
    }

    /**
     * Gathers the pending attachments and any recorded voice note, builds a caption when the text
     * is empty, and uploads everything in a single request.
     */
    fun sendMessage(text: String) {
        val user = viewModel.currentUser.value?.uuid ?: return

        presenter?.showLoading(true)

        var images = arrayListOf<String>()
        var docs = arrayListOf<DocumentFile>()

        // Photos and videos go by file path, documents as DocumentFile; an attachment can add to
        // both lists.
        viewModel.attachmentsArray.value?.let { arr ->
            for (attachment in arr) {
                attachment.miMedia?.mediaPath?.let {
                    images.add(it)
                }

                attachment.document?.let {
                    docs.add(it)
                }
            }
        }

        val isRecordingEmpty = !((audioReplyHelper?.recordingPath?.isNotEmpty()) ?: false)
        if (!isRecordingEmpty) {
            images.add(
                (audioReplyHelper?.recordingPath ?: "").replace(
                    "file://",
                    ""
                )
            )
        }

        var messageText = text
        if (messageText.isEmpty()) {
            // The caption counts files unless a recording is present: for example, 2 images and 1
            // document give "3 files uploaded", a single file gives "1 file uploaded", and any
            // recording gives "1 Voice note uploaded".
            messageText =
                if (isRecordingEmpty) if (images.size + docs.size == 1) "1 file uploaded" else ("${images.size + docs.size} files uploaded") else "1 Voice note uploaded"

            // With no text, no files and no recording there is nothing to send, so the loading
            // indicator is switched off before returning.
            if (images.size + docs.size == 0 && isRecordingEmpty) {
                controller.activity?.let {
                    Extensions.showFailureMessage(
                        it,
                        "There was an error while uploading files.\nPlease contact support for help"
                    )
                }

                presenter?.showLoading(false)
                return
            }
        }

        ApiClient.sendMessage(
            controller.requireContext(),
            user,
            messageText,
            images,
            docs,
            object : ApiHelper.ApiRequestCallback {
                override fun onResponse(response: ApiResponse?) {
                    presenter?.showLoading(false)

                    // Pending attachments and the recording are cleared only on success, so after
                    // a failure they are still there to retry.
                    viewModel.attachmentsArray.value = arrayListOf()
                    audioReplyHelper?.deleteRecording()

                    try {
                        var model = Gson().fromJson(
                            response?.data,
                            KIOChat::class.java
                        )

                        showNew(model)

                        // The server's socket_id is forwarded so that the relayed message can be
                        // linked to this send.
                        emitMessage(model, response?.data?.asJsonObject?.get("socket_id")?.asString ?: "")
                    } catch (e: Exception) {
                        // If the reply cannot be parsed into a message, the first page is reloaded
                        // so the sent message still appears.
                        loadLatestMessages()
                    }
                }

                override fun onFailure(code: Int?, message: String?, response: ApiResponse?) {
                    presenter?.showLoading(false)

                    controller.activity?.let {
                        Extensions.showFailureMessage(
                            it,
                            message
                        )
                    }
                }
            }
        )
    }

    /**
     * Opens photos, videos and documents with the matching helper; text and audio rows do nothing
     * on click.
     */
    private fun didClickMessage(message: KIOChat) {
        when (message.attachmentType) {
            KIOFileType.Photo -> {
                attachmentsHelper?.openPhoto(message)
            }
            KIOFileType.Video -> {
                attachmentsHelper?.playVideo(message)
            }
            KIOFileType.Other, KIOFileType.Document -> {
                attachmentsHelper?.openDoc(message)
            }
            else -> {}
        }
    }

    /**
     * Deletes on the server first and only then removes the rows locally and notifies the socket;
     * a message without an id is ignored.
     */
    fun deleteMessage(message: KIOChat) {
        val messageId = message.message_id ?: return

        ApiClient.deleteMessage(messageId, object : ApiHelper.ApiRequestCallback {
            override fun onResponse(response: ApiResponse?) {
                // A message with attachments spans several rows, so every row carrying the same
                // message_id is removed.
                val rows = viewModel.messages.filter { it.message_id == message.message_id }
                viewModel.messages.removeAll(rows)
                presenter?.adapter?.delete(rows)

                emitDeleteMessage(message, response?.socket_id ?: "")
            }

            override fun onFailure(code: Int?, message: String?, response: ApiResponse?) {
                controller.activity?.let {
                    Extensions.showFailureMessage(it, message)
                }
            }
        })
    }

    /**
     * Opens a fresh socket.io connection over WebSocket only, registers the user once connected,
     * and listens for messages added and removed elsewhere. Any setup exception is logged and
     * leaves the screen without live updates.
     */
    fun initSocket() {
        try {
            // Disconnects any earlier socket so repeated calls leave only one connection open.
            deinitSocket()

            val options = IO.Options()
            options.path = "/chatsocket/chatsocket/socket.io"
            options.transports = arrayOf(WebSocket.NAME)
            // A new connection each time: the client otherwise hands back its cached socket for
            // this address, the earlier screen's, with that screen's listeners still on it.
            options.forceNew = true

            mSocket = IO.socket(ApiClient.SOCKET_URL, options)

            // The user id is read once here; the connect handler sends it on every connect,
            // including reconnects.
            var id = DataManager.shared.currentUser?.uuid ?: ""
            mSocket?.connect()?.on(Socket.EVENT_CONNECT) {
                Log.d("Socket", "EVENT_CONNECT ${mSocket?.connected()}")

                var json = JSONObject()
                json.put("userId", id)
                mSocket?.emit("user-connection", json)
            }?.on(Socket.EVENT_CONNECT_ERROR) {
                Log.d("Socket", "EVENT_CONNECT_ERROR ${it.firstOrNull()}")
            }?.on(Socket.EVENT_DISCONNECT) {
                Log.d("Socket", "EVENT_DISCONNECT ${mSocket?.connected()}")
            }?.on("message-room") {
                Log.d("Socket", "message-room")
            }?.on("get-message") {
                Log.d("Socket", "get-message ${it.toString()}")

                // Payloads that are not a JSON object are ignored; a missing "message" key throws
                // and is caught.
                val obj = (it.firstOrNull() as? JSONObject) ?: return@on
                try {
                    getMessage(obj.getJSONObject("message"))
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }?.on("remove-message") {
                Log.d("Socket", "remove-message ${it.toString()}")

                val obj = (it.firstOrNull() as? JSONObject) ?: return@on
                try {
                    val messageId = obj.getJSONObject("message").get("message_id").toString()
                    // viewModel.messages is changed on the socket's thread, and only the adapter
                    // update moves to the UI thread.
                    val rows = viewModel.messages.filter { it.message_id == messageId }
                    viewModel.messages.removeAll(rows)

                    controller.activity?.runOnUiThread {
                        presenter?.adapter?.delete(rows)
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Turns a socket payload into a KIOChat and shows it, but only when it was sent by this
     * conversation's other party to the signed-in user; all other traffic is dropped. A missing
     * key makes get throw, which the socket handler catches.
     */
    fun getMessage(json: JSONObject) {
        if (json.get("reciver_id").toString() == DataManager.shared.currentUser?.uuid) {
            if (json.get("sender_id").toString() == viewModel.currentUser.value?.uuid) {
                var message = KIOChat()
                message.date = json.get("time").toString()
                message.sender_uuid = json.get("sender_id").toString()
                message.receiver_uuid = json.get("reciver_id").toString()
                message.profile = viewModel.currentUser.value?.profile
                message.username = json.get("username").toString()
                message.message = json.get("message").toString()
                message.message_id = json.get("id").toString()

                // Bare file names get the chat uploads prefix, while values starting with "http"
                // in any case stay as they are: "a.jpg" becomes BASE_URL +
                // "/assets/uploads/chats/a.jpg".
                if (json.has("attachment") && json.get("attachment") is JSONArray) {
                    message.attachment = arrayListOf()

                    var arr = json.getJSONArray("attachment")
                    var i = 0
                    while (i < arr.length()) {
                        val url = arr.getString(i).let {
                            return@let if (it.startsWith("http", true)) it else {
                                ApiClient.BASE_URL + "/assets/uploads/chats/" + arr.getString(i)
                            }
                        }

                        message.attachment?.add(url)

                        i += 1
                    }
                }
                // The adapter is changed only on the UI thread.
                controller.activity?.runOnUiThread {
                    showNew(message)
                }
            }
        }
    }

    /**
     * A message's rows, as the history shows them: one per attachment, then its text if it has any.
     * The message itself keeps its attachments (a sent one goes on to the socket).
     */
    private fun rowsOf(message: KIOChat): List<KIOChat> =
        message.copy(attachment = message.attachment?.let { ArrayList(it) }).let { text ->
            text.attachmentsMessages + listOfNotNull(text.takeIf { !it.message.isNullOrEmpty() })
        }

    /** A sent or received message joins the newest rows, in the history's order. */
    private fun showNew(message: KIOChat) {
        // The rows join viewModel.messages at its end, while the adapter receives them at its
        // start.
        val rows = rowsOf(message)
        viewModel.messages.addAll(rows)
        // Adding in reverse keeps the order: for rows [a1, a2, text] the adds go text, a2, a1,
        // leaving a1, a2, text at the top.
        rows.asReversed().forEach { presenter?.adapter?.addToStart(it, true) }
    }

    /**
     * Relays a message just sent to the socket room so the other party sees it live; it mirrors
     * the shape that getMessage parses.
     */
    fun emitMessage(message: KIOChat, socketId: String) {
        var json = JSONObject()
        json.put("id", message.message_id ?: "")
        json.put("username", DataManager.shared.currentUser?.fullName ?: "")
        json.put("type", "reciver")
        json.put("time", "just now")
        json.put("sender_id", message.sender_uuid)
        json.put("reciver_id", message.receiver_uuid)
        json.put("message", message.message)
        json.put("socket_id", socketId)

        if (message.attachment.isNullOrEmpty() == false) {
            val jsonArray = JSONArray()
            message.attachment?.forEach {
                // Removes the uploads prefix so only file names travel, the reverse of what
                // getMessage adds.
                jsonArray.put(it.replace(ApiClient.BASE_URL + "/assets/uploads/chats/", ""))
            }

            json.put("attachment", jsonArray)
        }

        // The fields are sent nested under a "message" key, which the receiving handlers read.
        val msg: JSONObject = JSONObject(mapOf("message" to json))
        mSocket?.emit("message-room", msg)
    }

    /**
     * Tells the room that a message was removed; this client's "remove-message" handler reads
     * message_id from the same nesting.
     */
    fun emitDeleteMessage(message: KIOChat, socketId: String) {
        var json = JSONObject()
        json.put("message_id", message.message_id ?: "")
        json.put("sender_id", message.sender_uuid)
        json.put("reciver_id", message.receiver_uuid)
        json.put("id", socketId)

        val msg: JSONObject = JSONObject(mapOf("message" to json))
        mSocket?.emit("remove-message", msg)
    }

    /**
     * Only disconnects; mSocket keeps its reference until initSocket replaces it.
     */
    fun deinitSocket() {
        mSocket?.disconnect()
    }

    companion object {
        /**
         * Shared by all instances and read outside this class during filtering; search and init
         * overwrite it.
         */
        var searchText = ""
    }
}
