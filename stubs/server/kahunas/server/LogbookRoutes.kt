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
