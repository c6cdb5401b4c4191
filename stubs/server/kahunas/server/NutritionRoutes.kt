// The stand-in server's nutrition log calls (issue 10): a diet plan's days, the signed-in client's
// logged day of a date (kept as the dictionary the app sends, answered with each food looked up in
// the food database and scaled to the logged amount), and the food database: search (flagged
// foods left out), create, flag. The foods are the seed's "foods", the logs "nutrition_logs".
package kahunas.server

import com.google.gson.JsonArray
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.google.gson.JsonPrimitive
import java.util.UUID

private fun JsonObject.text(key: String): String? = this[key]?.takeIf { !it.isJsonNull }?.asString

private fun StandInServer.foodByUuid(uuid: String?): JsonObject? =
    collection("foods").map { it.asJsonObject }.firstOrNull { it.text("uuid") == uuid }

private fun scaled(value: String?, factor: Double): String {
    val scaled = (value?.toDoubleOrNull() ?: 0.0) * factor
    return if (scaled == Math.floor(scaled)) scaled.toLong().toString() else "%.1f".format(scaled)
}

/** A logged food as the app reads it: the database food at the logged amount. */
fun StandInServer.loggedFood(logged: JsonObject): JsonObject {
    val units = logged.text("number_of_units") ?: ""
    val food = foodByUuid(logged.text("uuid"))
        ?: return JsonObject().apply { addProperty("number_of_units", units); addProperty("weight", units) }
    val base = food.text("weight")?.toDoubleOrNull()?.takeIf { it > 0 } ?: 1.0
    val factor = (units.toDoubleOrNull() ?: base) / base
    return JsonObject().apply {
        addProperty("uuid", food.text("uuid"))
        addProperty("name", food.text("name"))
        addProperty("serving_description", food.text("serving_description"))
        addProperty("default_metric_serving_amount", food.text("weight"))
        for ((key, field) in listOf("calories" to "calories", "protein" to "protein", "carbohydrate" to "carbohydrate", "fat" to "fat")) {
            addProperty("default_$key", food.text(field))
            addProperty(key, scaled(food.text(field), factor))
        }
        addProperty("weight", units)
        addProperty("number_of_units", units)
    }
}

private fun StandInServer.logOf(user: JsonObject?, date: String): JsonObject? =
    collection("nutrition_logs").map { it.asJsonObject }
        .firstOrNull { it.text("user_uuid") == user?.text("uuid") && it.text("date") == date }

private fun parsed(text: String?): JsonElement? = text?.takeIf { it.isNotEmpty() }?.let { JsonParser.parseString(it) }

fun StandInServer.nutritionRoutes() {
    route("GET /dietplanview") { call ->
        val plan = planById("diet", call.required("plan_id")) ?: throw StandInServer.Failure("Plan not found")
        reply(plan["diet_days"]?.deepCopy() ?: JsonArray())
    }

    route("GET /viewnutrition") { call ->
        val log = logOf(call.user, call.required("date")) ?: throw StandInServer.Failure("No log found for this date")
        reply(log.deepCopy().apply {
            val meals = JsonArray()
            log.getAsJsonArray("meals")?.forEachIndexed { i, stored ->
                val meal = stored.asJsonObject.deepCopy()
                meal.addProperty("meal_number", i)
                meal.addProperty("nutrition_id", log.text("id"))
                val foods = JsonArray()
                meal.getAsJsonArray("foods")?.forEach { foods.add(loggedFood(it.asJsonObject)) }
                meal.remove("foods")
                meal.add("foodMeal", foods)
                meals.add(meal)
            }
            add("meals", meals)
        })
    }

    // The day as the app's dictionary: totals and meals come as JSON text. One log a user and date.
    route("POST /lognutrition") { call ->
        val date = call.required("date")
        val logs = collection("nutrition_logs")
        val log = logOf(call.user, date) ?: JsonObject().apply {
            addProperty("id", (logs.maxOfOrNull { it.asJsonObject.text("id")?.toIntOrNull() ?: 0 } ?: 0) + 1)
            addProperty("user_uuid", call.user?.text("uuid"))
            addProperty("date", date)
            logs.add(this)
        }
        log.addProperty("diet_plan_day", call.param("diet_plan_day"))
        log.addProperty("notes", call.param("notes"))
        log.addProperty("completed", call.param("completed"))
        log.add("totals", parsed(call.param("totals")))
        log.add("meals", parsed(call.param("meals")) ?: JsonArray())
        reply(JsonPrimitive(log.text("id")!!.toInt()))
    }

    route("GET /searchfood") { call ->
        val search = call.param("search").orEmpty()
        val barcode = call.param("barcode")?.takeIf { it.isNotEmpty() }
        val found = collection("foods").map { it.asJsonObject }.filter { food ->
            food["flagged"]?.asBoolean != true &&
                if (barcode != null) food.text("barcode") == barcode else food.text("name").orEmpty().contains(search, true)
        }
        if (found.isEmpty()) throw StandInServer.Failure("No food found")
        page(found, call.page())
    }

    route("POST /createfood") { call ->
        val food = JsonObject().apply {
            addProperty("uuid", UUID.randomUUID().toString())
            addProperty("name", call.required("name"))
            addProperty("calories", call.param("calories"))
            addProperty("protein", call.param("protein_g"))
            addProperty("carbohydrate", call.param("carbohydrate_g"))
            addProperty("fat", call.param("fat_g"))
            addProperty("weight", call.param("weight_g"))
            addProperty("serving_description", call.param("serving_description"))
            addProperty("number_of_units", call.param("number_of_units"))
            call.param("barcode")?.takeIf { it.isNotEmpty() }?.let { addProperty("barcode", it) }
            addProperty("created_by", call.user?.text("uuid"))
        }
        collection("foods").add(food)
        reply(food, "Food created")
    }

    route("POST /flagfood") { call ->
        val food = foodByUuid(call.required("food_id")) ?: throw StandInServer.Failure("Food not found")
        food.addProperty("flagged", true)
        reply(null, "Food flagged")
    }
}
