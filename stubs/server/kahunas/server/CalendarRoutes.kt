// The calendar's calls on the stand-in server: a month's events (of one client, for a coach), the
// event types, the pending requests and their answers, creating, updating and deleting events, and
// the workout plans the event screen picks from (its clients come from the home's route). A
// client's own events are requests (confirm "0") until the coach approves ("1") or rejects ("2").
package kahunas.server

import com.google.gson.JsonArray
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import java.util.UUID

fun StandInServer.calendarRoutes() {
    route("GET /calendar/events") { call ->
        val month = call.required("month")
        val events = (calendarEventsOf(call) + logCalendarEvents(call)).filter {
            val start = it.text("event_start").take(10)
            val end = it.text("event_end").take(10).ifEmpty { start }
            it.text("confirm") != "2" && start <= "$month-31" && end >= "$month-01"
        }
        reply(JsonArray().apply { events.forEach { add(it) } })
    }
    route("GET /calendar/event-types") { reply(collection("calendar_event_types")) }
    route("GET /calendar/requests") { call ->
        reply(JsonArray().apply { calendarEventsOf(call).filter { it.text("confirm") == "0" }.forEach { add(it) } })
    }
    route("POST /calendar/requests/answer") { call ->
        val request = calendarEventsOf(call, all = true).firstOrNull { it.text("uuid") == call.param("uuid") && it.text("confirm") == "0" }
            ?: throw StandInServer.Failure("Request not found")
        if (call.param("approve") == "1") request.addProperty("confirm", "1")
        else request.apply { addProperty("confirm", "2"); addProperty("reject_reason", call.param("description") ?: "") }
        reply(request)
    }
    route("POST /calendar/events/delete") { call ->
        val event = calendarEventsOf(call, all = true).firstOrNull { it.text("uuid") == call.param("uuid") }
            ?: throw StandInServer.Failure("Event not found")
        collection("calendar_events").remove(event)
        reply(null, "Event deleted")
    }
    route("POST /calendar/events/save") { call -> reply(saveCalendarEvent(call)) }
    route("GET /workout-plans") { call ->
        val coach = coachOf(call.user!!)
        val search = call.param("search") ?: ""
        page(collection("workout_plans").map { it.asJsonObject }
            .filter { it.text("coach_uuid") == coach && it.text("title").contains(search, ignoreCase = true) }, call.page())
    }
}

private fun JsonObject.text(name: String): String = get(name)?.takeIf { !it.isJsonNull }?.asString ?: ""

private fun StandInServer.coachOf(user: JsonObject): String =
    if (user.text("user_type") == "user") user.text("coach_uuid") else user.text("uuid")

/**
 * The events the caller may see: a client's own; for a coach, the coach's and those of the
 * coach's clients, or of one of them (user_uuid). Rejected requests are kept only with all.
 */
private fun StandInServer.calendarEventsOf(call: StandInServer.Call, all: Boolean = false): List<JsonObject> {
    val user = call.user!!
    val me = user.text("uuid")
    val forClient = call.param("user_uuid")?.takeIf { it.isNotEmpty() }
    return collection("calendar_events").map { it.asJsonObject }.filter { event ->
        val owner = event.text("user_uuid")
        val visible = if (user.text("user_type") == "user") owner == me
        else (owner == me || userByUuid(owner)?.text("coach_uuid") == me) && (forClient == null || owner == forClient)
        visible && (all || event.text("confirm") != "2")
    }
}

private fun StandInServer.saveCalendarEvent(call: StandInServer.Call): JsonObject {
    val user = call.user!!
    val isClient = user.text("user_type") == "user"
    val existing = call.param("uuid")?.takeIf { it.isNotEmpty() }?.let { uuid ->
        calendarEventsOf(call, all = true).firstOrNull { it.text("uuid") == uuid } ?: throw StandInServer.Failure("Event not found")
    }
    val type = collection("calendar_event_types").map { it.asJsonObject }.firstOrNull { it.text("title") == call.param("event_type") }
        ?: throw StandInServer.Failure("Event type not found")
    val owner = if (isClient) user else call.param("user_uuid")?.takeIf { it.isNotEmpty() }?.let { uuid ->
        userByUuid(uuid)?.takeIf { it.text("coach_uuid") == user.text("uuid") } ?: throw StandInServer.Failure("Client not found")
    } ?: user
    val plan = call.param("workout_uuid")?.takeIf { it.isNotEmpty() }?.let { uuid ->
        collection("workout_plans").map { it.asJsonObject }.firstOrNull { it.text("uuid") == uuid } ?: throw StandInServer.Failure("Workout plan not found")
    }
    val start = call.required("event_start")
    val title = call.required("title")
    // Checked first: a refused save leaves the store as it was.
    val event = existing ?: JsonObject().apply {
        addProperty("uuid", UUID.randomUUID().toString())
        addProperty("confirm", if (isClient) "0" else "1")
        collection("calendar_events").add(this)
    }
    event.addProperty("title", title)
    event.addProperty("event_type", type.text("title"))
    event.addProperty("event_color", type.text("color"))
    event.addProperty("event_start", start)
    event.addProperty("event_end", call.param("event_end")?.takeIf { it.isNotEmpty() } ?: start)
    event.addProperty("all_day", if (call.param("all_day") == "1") "1" else "0")
    event.addProperty("description", call.param("description") ?: "")
    event.addProperty("location", call.param("location") ?: "")
    event.addProperty("user_uuid", owner.text("uuid"))
    event.addProperty("client_name", if (owner.text("user_type") == "user") owner.text("name") else "")
    event.addProperty("workout_uuid", plan?.text("uuid") ?: "")
    event.addProperty("workout_title", plan?.text("title") ?: "")
    return event
}

