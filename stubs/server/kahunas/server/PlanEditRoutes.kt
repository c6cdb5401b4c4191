// The stand-in server's plan editing calls (the coach's plans library, issue 9): the library of
// each kind, creating and editing a plan of each kind (with its documents), deleting a plan's
// documents, assigning a plan to a client, and a client's nutrition log.
package kahunas.server

import com.google.gson.JsonArray
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import java.util.UUID

private val kinds = mapOf("diet" to "diet_plans", "supplement" to "supplement_plans")

/** Creates (no id field) or updates the plan of this collection from the call's fields. */
private fun StandInServer.savePlan(call: StandInServer.Call, collectionName: String, idField: String, filesField: String, apply: (JsonObject) -> Unit): JsonObject {
    val plans = collection(collectionName)
    val id = call.param(idField)
    val plan = if (id == null) {
        JsonObject().apply {
            val uuid = UUID.randomUUID().toString()
            addProperty("uuid", uuid)
            addProperty("planId", uuid)
            addProperty("coach_uuid", call.user?.get("uuid")?.asString)
            plans.add(this)
        }
    } else {
        plans.map { it.asJsonObject }.firstOrNull { p -> listOf("uuid", "planId", "id").any { p[it]?.takeIf { v -> !v.isJsonNull }?.asString == id } }
            ?: throw StandInServer.Failure("Plan not found")
    }
    plan.addProperty("title", call.required("title"))
    plan.addProperty("type", call.param("type") ?: "1")
    val files = call.files["$filesField[]"].orEmpty()
    if (files.isNotEmpty()) {
        val attachments = plan.getAsJsonArray("attachments") ?: JsonArray().also { plan.add("attachments", it) }
        files.forEach { attachments.add(keep(it)) }
        plan.addProperty("document_attached", attachments.first().asString)
    } else {
        apply(plan)
    }
    return reply(null, if (id == null) "Plan created" else "Plan updated")
}

private fun json(text: String?) = text?.let { JsonParser.parseString(it) }?.takeIf { !it.isJsonNull }

fun StandInServer.planEditRoutes() {
    // The signed-in coach's plans of one kind (the workout plans are served by GET /workout-plans).
    route("GET /plans") { call ->
        val plans = collection(kinds[call.param("type")] ?: throw StandInServer.Failure("Plan type not found"))
        val coach = call.user?.get("uuid")?.asString
        page(plans.filter { it.asJsonObject["coach_uuid"]?.takeIf { c -> !c.isJsonNull }?.asString == coach }, call.page())
    }

    route("POST /addworkoutplan") { call -> saveWorkout(call) }
    route("POST /editworkoutplan") { call -> saveWorkout(call) }
    route("POST /adddietplan") { call -> saveDiet(call) }
    route("POST /editdietplan") { call -> saveDiet(call) }
    route("POST /addsupplementplan") { call -> saveSupplement(call) }
    route("POST /editsupplementplan") { call -> saveSupplement(call) }

    route("POST /deleteplandocument") { call ->
        val kind = when (call.param("plan_type")) { "dp" -> "diet"; "sp" -> "supplement"; else -> "workout" }
        val plan = planById(kind, call.required("plan_id")) ?: throw StandInServer.Failure("Plan not found")
        val gone = json(call.required("attachments"))?.asJsonArray?.map { it.asString }.orEmpty()
        val attachments = plan.getAsJsonArray("attachments") ?: throw StandInServer.Failure("Document not found")
        attachments.filter { it.asString in gone }.forEach { attachments.remove(it) }
        if (attachments.size() == 0) plan.remove("document_attached") else plan.addProperty("document_attached", attachments.first().asString)
        reply(null, "Document deleted")
    }

    // Makes the plan the client's current plan of its kind (or the check-in form).
    route("POST /assignplan") { call ->
        val user = userByUuid(call.required("user_uuid")) ?: throw StandInServer.Failure("Client not found")
        val planId = call.required("plan_id")
        fun titled(kind: String) = planById(kind, planId) ?: throw StandInServer.Failure("Plan not found")
        when (call.required("plan_type")) {
            "dp" -> titled("diet").let { user.addProperty("diet_plan_id", planId); user.add("dietplanName", it["title"]) }
            "sp" -> titled("supplement").let { user.addProperty("supplement_plan_id", planId); user.add("supplementplanName", it["title"]) }
            "wp" -> titled("workout").let { plan ->
                user.add("currentWorkoutPlan", JsonObject().apply { addProperty("uuid", planId); add("title", plan["title"]); add("plan_name", plan["title"]) })
            }
            "checkin" -> { user.addProperty("check_in_form_id", planId); user.add("checkinName", (collection("checkin_forms").map { it.asJsonObject }.firstOrNull { it["uuid"]?.asString == planId } ?: throw StandInServer.Failure("Check in form not found"))["title"]); call.param("day_of_week")?.takeIf { it.isNotEmpty() }?.let { user.addProperty("check_in_day", it) } }
            else -> throw StandInServer.Failure("Plan type not found")
        }
        reply(null, if (call.param("notify_user") == "1") "Plan changed, client notified" else "Plan changed")
    }

    // A client's logged days from start_date to end_date (both yyyy-MM-dd, inclusive), each as the
    // client's day screen reads it: its meals with their foods at the logged amounts.
    route("GET /clientnutrition") { call ->
        val client = userByUuid(call.required("user_uuid"))
            ?.takeIf { it["coach_uuid"]?.asString == call.user?.get("uuid")?.asString } ?: throw StandInServer.Failure("Client not found")
        val start = call.required("start_date")
        val end = call.required("end_date")
        val days = collection("nutrition_logs").map { it.asJsonObject }
            .filter { it["user_uuid"]?.asString == client["uuid"].asString && it["date"].asString in start..end }
            .sortedBy { it["date"].asString }
        if (days.isEmpty()) throw StandInServer.Failure("No nutrition logs found")
        reply(JsonArray().apply {
            days.forEach { log ->
                add(log.deepCopy().apply {
                    val meals = JsonArray()
                    log.getAsJsonArray("meals")?.forEach { stored ->
                        meals.add(stored.asJsonObject.deepCopy().apply {
                            add("foodMeal", JsonArray().apply { remove("foods")?.asJsonArray?.forEach { add(loggedFood(it.asJsonObject)) } })
                        })
                    }
                    add("meals", meals)
                })
            }
        })
    }
}

private fun StandInServer.saveWorkout(call: StandInServer.Call) = savePlan(call, "workout_plans", "workout_uuid", "workout_contents") { plan ->
    val contents = call.param("workout_contents")
    if (plan["type"].asString == "2") plan.addProperty("workout_plans_simple", contents)
    else plan.add("workout_plans", json(contents) ?: JsonArray())
}

private fun StandInServer.saveDiet(call: StandInServer.Call) = savePlan(call, "diet_plans", "diet_uuid", "dietplan") { plan ->
    plan.add("diet_days", json(call.param("dietplan")) ?: JsonArray())
}

private fun StandInServer.saveSupplement(call: StandInServer.Call) = savePlan(call, "supplement_plans", "supplement_id", "supplement_files") { plan ->
    plan.addProperty("additional_notes", call.param("additional_notes"))
    plan.add("supplement_details", json(call.param("supplement_detail")) ?: JsonArray())
}
