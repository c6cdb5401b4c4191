// The stand-in server's plan calls (viewing plans, issue 8): a plan of each kind with its diet
// settings, deleting a plan, the diet shopping list, and a client's alternate workout plans. The
// plans are the seed's diet_plans, workout_plans and supplement_plans.
package kahunas.server

import com.google.gson.JsonArray
import com.google.gson.JsonElement
import com.google.gson.JsonObject

private fun kindCollection(kind: String?): String = when (kind) {
    "diet" -> "diet_plans"
    "supplement" -> "supplement_plans"
    else -> "workout_plans"
}

/** The plan of this kind whose uuid, planId or id is this id. */
fun StandInServer.planById(kind: String?, id: String?): JsonObject? =
    collection(kindCollection(kind)).map { it.asJsonObject }.firstOrNull { plan ->
        listOf("uuid", "planId", "id").any { key -> plan[key]?.takeIf { !it.isJsonNull }?.asString == id }
    }


fun StandInServer.planRoutes() {
    // A plan as the app shows it; a diet plan comes with the columns its settings allow. A diet
    // plan kept as days only ("days_only") answers with its days and its document, as older plans
    // did.
    route("GET /viewplan") { call ->
        val kind = call.param("type")
        val plan = planById(kind, call.required("plan_id")) ?: throw StandInServer.Failure("Plan not found")
        val shown = plan.deepCopy().apply { remove("settings"); remove("days_only") }
        val daysOnly = plan["days_only"]?.asBoolean == true
        reply(if (daysOnly) shown["diet_days"] else shown).apply {
            plan["settings"]?.let { add("settings", it) }
            if (daysOnly) plan["document_attached"]?.let { add("document_attached", it) }
        }
    }

    route("POST /deleteplan") { call ->
        val plans = collection(kindCollection(call.param("type")))
        val plan = planById(call.param("type"), call.required("plan_id")) ?: throw StandInServer.Failure("Plan not found")
        plans.remove(plan)
        reply(null, "Plan deleted")
    }

    // Every food of every day of a diet plan, summed by name and serving.
    route("GET /shoppinglist") { call ->
        val plan = planById("diet", call.required("plan_id")) ?: throw StandInServer.Failure("Plan not found")
        val totals = LinkedHashMap<Pair<String, String>, Double>()
        plan.getAsJsonArray("diet_days")?.forEach { day ->
            day.asJsonObject.getAsJsonArray("meals_list")?.forEach { meal ->
                val m = meal.asJsonObject
                val foods = m.getAsJsonArray("food") ?: m.getAsJsonObject("meal_id")?.getAsJsonArray("food")
                foods?.forEach { food ->
                    val f = food.asJsonObject
                    val key = (f["name"]?.asString ?: "") to (f["serving_description"]?.asString ?: "")
                    totals[key] = (totals[key] ?: 0.0) + (f["weight"]?.asString?.toDoubleOrNull() ?: f["number_of_units"]?.asString?.toDoubleOrNull() ?: 0.0)
                }
            }
        }
        if (totals.isEmpty()) throw StandInServer.Failure("No foods found")
        reply(JsonArray().apply {
            totals.forEach { (key, amount) ->
                add(JsonObject().apply {
                    addProperty("food", key.first)
                    addProperty("amount", amount)
                    addProperty("serving_description", key.second)
                })
            }
        })
    }

    // A client's alternate workout plans are kept on the user record (workout_plans).
    route("POST /assignworkoutplan") { call ->
        val user = userByUuid(call.required("user_uuid")) ?: throw StandInServer.Failure("Client not found")
        val plan = planById("workout", call.required("plan_uuid")) ?: throw StandInServer.Failure("Plan not found")
        val list = user.getAsJsonArray("workout_plans") ?: JsonArray().also { user.add("workout_plans", it) }
        if (list.none { it.asJsonObject["uuid"].asString == plan["uuid"].asString }) {
            list.add(JsonObject().apply { listOf("uuid", "title", "type").forEach { add(it, plan[it]) } })
        }
        reply(null, if (call.param("notify_user") == "1") "Plan assigned, client notified" else "Plan assigned")
    }

    route("POST /removeassignworkoutplan") { call ->
        val user = userByUuid(call.required("user_uuid")) ?: throw StandInServer.Failure("Client not found")
        val planUuid = call.required("plan_uuid")
        val list = user.getAsJsonArray("workout_plans")
        val assigned: JsonElement = list?.firstOrNull { it.asJsonObject["uuid"].asString == planUuid }
            ?: throw StandInServer.Failure("Plan not found")
        list.remove(assigned)
        reply(null, "Plan removed")
    }
}
