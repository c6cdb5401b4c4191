/*
 * Drives the chat screen for a client and for a coach against the test server, with a real
 * socket.io client acting as the other person. clientChat and coachChat open the screen and wait
 * for the first page of history through opened, which also stores the fragment in chat. The other
 * helpers read the adapter's rows (index 0 is the newest), type and send, or attach files through
 * the popup menu and the system picker. partnerSocket connects as the other side and queues what
 * it receives for one event, so a test can check what was sent live. The sockets list and the chat
 * field are cleaned up after every test.
 */
package com.valterel.kahunas.chat

import android.Manifest
import android.app.Activity
import android.app.AlertDialog
import android.content.DialogInterface
import android.content.Intent
import android.net.Uri
import android.os.Looper
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.core.os.bundleOf
import androidx.recyclerview.widget.RecyclerView
import com.github.nkzawa.engineio.client.transports.WebSocket
import com.github.nkzawa.socketio.client.IO
import com.github.nkzawa.socketio.client.Socket
import com.google.gson.Gson
import com.google.gson.JsonArray
import com.google.gson.JsonObject
import com.valterel.kahunas.R
import com.valterel.kahunas.chat.chat.ChatFragment
import com.valterel.kahunas.supportingFiles.Extensions
import com.valterel.kahunas.supportingFiles.model.KIOChat
import com.valterel.kahunas.supportingFiles.model.KIOCheckIn
import com.valterel.kahunas.supportingFiles.model.KIOFileType
import com.valterel.kahunas.uiUtils.player.PlayerActivity
import com.valterel.kahunas.vault.ScreenTestCase
import kahunas.server.StandInServer
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowPopupMenu
import java.io.File
import java.time.Duration
import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.TimeUnit

class ChatTest : ScreenTestCase() {
    /**
     * The coach's user id. It is used both as a partner socket's identity and as the expected
     * sender or receiver.
     */
    private val coachUuid = "c0ac0000-0000-4000-8000-000000000001"
    /**
     * Every partner socket opened by a test, disconnected in closeSockets.
     */
    private val sockets = ArrayList<Socket>()
    /**
     * Set by opened so closeSockets can stop the screen's own socket. It stays null when a test
     * opened no chat.
     */
    private var chat: ChatFragment? = null

    @After
    fun closeSockets() {
        sockets.forEach { it.disconnect() }
        chat?.provider?.deinitSocket()
    }

    /** The client opens the chat from the home's messages button and waits for the first page. */
    private fun clientChat(): Pair<AppCompatActivity, ChatFragment> {
        val activity = home(coach = false)
        activity.findViewById<View>(R.id.messages_button).performClick()
        return activity to opened(activity)
    }

    /** The coach opens the client's check-in and its chat button. */
    private fun coachChat(): Pair<AppCompatActivity, ChatFragment> {
        val activity = home(coach = true)
        // The check-in is passed as JSON with the client's uuid as its user, so the chat it opens
        // is with that client.
        val checkIn = open(activity, R.id.viewCheckInContainerFragment, bundleOf("isQnA" to false,
            "checkIn" to Gson().toJson(KIOCheckIn(uuid = "ce000000-0000-4000-8000-000000000001", user_uuid = CLIENT_UUID))))
        // Waits for the client's name to be shown before tapping the chat button.
        waitFor("the client") { checkIn.requireView().findViewById<TextView>(R.id.user_name_text_view).text.toString() == "Chris Client" }
        checkIn.requireView().findViewById<View>(R.id.chat_button).performClick()
        return activity to opened(activity)
    }

    private fun opened(activity: AppCompatActivity): ChatFragment {
        // current must be a ChatFragment and must have a view before it is cast and read.
        waitFor("the chat") { current(activity) is ChatFragment && current(activity).view != null }
        val chat = current(activity) as ChatFragment
        this.chat = chat
        // Waits for the adapter's first rows, so every caller starts from the first page of
        // history.
        waitFor("the first page") { rows(chat).isNotEmpty() }
        return chat
    }

    /**
     * The adapter's items, newest first. An attachment gives its own row with empty text, placed
     * before the text row of its message.
     */
    private fun rows(chat: ChatFragment): List<KIOChat> = chat.provider!!.presenter!!.adapter!!.items

    /**
     * Skips attachment rows, whose text is empty, to reach the newest text. first throws if no row
     * has text.
     */
    private fun newestText(chat: ChatFragment) = rows(chat).first { it.getText().isNotEmpty() }.getText()

