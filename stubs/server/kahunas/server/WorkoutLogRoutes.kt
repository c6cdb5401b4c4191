// The stand-in server's workout-log calls (issue 11): the last session's sets of a plan's
// exercises, the last logged workout of a plan, submitting and editing a workout log, and cardio
// logs (log, edit, delete). Logs live in the store's workout_logs and cardio_logs, each with the
// user who logged it.
package kahunas.server

import com.google.gson.JsonArray
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import java.time.LocalDateTime
import java.time.format.DateTimeFormatter
import java.util.UUID

private fun now(): String = LocalDateTime.now().format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss"))

private fun JsonObject.str(name: String): String? = get(name)?.takeIf { !it.isJsonNull }?.asString

/** This user's logs of this plan, newest first. */
private fun StandInServer.planLogs(call: StandInServer.Call): List<JsonObject> {
    val user = call.user!!["uuid"].asString
    val plan = call.required("plan_id")
    return collection("workout_logs").map { it.asJsonObject }
        .filter { it.str("user_uuid") == user && it.str("workout_form_uuid") == plan }
        .sortedByDescending { it.str("created_date") ?: "" }
}

/** Puts the app's workout_data (a one-element array of the workout's log) into the log record. */
private fun fill(log: JsonObject, call: StandInServer.Call) {
    val data = JsonParser.parseString(call.required("workout_data")).asJsonArray.firstOrNull()?.asJsonObject
        ?: throw StandInServer.Failure("Workout data not found")
    log.addProperty("title", call.param("title"))
    log.addProperty("workout_form_uuid", call.param("workout_form_uuid"))
    log.addProperty("name", data.str("name"))
    log.addProperty("total_time", data.str("total_time"))
    log.addProperty("difficulty_level", data.str("difficulty_level"))
    log.add("workout_data", data.getAsJsonArray("exercises") ?: JsonArray())
}

private fun StandInServer.cardioFields(log: JsonObject, call: StandInServer.Call) {
    listOf("cardio_type", "cardio_label", "note", "steady_kcal_burn", "interval_kcal_burn", "steady_heart_rate",
        "steady_time_minutes", "interval_number_of_rounds", "interval_rest_heart_rate", "interval_rest_time_minutes",
        "interval_rest_time_seconds", "interval_intense_heart_rate", "interval_intense_time_minutes",
        "interval_intense_time_seconds", "date").forEach { key -> call.param(key)?.let { log.addProperty(key, it) } }
}

private fun StandInServer.cardioLog(call: StandInServer.Call): JsonObject =
    collection("cardio_logs").map { it.asJsonObject }
        .firstOrNull { it.str("uuid") == call.required("uuid") && it.str("user_uuid") == call.user!!["uuid"].asString }
        ?: throw StandInServer.Failure("Cardio log not found")

fun StandInServer.workoutLogRoutes() {
    // For each exercise id, the newest logged entry of it (a top exercise or a superset's) in this
    // user's logs of the plan.
    route("GET /prevexercisesdata") { call ->
        val logged = planLogs(call).flatMap { log ->
            log.getAsJsonArray("workout_data").map { it.asJsonObject }.flatMap { ex ->
                listOf(ex) + (ex.getAsJsonArray("sub_exercise")?.map { it.asJsonObject } ?: listOf())
            }
        }
        val ids = (call.param("exercise_ids") ?: "").split(",").filter { it.isNotEmpty() }
        val found = ids.mapNotNull { id -> logged.firstOrNull { it.str("excId") == id } }
        if (found.isEmpty()) throw StandInServer.Failure("No previous data found")
        reply(JsonArray().apply { found.forEach { add(it) } })
    }

    route("GET /prevworkoutdata") { call ->
        val day = call.param("day_name")
        val logs = planLogs(call).filter { day == null || it.str("name") == day }
        if (logs.isEmpty()) throw StandInServer.Failure("No previous workout found")
        reply(JsonArray().apply { logs.forEach { add(it) } })
    }

    route("POST /submitworkoutlog") { call ->
        val log = JsonObject()
        log.addProperty("uuid", UUID.randomUUID().toString())
        log.addProperty("user_uuid", call.user!!["uuid"].asString)
        log.addProperty("created_date", now())
        fill(log, call)
        collection("workout_logs").add(log)
        reply(log, "Workout saved")
    }

    route("POST /editworkoutlog") { call ->
        val log = collection("workout_logs").map { it.asJsonObject }
            .firstOrNull { it.str("uuid") == call.required("workout_log_id") && it.str("user_uuid") == call.user!!["uuid"].asString }
            ?: throw StandInServer.Failure("Workout log not found")
        fill(log, call)
        call.param("date")?.takeIf { it.isNotEmpty() }?.let { log.addProperty("created_date", it) }
        reply(log, "Workout updated")
    }

    route("POST /logcardio") { call ->
        call.required("cardio_label")
        val log = JsonObject()
        log.addProperty("uuid", UUID.randomUUID().toString())
        log.addProperty("user_uuid", call.user!!["uuid"].asString)
        cardioFields(log, call)
        collection("cardio_logs").add(log)
        reply(log, "Cardio saved")
    }

    route("POST /logcardio/edit") { call ->
        val log = cardioLog(call)
        cardioFields(log, call)
        reply(log, "Cardio updated")
    }

    route("POST /logcardio/delete") { call ->
        collection("cardio_logs").remove(cardioLog(call))
        reply(null, "Cardio deleted")
    }
}
