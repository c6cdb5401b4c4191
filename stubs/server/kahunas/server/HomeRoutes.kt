// The stand-in server's calls for the client home, the coach home and the coach's view of a client
// (the client record itself is StandInServer's GET /client).
package kahunas.server

import com.google.gson.JsonObject

fun StandInServer.homeRoutes() {
    /**
     * The signed-in coach's clients (their coach_uuid or assign_to is the coach), a page of ten at a
     * time, those whose name or email holds the search text when one is given.
     */
    route("GET /clients") { call ->
        val coach = call.user!!["uuid"].asString
        val search = call.param("search") ?: ""
        val clients = collection("users").map { it.asJsonObject }.filter { user ->
            user.text("user_type") == "user" &&
                (user.text("coach_uuid") == coach || user.text("assign_to") == coach) &&
                (search.isEmpty() || listOf("name", "email").any { user.text(it)?.contains(search, true) == true })
        }.map { it.deepCopy().apply { remove("password") } }
        page(clients, call.page())
    }
}

private fun JsonObject.text(name: String): String? = get(name)?.takeIf { !it.isJsonNull }?.asString
