// The stand-in server's calls for the profile, the notifications list and the push token (see
// StandInServer.kt, which this extends).
package kahunas.server

import com.google.gson.JsonObject

fun StandInServer.profileRoutes() {
    route("POST /profile/update") { call ->
        val user = call.user!!
        for (field in listOf("first_name", "last_name", "email", "phone")) {
            call.param(field)?.let { user.addProperty(field, it) }
        }
        if (call.param("first_name") != null || call.param("last_name") != null) {
            user.addProperty("name", listOfNotNull(user["first_name"]?.asString, user["last_name"]?.asString).joinToString(" ").trim())
        }
        call.files["profile"]?.firstOrNull()?.let { user.addProperty("profile", keep(it)) }
        reply(user.deepCopy().apply { remove("password") }, "Profile updated")
    }

    route("GET /notifications") { call ->
        val uuid = call.user!!["uuid"].asString
        val mine = collection("notifications").filter { it.asJsonObject["receiver_uuid"]?.asString == uuid }
        page(mine.sortedByDescending { it.asJsonObject["created_on"].asString }, call.page())
    }

    route("POST /push-token") { call ->
        // A token belongs to one device: sending it again moves it to the user signed in there now.
        val tokens = collection("push_tokens")
        val value = call.required("token")
        tokens.asList().removeIf { it.asJsonObject["token"].asString == value }
        val token = JsonObject().apply {
            addProperty("user_uuid", call.user!!["uuid"].asString)
            addProperty("token", value)
            addProperty("device_id", call.param("device_id"))
            addProperty("device_type", call.param("device_type"))
        }
        tokens.add(token)
        reply(token)
    }
}
