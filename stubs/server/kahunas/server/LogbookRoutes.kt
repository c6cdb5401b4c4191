// The stand-in server's logbook calls (issue 8): a client's logged workouts and cardio (the logs
// that the workout-log calls store), one logged workout, and a client's history of one exercise.
// A client reads their own logs; a coach those of their clients.
package kahunas.server

import com.google.gson.JsonArray
import com.google.gson.JsonObject
import java.time.LocalDate

private fun JsonObject.str(name: String): String? = get(name)?.takeIf { !it.isJsonNull }?.asString

/** The uuid of the client whose logs are asked for (user_uuid, or the caller). */
private fun StandInServer.logOwner(call: StandInServer.Call): String {
    val me = call.user!!
    val asked = call.param("user_uuid")?.takeIf { it.isNotEmpty() && it != "null" } ?: me.str("uuid")!!
    if (asked == me.str("uuid")) return asked
    if (me.str("user_type") != "user" && userByUuid(asked)?.str("coach_uuid") == me.str("uuid")) return asked
    throw StandInServer.Failure("Client not found")
}

private fun StandInServer.workoutLogsOf(owner: String): List<JsonObject> =
    collection("workout_logs").map { it.asJsonObject }.filter { it.str("user_uuid") == owner }
        .sortedByDescending { it.str("created_date") ?: "" }

fun StandInServer.logbookRoutes() {
    route("GET /logbook/workouts") { call -> page(workoutLogsOf(logOwner(call)), call.page()) }

    route("GET /logbook/cardio") { call ->
        val owner = logOwner(call)
        page(collection("cardio_logs").map { it.asJsonObject }.filter { it.str("user_uuid") == owner }
            .sortedByDescending { it.str("date") ?: "" }, call.page())
    }

    route("GET /logbook/workout") { call ->
        val id = call.required("uuid")
        reply(workoutLogsOf(logOwner(call)).firstOrNull { it.str("uuid") == id } ?: throw StandInServer.Failure("Workout log not found"))
    }

    // One row per logged session of the exercise (by id, or by name for library exercises): the
    // day, the number of sets and the heaviest set; newest first, within the last `months` months
    // (0: all).
    route("GET /logbook/exercise") { call ->
        val id = call.param("exercise_id")?.takeIf { it.isNotEmpty() }
        val name = call.param("exercise_name")?.takeIf { it.isNotEmpty() }
        val months = call.param("months")?.toLongOrNull() ?: 0
        val since = if (months > 0) LocalDate.now().minusMonths(months).toString() else ""
        val rows = JsonArray()
        workoutLogsOf(logOwner(call)).filter { (it.str("created_date") ?: "") >= since }.forEach { log ->
            log.getAsJsonArray("workout_data").map { it.asJsonObject }
                .flatMap { listOf(it) + (it.getAsJsonArray("sub_exercise")?.map { sub -> sub.asJsonObject } ?: listOf()) }
                .filter { (id != null && it.str("excId") == id) || (name != null && it.str("excname").equals(name, true)) }
                .forEach { exercise ->
                    val sets = exercise.getAsJsonArray("workout_data")?.map { it.asJsonObject } ?: listOf()
                    val best = sets.maxByOrNull { it.str("weight")?.toFloatOrNull() ?: 0f }
                    rows.add(JsonObject().apply {
                        addProperty("day_title", log.str("name") ?: log.str("title"))
                        addProperty("sets", sets.size)
                        addProperty("reps", best?.str("reps")?.toIntOrNull() ?: 0)
                        addProperty("weight", best?.str("weight")?.toFloatOrNull() ?: 0f)
                        addProperty("weight_unit", best?.str("weight_unit"))
                        addProperty("date", log.str("created_date"))
                    })
                }
        }
        if (rows.size() == 0) throw StandInServer.Failure("No history found")
        reply(rows)
    }
}

/**
 * The logs as calendar entries of the day they were logged ("Logged Workout" with log_uuid, "Cardio"
 * with cardio_details): a client's own; for a coach, those of the coach's clients, or of one of them
 * (user_uuid).
 */
fun StandInServer.logCalendarEvents(call: StandInServer.Call): List<JsonObject> {
    val user = call.user!!
    val forClient = call.param("user_uuid")?.takeIf { it.isNotEmpty() }
    fun visible(owner: String?): Boolean = if (user.str("user_type") == "user") owner == user.str("uuid")
    else userByUuid(owner)?.str("coach_uuid") == user.str("uuid") && (forClient == null || owner == forClient)
    fun color(type: String) = collection("calendar_event_types").map { it.asJsonObject }.firstOrNull { it.str("title") == type }?.str("color")
    fun event(type: String, uuid: String?, title: String?, start: String?, owner: String?) = JsonObject().apply {
        addProperty("uuid", uuid)
        addProperty("title", title)
        addProperty("event_type", type)
        addProperty("event_color", color(type))
        addProperty("event_start", start)
        addProperty("event_end", start)
        addProperty("all_day", "0")
        addProperty("confirm", "1")
        addProperty("user_uuid", owner)
        addProperty("client_name", if (user.str("user_type") == "user") "" else userByUuid(owner)?.str("name"))
    }
    val workouts = collection("workout_logs").map { it.asJsonObject }.filter { visible(it.str("user_uuid")) }.map { log ->
        event("Logged Workout", log.str("uuid"), log.str("name") ?: log.str("title"), log.str("created_date"), log.str("user_uuid"))
            .apply { addProperty("log_uuid", log.str("uuid")) }
    }
    val cardio = collection("cardio_logs").map { it.asJsonObject }.filter { visible(it.str("user_uuid")) }.map { log ->
        event("Cardio", log.str("uuid"), log.str("cardio_label"), log.str("date"), log.str("user_uuid"))
            .apply { add("cardio_details", log.deepCopy()) }
    }
    return workouts + cardio
}