    private fun title(chat: ChatFragment) = chat.requireView().findViewById<TextView>(R.id.title_text_view).text.toString()

    /** The list laid out whole; the row at this position. */
    private fun rowView(chat: ChatFragment, position: Int): View {
        val list = chat.requireView().findViewById<RecyclerView>(R.id.messagesList)
        // An exact width and at most 20000 px of height let the list grow to its content, so rows
        // well past the first screen are bound. findViewHolderForAdapterPosition returns null for
        // a position that was not laid out, and the !! then fails.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.AT_MOST))
        list.layout(0, 0, 1080, list.measuredHeight)
        return list.findViewHolderForAdapterPosition(position)!!.itemView
    }

    /** The text of each shown text row, newest first. */
    private fun shownTexts(chat: ChatFragment): List<String> {
        // Called only for its layout side effect, so every row is bound before the children are
        // read.
        rowView(chat, 0)
        val list = chat.requireView().findViewById<RecyclerView>(R.id.messagesList)
        // Keeps visible children only, which excludes rows hidden by a search. It also drops rows
        // without a messageText view, such as attachment rows.
        return (0 until list.childCount).map { list.getChildAt(it) }.filter { it.visibility == View.VISIBLE }
            .mapNotNull { it.findViewById<TextView>(R.id.messageText)?.text?.toString() }
    }

    private fun send(chat: ChatFragment, text: String) {
        // An empty text still reaches the send button, which the empty-send cases rely on.
        chat.provider!!.presenter!!.inputView!!.inputEditText.setText(text)
        chat.provider!!.presenter!!.inputView!!.button.performClick()
    }

    /** Picks a file through the attach menu (1 photo, 2 video, 4 file) and the system picker. */
    private fun attach(activity: Activity, chat: ChatFragment, item: Int, file: File) {
        // The attach button opens a PopupMenu. The shadow then fires its listener with the chosen
        // item id, as a tap on that item would.
        chat.provider!!.presenter!!.inputView!!.attachmentButton.performClick()
        val popup = ShadowPopupMenu.getLatestPopupMenu()
        shadowOf(popup).onMenuItemClickListener.onMenuItemClick(popup.menu.findItem(item))
        // The menu item starts a picker for a result. The test answers with RESULT_OK and the
        // file's URI.
        val request = shadowOf(activity).nextStartedActivityForResult
        shadowOf(activity).receiveResult(request.intent, Activity.RESULT_OK, Intent().setData(Uri.fromFile(file)))
        waitFor { true }
    }

    /**
     * Writes the given text into a file in the cache dir. served later fetches that text back to
     * compare.
     */
    private fun file(name: String, text: String) = File(context.cacheDir, name).apply { writeText(text) }

    /**
     * The most recently stored message in the server's chats collection.
     */
    private fun lastStored(): JsonObject = server.collection("chats").last().asJsonObject

    /**
     * Fetches an uploaded chat file by name over HTTP and returns its contents.
     */
    private fun served(name: String) = java.net.URL("${server.url}/assets/uploads/chats/$name").readText()

    /** The other side's socket, connected as that user, with what it receives of this event. */
    private fun partnerSocket(user: String, event: String): Pair<Socket, LinkedBlockingQueue<JSONObject>> {
        // forceNew gives each call its own connection, and the WebSocket-only transport skips
        // polling. The path is where the test server mounts its chat socket.
        val options = IO.Options().apply { path = "/chatsocket/chatsocket/socket.io"; transports = arrayOf(WebSocket.NAME); forceNew = true }
        val socket = IO.socket(server.socketUrl, options)
        val received = LinkedBlockingQueue<JSONObject>()
        // The first argument of each event is an object whose "message" object is queued for the
        // test to poll.
        socket.on(event) { received.add((it[0] as JSONObject).getJSONObject("message")) }
        // Announces which user this socket belongs to as soon as it connects.
        socket.on(Socket.EVENT_CONNECT) { socket.emit("user-connection", JSONObject().put("userId", user)) }
        socket.connect()
        sockets.add(socket)
        // Waits until the server has registered this partner and both chat users. Without this, a
        // message sent right away could reach the server before the partner is listening.
        waitFor("both connections") { server.chatSocket.users.values.containsAll(listOf(user, coachUuid, CLIENT_UUID).toSet()) }
        return socket to received
    }

    /**
     * chat!! fails if no chat was opened through opened.
     */
    private val progressBarVisibility get() = chat!!.requireView().findViewById<View>(R.id.send_progress_bar).visibility

