// The stand-in server: the app's REST server, which cannot be had here, as a small program. It
// keeps an in-memory store seeded from seed.json and does the real work of each call the app makes
// (sign-in against the seeded passwords, records, lists, changes), answering in the app's envelope
// {status, message, data, pagination}. Tests and the start command run it in-process on a free
// localhost port.
package kahunas.server

import com.google.gson.Gson
import com.google.gson.JsonArray
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.net.InetSocketAddress
import java.net.URLDecoder
import java.util.UUID

class StandInServer {

    /** An uploaded file: its name as sent, and its bytes. */
    class Upload(val filename: String, val bytes: ByteArray)

    /**
     * One call as the handlers see it: its fields (query, form or multipart), the files it
     * uploaded, and the signed-in user.
     */
    class Call(
        val params: Map<String, String>, val files: Map<String, List<Upload>>, val user: JsonObject?,
        val path: String = "", val body: ByteArray = ByteArray(0), val header: (String) -> String? = { null }
    ) {
        fun param(name: String): String? = params[name]

        fun required(name: String): String = params[name]?.takeIf { it.isNotEmpty() } ?: throw Failure("$name is required")

        fun page(): Int = params["page"]?.toIntOrNull() ?: 1
    }

    class Failure(message: String) : Exception(message)

    private lateinit var server: HttpServer
    private val routes = HashMap<String, (Call) -> JsonObject>()
    private val tokens = HashMap<String, String>()

    /** Uploaded files, served back at /uploads/<name> (the chat's at /assets/uploads/chats/<name>). */
    val uploads = HashMap<String, Upload>()

    /** The store: each collection of the seed, by name. */
    var store = JsonObject()
        private set

    val url: String
        get() = "http://localhost:${server.address.port}"

    /** The chat socket, on its own port. */
    val chatSocket = ChatSocket()

    val socketUrl: String
        get() = "http://localhost:${chatSocket.port}"

    init {
        reset()
        route("POST /login", auth = false) { login(it) }
        route("GET /client") { call -> reply(publicUser(userByUuid(call.param("uuid")) ?: throw Failure("Client not found"))) }
        homeRoutes()
        profileRoutes()
        vaultRoutes()
        planRoutes()
        planEditRoutes()
        calendarRoutes()
        workoutLogRoutes()
        logbookRoutes()
        nutritionRoutes()
        checkInRoutes()
        chatRoutes()
    }

    /** Puts the store back to the seed and forgets every session. */
    fun reset() {
        val seed = StandInServer::class.java.getResourceAsStream("/seed.json")!!.reader().readText()
        store = JsonParser.parseString(seed).asJsonObject
        tokens.clear()
        uploads.clear()
    }

    fun start(): StandInServer {
        server = HttpServer.create(InetSocketAddress("localhost", 0), 0)
        server.createContext("/") { exchange -> handle(exchange) }
        server.start()
        chatSocket.start()
        return this
    }

    /** Points the app's settings at this server: its address, the video host with the seeded library, the Vimeo config. */
    fun pointAppHere() {
        System.setProperty("kahunas.server", url)
        System.setProperty("kahunas.videoHost", "$url/bunny")
        val library = collection("bunny_libraries")[0].asJsonObject
        System.setProperty("kahunas.bunny.CheckIn.libraryId", library["id"].asString)
        System.setProperty("kahunas.bunny.CheckIn.apiKey", library["key"].asString)
        System.setProperty("kahunas.vimeo.config", "$url/vimeo/config")
    }

    fun stop() {
        server.stop(0)
        chatSocket.stop()
    }

    /** Adds a call: "METHOD /path"; without auth = false it needs a signed-in user. */
    fun route(key: String, auth: Boolean = true, handler: (Call) -> JsonObject) {
        routes[key] = { call ->
            if (auth && call.user == null) throw Failure("Your session has expired. Please Login again")
            handler(call)
        }
    }

