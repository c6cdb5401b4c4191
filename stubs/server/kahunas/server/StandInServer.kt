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

    /** One call as the handlers see it: its fields (query and form), and the signed-in user. */
    class Call(val params: Map<String, String>, val user: JsonObject?) {
        fun param(name: String): String? = params[name]
    }

    class Failure(message: String) : Exception(message)

    private lateinit var server: HttpServer
    private val routes = HashMap<String, (Call) -> JsonObject>()
    private val tokens = HashMap<String, String>()

    /** The store: each collection of the seed, by name. */
    var store = JsonObject()
        private set

    val url: String
        get() = "http://localhost:${server.address.port}"

    init {
        reset()
        route("POST /login", auth = false) { login(it) }
        route("GET /client") { call -> reply(publicUser(userByUuid(call.param("uuid")) ?: throw Failure("Client not found"))) }
    }

    /** Puts the store back to the seed and forgets every session. */
    fun reset() {
        val seed = StandInServer::class.java.getResourceAsStream("/seed.json")!!.reader().readText()
        store = JsonParser.parseString(seed).asJsonObject
        tokens.clear()
    }

    fun start(): StandInServer {
        server = HttpServer.create(InetSocketAddress("localhost", 0), 0)
        server.createContext("/") { exchange -> handle(exchange) }
        server.start()
        return this
    }

    fun stop() = server.stop(0)

    private fun route(key: String, auth: Boolean = true, handler: (Call) -> JsonObject) {
        routes[key] = { call ->
            if (auth && call.user == null) throw Failure("Your session has expired. Please Login again")
            handler(call)
        }
    }

    private fun handle(exchange: HttpExchange) {
        val reply = try {
            val handler = routes["${exchange.requestMethod} ${exchange.requestURI.path}"] ?: throw Failure("Not found")
            val params = HashMap<String, String>()
            parseForm(exchange.requestURI.rawQuery, params)
            val body = exchange.requestBody.readBytes()
            if (exchange.requestHeaders.getFirst("Content-Type")?.startsWith("application/x-www-form-urlencoded") == true) {
                parseForm(String(body), params)
            }
            val token = exchange.requestHeaders.getFirst("Authorization")?.removePrefix("Bearer ")
            val user = synchronized(this) { tokens[token]?.let { userByUuid(it) } }
            synchronized(this) { handler(Call(params, user)) }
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