    @Test
    fun clientReadsHistoryNewestFirstWithOlderPagesOnScrollUp() {
        val (_, chat) = clientChat()
        // The client's chat is titled with the coach's name.
        assertEquals("Casey Coach", title(chat))
        // Ten messages a page; the photo message gives a photo row and then its text row.
        assertEquals(11, rows(chat).size)
        assertEquals("Sure, Friday works", rows(chat).first().getText())
        assertTrue(rows(chat)[3].attachmentUrl!!.endsWith("/assets/uploads/chats/progress.jpg"))
        assertEquals("Here is my progress photo", rows(chat)[4].getText())
        // Laying the whole list out brings the oldest row into view, which loads the next older
        // page. That takes the rows from 11 to 13.
        shownTexts(chat)
        waitFor("the older page") { rows(chat).size == 13 }
        assertEquals("Welcome aboard, Chris!", rows(chat).last().getText())
    }

    @Test
    fun coachOpensTheChatFromACheckIn() {
        val (_, chat) = coachChat()
        assertEquals("Chris Client", title(chat))
        assertEquals("Sure, Friday works", rows(chat).first().getText())
    }

    @Test
    fun clientSendsTextThatTheCoachReceivesLive() {
        val (_, chat) = clientChat()
        val (_, received) = partnerSocket(coachUuid, "get-message")
        send(chat, "See you Friday")
        // A sent message becomes row 0.
        waitFor("the sent message") { rows(chat).first().getText() == "See you Friday" }
        assertEquals("See you Friday", lastStored()["message"].asString)
        // The send progress bar is hidden again once the send finishes.
        assertEquals(View.GONE, progressBarVisibility)
        // Waits up to 10 seconds, and the !! fails if nothing arrived.
        val live = received.poll(10, TimeUnit.SECONDS)!!
        assertEquals("See you Friday", live.getString("message"))
        // The live payload carries the stored message_id as "id", and "reciver_id" as the key is
        // spelled.
        assertEquals(lastStored()["message_id"].asString, live.getString("id"))
        assertEquals(CLIENT_UUID, live.getString("sender_id"))
        assertEquals(coachUuid, live.getString("reciver_id"))
        assertEquals("Chris Client", live.getString("username"))
        assertEquals("just now", live.getString("time"))
    }

    @Test
    fun clientSendsAPhotoAVideoAndAFileWithText() {
        val (activity, chat) = clientChat()
        val (_, received) = partnerSocket(coachUuid, "get-message")
        attach(activity, chat, 1, file("meal.jpg", "photo bytes"))
        attach(activity, chat, 2, file("lift.mp4", "video bytes"))
        attach(activity, chat, 4, file("log.pdf", "%PDF-1.4 log"))
        // Picked files are staged in the attachments list until sent.
        assertEquals(View.VISIBLE, chat.requireView().findViewById<View>(R.id.attachments_recycler).visibility)
        send(chat, "This week")
        // A row for each file, then the text, as the history shows a message.
        waitFor("the sent message") { rows(chat).take(4).map { it.getText() } == listOf("", "", "", "This week") }
        assertEquals(listOf(KIOFileType.Photo, KIOFileType.Video, KIOFileType.Document), rows(chat).take(3).map { it.attachmentType })
        val names = lastStored()["attachment"].asJsonArray.map { it.asString }
        // The stored names fetch back the same contents in pick order: photo, video, then
        // document.
        assertEquals(listOf("photo bytes", "video bytes", "%PDF-1.4 log"), names.map { served(it) })
        // Sending clears the staged files, which hides the list again.
        assertEquals(View.GONE, chat.requireView().findViewById<View>(R.id.attachments_recycler).visibility)
        // The socket carries the files' names, which the other side builds into addresses again.
        val live = received.poll(10, TimeUnit.SECONDS)!!
        assertEquals(names, (0 until 3).map { live.getJSONArray("attachment").getString(it) })
    }

    @Test
    fun filesWithoutTextGetPlaceholdersAndNothingToSendFails() {
        val (activity, chat) = clientChat()
        // A file with empty text is stored with a placeholder counting the files: one gives "1
        // file uploaded".
        attach(activity, chat, 1, file("one.jpg", "1"))
        send(chat, "")
        waitFor("one file") { newestText(chat) == "1 file uploaded" }
        attach(activity, chat, 1, file("two.jpg", "2"))
        attach(activity, chat, 4, file("two.pdf", "2"))
        send(chat, "")
        // Two staged files give the plural "2 files uploaded".
        waitFor("two files") { newestText(chat) == "2 files uploaded" }
        assertEquals("2 files uploaded", lastStored()["message"].asString)
        assertEquals(View.GONE, progressBarVisibility)

        // The row count is taken before the empty send with nothing staged. It must stay unchanged
        // after the error.
        val count = server.collection("chats").size()
        send(chat, "")
        waitFor("the error") { latestDialogMessage() == "There was an error while uploading files.\nPlease contact support for help" }
        assertEquals(View.GONE, progressBarVisibility)
        assertEquals(count, server.collection("chats").size())
    }