    private fun handle(exchange: HttpExchange) {
        val path = exchange.requestURI.path
        if (exchange.requestMethod == "GET" && (path.startsWith("/uploads/") || path.startsWith("/assets/uploads/chats/"))) {
            val upload = synchronized(this) { uploads[path.removePrefix("/uploads/")] ?: uploads[path.removePrefix("/")] }
            exchange.sendResponseHeaders(if (upload == null) 404 else 200, upload?.bytes?.size?.toLong() ?: -1)
            exchange.responseBody.use { out -> upload?.let { out.write(it.bytes) } }
            return
        }
        val reply = try {
            // A key ending in "*" takes every path that starts with what comes before it.
            val key = "${exchange.requestMethod} $path"
            val handler = routes[key] ?: routes.entries.firstOrNull { it.key.endsWith("*") && key.startsWith(it.key.dropLast(1)) }?.value
                ?: throw Failure("Not found")
            val params = HashMap<String, String>()
            val files = HashMap<String, MutableList<Upload>>()
            parseForm(exchange.requestURI.rawQuery, params)
            val body = exchange.requestBody.readBytes()
            val contentType = exchange.requestHeaders.getFirst("Content-Type") ?: ""
            if (contentType.startsWith("application/x-www-form-urlencoded")) parseForm(String(body), params)
            if (contentType.startsWith("multipart/form-data")) parseMultipart(body, contentType.substringAfter("boundary="), params, files)
            val token = exchange.requestHeaders.getFirst("Authorization")?.removePrefix("Bearer ")
            val user = tokens[token]?.let { userByUuid(it) }
            synchronized(this) { handler(Call(params, files, user, path, body) { exchange.requestHeaders.getFirst(it) }) }
        } catch (failure: Failure) {
            JsonObject().apply { addProperty("status", 0); addProperty("message", failure.message) }
        }
        val bytes = Gson().toJson(reply).toByteArray()
        exchange.responseHeaders.add("Content-Type", "application/json")
        exchange.sendResponseHeaders(200, bytes.size.toLong())
        exchange.responseBody.use { it.write(bytes) }
    }

    private fun parseForm(text: String?, into: MutableMap<String, String>) {
        text?.split("&")?.filter { it.isNotEmpty() }?.forEach { pair ->
            val parts = pair.split("=", limit = 2)
            into[URLDecoder.decode(parts[0], "UTF-8")] = URLDecoder.decode(parts.getOrElse(1) { "" }, "UTF-8")
        }
    }

    /** The parts of a multipart body: text parts become fields, parts with a file name files. */
    private fun parseMultipart(body: ByteArray, boundary: String, params: MutableMap<String, String>, files: MutableMap<String, MutableList<Upload>>) {
        val text = String(body, Charsets.ISO_8859_1)
        for (part in text.split("--$boundary")) {
            val headerEnd = part.indexOf("\r\n\r\n")
            if (headerEnd < 0) continue
            val headers = part.substring(0, headerEnd)
            val name = Regex("name=\"([^\"]*)\"").find(headers)?.groupValues?.get(1) ?: continue
            val content = part.substring(headerEnd + 4).removeSuffix("\r\n").toByteArray(Charsets.ISO_8859_1)
            val filename = Regex("filename=\"([^\"]*)\"").find(headers)?.groupValues?.get(1)
            if (filename == null) params[name] = String(content, Charsets.UTF_8)
            else files.getOrPut(name) { ArrayList() }.add(Upload(filename, content))
        }
    }

    /** Keeps an uploaded file and gives the address it is served at. */
    fun keep(upload: Upload): String {
        val name = UUID.randomUUID().toString() + "-" + upload.filename
        uploads[name] = upload
        return "$url/uploads/$name"
    }

    /**
     * One page (of ten) of a list, with its pagination; a page past the end fails with "No records
     * found", which the app reads as the end of the list.
     */
    fun page(items: List<JsonElement>, page: Int, size: Int = 10): JsonObject {
        val slice = items.drop((page - 1) * size).take(size)
        if (slice.isEmpty()) throw Failure("No records found")
        return reply(JsonArray().apply { slice.forEach { add(it) } }).apply {
            add("pagination", JsonObject().apply {
                addProperty("page", page)
                if (items.size > page * size) addProperty("nextpage", page + 1)
            })
        }
    }

    fun reply(data: JsonElement?, message: String = "Success"): JsonObject = JsonObject().apply {
        addProperty("status", 1)
        addProperty("message", message)
        add("data", data)
    }

    fun collection(name: String): JsonArray = store.getAsJsonArray(name)

    fun userByUuid(uuid: String?): JsonObject? =
        collection("users").map { it.asJsonObject }.firstOrNull { it["uuid"].asString == uuid }

    private fun publicUser(user: JsonObject): JsonObject = user.deepCopy().apply { remove("password") }

    private fun login(call: Call): JsonObject {
        val user = collection("users").map { it.asJsonObject }.firstOrNull {
            it["email"].asString.equals(call.param("email"), true) && it["password"].asString == call.param("password")
        } ?: throw Failure("Invalid email or password")
        val token = UUID.randomUUID().toString()
        tokens[token] = user["uuid"].asString
        return reply(publicUser(user).apply { addProperty("token", token) })
    }
}
