package com.valterel.kahunas.chat

import android.app.AlertDialog
import android.view.View
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import com.github.nkzawa.engineio.client.transports.WebSocket
import com.github.nkzawa.socketio.client.IO
import com.github.nkzawa.socketio.client.Socket
import com.valterel.kahunas.R
import com.valterel.kahunas.chat.chat.ChatFragment
import com.valterel.kahunas.supportingFiles.model.KIOChat
import com.valterel.kahunas.vault.ScreenTestCase
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.shadows.ShadowAlertDialog

class ChatTest : ScreenTestCase() {
    private val coachUuid = "c0ac0000-0000-4000-8000-000000000001"
    private var partner: Socket? = null

    @After
    fun closePartner() {
        partner?.disconnect()
    }

    /** The client opens the chat from the home's messages button and waits for the first page. */
    private fun clientChat(): Pair<AppCompatActivity, ChatFragment> {
        val activity = home(coach = false)
        activity.findViewById<View>(R.id.messages_button).performClick()
        waitFor("the chat") { current(activity) is ChatFragment && current(activity).view != null }
        val chat = current(activity) as ChatFragment
        waitFor("the first page") { rows(chat).isNotEmpty() }
        return activity to chat
    }

    private fun rows(chat: ChatFragment): List<KIOChat> = chat.provider!!.presenter!!.adapter!!.items

    private fun title(chat: ChatFragment) = chat.requireView().findViewById<TextView>(R.id.title_text_view).text.toString()

    /** The message rows as the list lays them out: the text of each shown row, newest first. */
    private fun shownTexts(chat: ChatFragment): List<String> {
        val list = chat.requireView().findViewById<androidx.recyclerview.widget.RecyclerView>(R.id.messagesList)
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.AT_MOST))
        list.layout(0, 0, 1080, list.measuredHeight)
        return (0 until list.childCount).map { list.getChildAt(it) }.filter { it.visibility == View.VISIBLE }
            .mapNotNull { it.findViewById<TextView>(R.id.messageText)?.text?.toString() }
    }

    private fun send(chat: ChatFragment, text: String) {
        chat.provider!!.presenter!!.inputView!!.inputEditText.setText(text)
        chat.provider!!.presenter!!.inputView!!.button.performClick()
    }

    /** The coach's side of the socket, as the coach's app connects it. */
    private fun coachSocket(): Socket {
        val options = IO.Options().apply { path = "/chatsocket/chatsocket/socket.io"; transports = arrayOf(WebSocket.NAME) }
        val socket = IO.socket(server.socketUrl, options)
        socket.on(Socket.EVENT_CONNECT) { socket.emit("user-connection", JSONObject().put("userId", coachUuid)) }
        socket.connect()
        partner = socket
        return socket
    }

    @Test
    fun clientReadsHistoryNewestFirstWithOlderPagesOnScrollUp() {
        val (_, chat) = clientChat()
        assertEquals("Casey Coach", title(chat))
        // Ten messages a page; the photo message gives a photo row and then its text row.
        assertEquals(11, rows(chat).size)
        assertEquals("Sure, Friday works", rows(chat).first().getText())
        assertTrue(rows(chat)[3].attachmentUrl!!.endsWith("/assets/uploads/chats/progress.jpg"))
        assertEquals("Here is my progress photo", rows(chat)[4].getText())
        shownTexts(chat)
        waitFor("the older page") { rows(chat).size == 13 }
        assertEquals("Welcome aboard, Chris!", rows(chat).last().getText())
    }

    @Test
    fun clientSendsTextThatTheCoachReceivesLive() {
        val (_, chat) = clientChat()
        val received = java.util.concurrent.LinkedBlockingQueue<JSONObject>()
        coachSocket().on("get-message") { received.add((it[0] as JSONObject).getJSONObject("message")) }
        waitFor("the coach's connection") { server.chatSocket.users.containsValue(coachUuid) && server.chatSocket.users.containsValue(CLIENT_UUID) }
        send(chat, "See you Friday")
        waitFor("the sent message") { rows(chat).first().getText() == "See you Friday" }
        assertEquals("See you Friday", server.collection("chats").last().asJsonObject["message"].asString)
        assertEquals(View.GONE, chat.requireView().findViewById<View>(R.id.send_progress_bar).visibility)
        val live = received.poll(10, java.util.concurrent.TimeUnit.SECONDS)!!
        assertEquals("See you Friday", live.getString("message"))
        assertEquals(coachUuid, live.getString("reciver_id"))
    }

    @Test
    fun partnersMessageArrivesAndGoesLive() {
        val (_, chat) = clientChat()
        val coach = coachSocket()
        waitFor("both connections") { server.chatSocket.users.containsValue(coachUuid) && server.chatSocket.users.containsValue(CLIENT_UUID) }
        fun payload(vararg pairs: Pair<String, Any>) = JSONObject().put("message", JSONObject(mapOf(*pairs)))
        coach.emit("message-room", payload("id" to "live1", "username" to "Casey Coach", "time" to "just now", "sender_id" to coachUuid,
            "reciver_id" to CLIENT_UUID, "message" to "Great work today", "attachment" to org.json.JSONArray().put("tip.pdf")))
        // A message of another conversation on the same socket is not shown.
        coach.emit("message-room", payload("id" to "other", "username" to "Sam", "time" to "just now", "sender_id" to "someone-else",
            "reciver_id" to CLIENT_UUID, "message" to "Not for this chat"))
        waitFor("the live message") { rows(chat).first().getText() == "Great work today" }
        assertEquals(server.url + "/assets/uploads/chats/tip.pdf", rows(chat).first().attachmentUrl)
        coach.emit("remove-message", payload("message_id" to "live1", "sender_id" to coachUuid, "reciver_id" to CLIENT_UUID, "id" to ""))
        waitFor("the removal") { rows(chat).none { it.message_id == "live1" } }
        assertTrue(rows(chat).none { it.getText() == "Not for this chat" })
    }
}