    @Test
    fun clientSendsAVoiceNoteHeldOnTheRecordButton() {
        // Grants RECORD_AUDIO before opening the chat, so holding the button records.
        shadowOf(context as android.app.Application).grantPermissions(Manifest.permission.RECORD_AUDIO)
        val (_, chat) = clientChat()
        val record = chat.provider!!.presenter!!.audioRecordView!!.audio
        val down = SystemClock.uptimeMillis()
        record.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, 0f, 0f, 0))
        // Down and up 2000 ms apart make a held press.
        record.dispatchTouchEvent(MotionEvent.obtain(down, down + 2000, MotionEvent.ACTION_UP, 0f, 0f, 0))
        waitFor("the voice note") { lastStored()["message"].asString == "1 Voice note uploaded" }
        // The voice note is stored with placeholder text and a single .m4a attachment.
        assertTrue(lastStored()["attachment"].asJsonArray.single().asString.endsWith(".m4a"))
        waitFor("its row") { rows(chat).first().isAudio() }
        // recordingPath is cleared once the note is sent.
        assertNull(chat.provider!!.audioReplyHelper!!.recordingPath)
    }

    @Test
    fun leavingRightAfterATapOnTheRecordButtonLeavesNothingToCrash() {
        val (activity, chat) = clientChat()
        val record = chat.provider!!.presenter!!.audioRecordView!!.audio
        val down = SystemClock.uptimeMillis()
        record.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, 0f, 0f, 0))
        // Down and up only 100 ms apart make a quick tap.
        record.dispatchTouchEvent(MotionEvent.obtain(down, down + 100, MotionEvent.ACTION_UP, 0f, 0f, 0))
        activity.onBackPressed()
        waitFor("the chat closed") { chat.view == null }
        // Advances the main looper by 2.5 seconds after the chat's view is gone, so delayed work
        // queued by the tap runs then. The test fails only if that work throws.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2500))
    }

    @Test
    fun partnersMessageArrivesAndGoesLive() {
        val (_, chat) = clientChat()
        val (coach, _) = partnerSocket(coachUuid, "get-message")
        // Wraps the fields in a "message" object, the shape the listener in partnerSocket unwraps.
        fun payload(vararg pairs: Pair<String, Any>) = JSONObject().put("message", JSONObject(mapOf(*pairs)))
        coach.emit("message-room", payload("id" to "live1", "username" to "Casey Coach", "time" to "just now", "sender_id" to coachUuid,
            "reciver_id" to CLIENT_UUID, "message" to "Great work today", "attachment" to org.json.JSONArray().put("tip.pdf")))
        // A message of another conversation on the same socket is not shown.
        coach.emit("message-room", payload("id" to "other", "username" to "Sam", "time" to "just now", "sender_id" to "someone-else",
            "reciver_id" to CLIENT_UUID, "message" to "Not for this chat"))
        // The attachment row comes before the text, so the newest text row is the second row.
        waitFor("the live message") { newestText(chat) == "Great work today" }
        assertEquals(listOf("", "Great work today"), rows(chat).take(2).map { it.getText() })
        // Only the file name travels. The row builds the full address from the server's upload
        // path.
        assertEquals(server.url + "/assets/uploads/chats/tip.pdf", rows(chat).first().attachmentUrl)
        // remove-message with the live message's id must take all of its rows out of the list.
        coach.emit("remove-message", payload("message_id" to "live1", "sender_id" to coachUuid, "reciver_id" to CLIENT_UUID, "id" to ""))
        waitFor("the removal") { rows(chat).none { it.message_id == "live1" } }
        // Checked after the removal wait, by which time the other conversation's message would
        // have arrived if it were shown.
        assertTrue(rows(chat).none { it.getText() == "Not for this chat" })
    }

    @Test
    fun coachDeletesTheirPhotoMessageWithAllItsRows() {
        val (_, chat) = coachChat()
        val (_, removed) = partnerSocket(CLIENT_UUID, "remove-message")
        // Returns the latest AlertDialog only while it is showing and titled "Delete message?".
        // Otherwise it returns null.
        fun question() = (ShadowAlertDialog.getLatestDialog() as? AlertDialog)?.takeIf { it.isShowing && shadowOf(it).title?.toString() == "Delete message?" }
        // Only one's own messages offer the delete.
        rowView(chat, 0).performLongClick()
        waitFor { true }
        assertNull(question())
        // In the coach's view, row 3 belongs to the coach's photo message m009.
        assertEquals("m009", rows(chat)[3].message_id)
        rowView(chat, 3).performLongClick()
        waitFor("the question") { question() != null }
        // The delete is the dialog's negative button.
        question()!!.getButton(DialogInterface.BUTTON_NEGATIVE).performClick()
        // The photo row and its text row share m009, so both must go.
        waitFor("both rows gone") { rows(chat).none { it.message_id == "m009" } }
        // The message is also removed from the server's store, and the client is told live over
        // its socket.
        assertTrue(server.collection("chats").none { it.asJsonObject["message_id"].asString == "m009" })
        val live = removed.poll(10, TimeUnit.SECONDS)!!
        assertEquals("m009", live.getString("message_id"))
        assertEquals(coachUuid, live.getString("sender_id"))
        assertEquals(CLIENT_UUID, live.getString("reciver_id"))
        assertTrue(live.getString("id").isNotEmpty())
    }

    @Test
    fun searchShowsTheMatchingMessagesUntilCleared() {
        val (_, chat) = clientChat()
        val view = chat.requireView()
        view.findViewById<View>(R.id.search_button).performClick()
        assertEquals(View.VISIBLE, view.findViewById<View>(R.id.search_view).visibility)
        // Lower-case "friday" matches both messages containing "Friday".
        view.findViewById<TextView>(R.id.search_edit_text).text = "friday"
        assertEquals(setOf("Sure, Friday works", "Can we move the check-in to Friday?"), shownTexts(chat).toSet())
        view.findViewById<View>(R.id.clear_search_button).performClick()
        assertEquals(View.GONE, view.findViewById<View>(R.id.search_view).visibility)
        // Clearing the search shows the earlier messages again.
        assertTrue(shownTexts(chat).containsAll(listOf("Will do", "Here is my progress photo")))
    }

    @Test
    fun tappingAPhotoAVideoOrADocumentOpensItsViewer() {
        // m013 is stored as the newest message, with a video and a PDF and no text. That gives two
        // attachment rows at the top and no text row.
        server.collection("chats").add(JsonObject().apply {
            addProperty("message_id", "m013"); addProperty("username", "Casey Coach"); addProperty("sender_uuid", coachUuid)
            addProperty("receiver_uuid", CLIENT_UUID); addProperty("message", ""); addProperty("date", "1 min")
            add("attachment", JsonArray().apply { add("squat.mp4"); add("notes.pdf") })
        })
        // Registers the PDF's contents on the server so the document viewer can load it.
        server.uploads["assets/uploads/chats/notes.pdf"] = StandInServer.Upload("notes.pdf", "%PDF-1.4 notes".toByteArray())
        val (activity, chat) = clientChat()
        assertEquals(listOf(KIOFileType.Video, KIOFileType.Document), rows(chat).take(2).map { it.attachmentType })

        // Keeps the dialog shown before the tap, so the wait can tell that the photo viewer is a
        // new dialog.
        val before = ShadowDialog.getLatestDialog()
        rowView(chat, rows(chat).indexOfFirst { it.attachmentType == KIOFileType.Photo }).performClick()
        waitFor("the photo viewer") { ShadowDialog.getLatestDialog().let { it != before && it.isShowing } }
        ShadowDialog.getLatestDialog().dismiss()

        // Clears earlier started activities, so the next one read is the player started by this
        // tap.
        shadowOf(activity).clearNextStartedActivities()
        rowView(chat, 0).performClick()
        val player = nextStarted(activity)!!
        assertEquals(PlayerActivity::class.java.name, player.component?.className)
        // The player gets the video's full address in its "VideoURL" extra.
        assertEquals(server.url + "/assets/uploads/chats/squat.mp4", player.getStringExtra("VideoURL"))

        rowView(chat, 1).performClick()
        waitFor("the document viewer") { Extensions.topNavController(activity).currentDestination?.id == R.id.PDFViewFragment }
        // The PDF screen replaces the chat and receives the document's full address as "docUrl".
        assertEquals(server.url + "/assets/uploads/chats/notes.pdf", current(activity).arguments?.getString("docUrl"))
        assertFalse(current(activity) is ChatFragment)
    }
}
