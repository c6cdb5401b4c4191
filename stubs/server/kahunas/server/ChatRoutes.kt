// The stand-in server's chat: a conversation's history (newest first, paged), sending a message
// with its files (kept and served under /assets/uploads/chats/), deleting one's own message, and
// the chat socket (socket.io, on its own port): it relays "message-room" as "get-message" and
// "remove-message" as "remove-message" to the connections of the message's receiver.
package kahunas.server

import com.corundumstudio.socketio.Configuration
import com.corundumstudio.socketio.SocketIOServer
import com.google.gson.JsonArray
import com.google.gson.JsonObject
import java.net.ServerSocket
import java.util.UUID

/** The socket.io side of the chat: which user each connection is, and the relays between them. */
class ChatSocket {
    private var server: SocketIOServer? = null

    /** Each connection's session id and the user it said it is ("user-connection"). */
    val users = java.util.concurrent.ConcurrentHashMap<UUID, String>()

    var port = 0
        private set

    fun start() {
        port = ServerSocket(0).use { it.localPort }
        val config = Configuration().apply {
            hostname = "localhost"
            port = this@ChatSocket.port
            context = "/chatsocket/chatsocket/socket.io"
        }
        val server = SocketIOServer(config)
        server.addDisconnectListener { users.remove(it.sessionId) }
        server.addEventListener("user-connection", Map::class.java) { client, data, _ ->
            users[client.sessionId] = data["userId"].toString()
        }
        server.addEventListener("message-room", Map::class.java) { _, data, _ -> relay(server, data, "get-message") }
        server.addEventListener("remove-message", Map::class.java) { _, data, _ -> relay(server, data, "remove-message") }
        server.start()
        this.server = server
    }

    private fun relay(server: SocketIOServer, data: Map<*, *>, event: String) {
        val receiver = (data["message"] as? Map<*, *>)?.get("reciver_id")?.toString() ?: return
        users.filterValues { it == receiver }.keys.forEach { server.getClient(it)?.sendEvent(event, data) }
    }

    /** The socket id of one of this user's connections, or "" when they have none. */
    fun socketIdOf(user: String): String = users.entries.firstOrNull { it.value == user }?.key?.toString() ?: ""

    fun stop() {
        server?.stop()
    }
}

/** A stored message as sent: its attachments' names as the addresses they are served at. */
private fun StandInServer.withAddresses(message: JsonObject): JsonObject = message.deepCopy().apply {
    add("attachment", JsonArray().apply { message.getAsJsonArray("attachment")?.forEach { add("$url/assets/uploads/chats/${it.asString}") } })
}

private fun JsonObject.str(name: String): String = get(name)?.takeIf { !it.isJsonNull }?.asString ?: ""

fun StandInServer.chatRoutes() {
    route("GET /chat") { call ->
        val me = call.user!!.str("uuid")
        val partner = userByUuid(call.required("user_uuid")) ?: throw StandInServer.Failure("User not found")
        val other = partner.str("uuid")
        val search = call.param("search") ?: ""
        val messages = collection("chats").map { it.asJsonObject }.filter {
            (it.str("sender_uuid") == me && it.str("receiver_uuid") == other) || (it.str("sender_uuid") == other && it.str("receiver_uuid") == me)
        }.filter { it.str("message").contains(search, true) }.reversed().map { withAddresses(it) }
        page(messages, call.page()).apply {
            add("reciver", JsonObject().apply {
                addProperty("reciver_username", partner.str("name"))
                addProperty("reciver_profile", partner.str("profile"))
            })
        }
    }
    route("POST /chat/send") { call ->
        val me = call.user!!
        val receiver = userByUuid(call.required("receiver_uuid")) ?: throw StandInServer.Failure("User not found")
        val attachments = JsonArray()
        call.files.entries.sortedBy { it.key.filter(Char::isDigit).toIntOrNull() ?: 0 }.flatMap { it.value }.forEach { upload ->
            val name = UUID.randomUUID().toString() + "-" + upload.filename
            uploads["assets/uploads/chats/$name"] = upload
            attachments.add(name)
        }
        val message = JsonObject().apply {
            addProperty("message_id", UUID.randomUUID().toString())
            addProperty("username", me.str("name"))
            addProperty("sender_uuid", me.str("uuid"))
            addProperty("message", call.param("message") ?: "")
            addProperty("profile", me.str("profile"))
            addProperty("receiver_uuid", receiver.str("uuid"))
            addProperty("date", "0 sec")
            addProperty("marked_as_unread", "1")
            add("attachment", attachments)
        }
        collection("chats").add(message)
        reply(withAddresses(message).apply { addProperty("socket_id", chatSocket.socketIdOf(me.str("uuid"))) }, "Message sent")
    }
    route("POST /chat/delete") { call ->
        val me = call.user!!.str("uuid")
        val message = collection("chats").map { it.asJsonObject }.firstOrNull { it.str("message_id") == call.required("message_id") }
            ?: throw StandInServer.Failure("Message not found")
        if (message.str("sender_uuid") != me) throw StandInServer.Failure("Only your own messages can be deleted")
        collection("chats").remove(message)
        reply(null, "Deleted").apply { addProperty("socket_id", chatSocket.socketIdOf(me)) }
    }
}
