// The stand-in server's calls for check-ins, the initial Q&A, daily habits, weight and progress
// photos, the data graphs, the goal and creating a client; and the video host's create and upload
// calls, under /bunny. Everything is done on the store: what is sent is what later calls return.
package kahunas.server

import com.google.gson.JsonArray
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.google.gson.JsonPrimitive
import org.joda.time.LocalDate
import java.util.UUID

fun StandInServer.checkInRoutes() {
    fun objects(name: String): List<JsonObject> {
        if (!store.has(name)) store.add(name, JsonArray())
        return collection(name).map { it.asJsonObject }
    }

    fun byUuid(name: String, uuid: String?, what: String): JsonObject =
        objects(name).firstOrNull { it["uuid"]?.asString == uuid } ?: throw StandInServer.Failure("$what not found")

    fun day(text: String?): LocalDate = try { LocalDate.parse(text?.take(10)) } catch (e: Exception) { throw StandInServer.Failure("date is not valid") }

    fun list(items: List<JsonElement>): JsonArray = JsonArray().apply { items.forEach { add(it) } }

    // The answer of a field as sent: text, or a list sent as JSON text.
    fun answer(text: String?): JsonElement? = when {
        text == null -> null
        text.startsWith("[") -> try { JsonParser.parseString(text) } catch (e: Exception) { JsonPrimitive(text) }
        else -> JsonPrimitive(text)
    }

    // The form's fields with the answers of this call: values by name, files and videos as "name[i]".
    fun answeredFields(form: JsonObject, call: StandInServer.Call): JsonArray {
        val fields = JsonArray()
        form.getAsJsonArray("content").forEach { element ->
            val field = element.asJsonObject.deepCopy()
            val name = field["name"].asString
            answer(call.param(name))?.let { field.add("value", it) }
            val attachments = JsonArray()
            call.files.filterKeys { it.startsWith("$name[") }.toSortedMap().values.flatten().forEach { attachments.add(keep(it)) }
            call.params.filterKeys { it.startsWith("$name[") }.toSortedMap().values.forEach { guid ->
                val video = objects("bunny_videos").firstOrNull { it["guid"].asString == guid } ?: throw StandInServer.Failure("Video not found")
                attachments.add(video["url"] ?: throw StandInServer.Failure("Video $guid was not uploaded"))
            }
            if (attachments.size() > 0) field.add("attachments", attachments)
            fields.add(field)
        }
        return fields
    }

    fun habitForm(user: JsonObject): JsonObject = byUuid("habit_forms", user["habit_form_id"]?.asString, "Daily check in form")

    fun client(call: StandInServer.Call): JsonObject =
        userByUuid(call.param("user_uuid")) ?: throw StandInServer.Failure("Client not found")

    // The daily answers of a client, by day.
    fun dailyAnswers(uuid: String): Map<LocalDate, JsonObject> =
        objects("daily_checkins").filter { it["user_uuid"].asString == uuid }
            .associate { day(it["date"].asString) to it.getAsJsonObject("answers") }

    fun number(element: JsonElement?): Float? = try { element?.asString?.replace(",", ".")?.toFloat() } catch (e: Exception) { null }

    // Check-ins

    route("GET /checkins") { call ->
        val uuid = call.required("user_uuid")
        page(objects("checkins").filter { it["user_uuid"].asString == uuid }.sortedByDescending { it["date"].asString }, call.page())
    }
    route("GET /checkin/forms") { call -> page(collection("checkin_forms").toList(), call.page()) }
    route("GET /qna/forms") { call -> page(collection("qna_forms").toList(), call.page()) }
    route("GET /checkin/form") { call -> reply(byUuid("checkin_forms", call.param("uuid"), "Check in form")) }
    route("GET /qna/form") { call -> reply(byUuid("qna_forms", call.param("uuid"), "Q&A form")) }
    route("POST /checkin/submit") { call ->
        val form = byUuid("checkin_forms", call.required("checkinid"), "Check in form")
        val user = call.user!!
        val fields = answeredFields(form, call)
        val date = call.required("check-in_date")
        val checkIn = JsonObject().apply {
            addProperty("id", (objects("checkins").mapNotNull { it["id"]?.asString?.toIntOrNull() }.maxOrNull() ?: 0) + 1)
            addProperty("uuid", UUID.randomUUID().toString())
            addProperty("user_uuid", user["uuid"].asString)
            addProperty("checkin_name", form["title"].asString)
            addProperty("date", date)
            addProperty("is_draft", 0)
            addProperty("is_completed", "0")
            add("fields", fields)
        }
        collection("checkins").add(checkIn)
        // The photos of a check-in are the client's progress photos.
        fields.map { it.asJsonObject }.filter { it["type"].asString == "photo" }.forEach { field ->
            field.getAsJsonArray("attachments")?.forEach { url ->
                collection("progress_photos").add(JsonObject().apply {
                    addProperty("user_uuid", user["uuid"].asString)
                    addProperty("date", date.take(10))
                    add("photo", url)
                    add("thumbPhotos", url)
                })
            }
        }
        reply(checkIn, "Check in submitted")
    }
    route("POST /qna/submit") { call ->
        val form = byUuid("qna_forms", call.required("initialqafid"), "Q&A form")
        val user = call.user!!
        collection("qna_answers").add(JsonObject().apply {
            addProperty("uuid", UUID.randomUUID().toString())
            addProperty("user_uuid", user["uuid"].asString)
            addProperty("checkin_name", form["title"].asString)
            add("fields", answeredFields(form, call))
        })
        user.addProperty("initialqa_fill", 1)
        user.addProperty("qa_isReset", 0)
        reply(null, "Q&A submitted")
    }
    route("GET /qna/answers") { call ->
        val uuid = call.required("user_uuid")
        reply(objects("qna_answers").lastOrNull { it["user_uuid"].asString == uuid } ?: throw StandInServer.Failure("Q&A not found"))
    }
    route("POST /checkin/complete") { call ->
        byUuid("checkins", call.required("uuid"), "Check in").addProperty("is_completed", "1")
        reply(null, "Client check in details status change successfully.")
    }
    route("POST /checkin/delete") { call ->
        val id = call.required("id")
        val checkIn = objects("checkins").firstOrNull { it["id"]?.asString == id || it["uuid"]?.asString == id }
            ?: throw StandInServer.Failure("Check in not found")
        collection("checkins").remove(checkIn)
        reply(null, "Check in deleted")
    }

    // Daily habits, weight and progress photos

    route("GET /daily/form") { call -> reply(byUuid("habit_forms", call.param("uuid"), "Daily check in form")["content"]) }
    route("POST /daily/submit") { call ->
        val user = call.user!!
        val form = byUuid("habit_forms", call.required("habit_form_id"), "Daily check in form")
        val answers = JsonParser.parseString(call.required("formfields")).asJsonObject
        val date = day(call.required("check-in_date"))
        val uuid = user["uuid"].asString
        // One day holds one check-in: sending again replaces it.
        objects("daily_checkins").filter { it["user_uuid"].asString == uuid && day(it["date"].asString) == date }
            .forEach { collection("daily_checkins").remove(it) }
        collection("daily_checkins").add(JsonObject().apply {
            addProperty("uuid", UUID.randomUUID().toString())
            addProperty("user_uuid", uuid)
            addProperty("form_uuid", form["uuid"].asString)
            addProperty("date", date.toString())
            add("answers", answers)
        })
        if (date == LocalDate.now()) user.addProperty("today_habit_saved", 1)
        reply(null, "Daily check in submitted")
    }
    route("GET /daily/habits") { call ->
        val user = client(call)
        val monday = day(call.required("date")).withDayOfWeek(1)
        val answers = dailyAnswers(user["uuid"].asString)
        val days = listOf("monday", "tuesday", "wednesday", "thursday", "friday", "saturday", "sunday")
        val rows = habitForm(user).getAsJsonArray("content").map { it.asJsonObject }.map { field ->
            val week = JsonObject()
            days.forEachIndexed { i, name ->
                val value = answers[monday.plusDays(i)]?.get(field["name"].asString)
                week.add(name, JsonObject().apply { add("answers", JsonArray().apply { if (value != null && !value.isJsonNull) add(value.asString) }) })
            }
            JsonObject().apply {
                add("questions", field["label"])
                add("answers", JsonArray().apply { add(week) })
            }
        }
        reply(list(rows)).apply { addProperty("date", monday.toString("d MMM") + " - " + monday.plusDays(6).toString("d MMM yyyy")) }
    }
    route("GET /daily/graph") { call ->
        val user = client(call)
        val action = call.required("action")
        val field = habitForm(user).getAsJsonArray("content").map { it.asJsonObject }.firstOrNull { it["name"].asString == action }
            ?: throw StandInServer.Failure("Graph not found")
        val date = day(call.required("date"))
        val (start, end) = if (call.param("type") == "month") date.withDayOfMonth(1) to date.dayOfMonth().withMaximumValue()
            else date.withDayOfWeek(1) to date.withDayOfWeek(7)
        val answers = dailyAnswers(user["uuid"].asString)
        val points = generateSequence(start) { it.plusDays(1) }.takeWhile { !it.isAfter(end) }.map { d ->
            JsonObject().apply {
                number(answers[d]?.get(action))?.let { addProperty("weight", it) }
                add("unit", field["unit"])
            }
        }.toList()
        reply(list(points)).apply {
            add("otherWeightDetails", JsonObject().apply { addProperty("textmsg", start.toString("d MMM") + " - " + end.toString("d MMM yyyy")) })
        }
    }
    route("GET /daily/weight") { call ->
        val user = client(call)
        val field = habitForm(user).getAsJsonArray("content").map { it.asJsonObject }.firstOrNull { it["name"].asString == "weight" }
            ?: throw StandInServer.Failure("Weight not found")
        val weights = dailyAnswers(user["uuid"].asString).mapNotNull { (d, a) -> number(a["weight"])?.let { d to it } }.sortedByDescending { it.first }
        val today = LocalDate.now()
        fun mean(from: LocalDate) = weights.filter { !it.first.isBefore(from) }.map { it.second }
            .takeIf { it.isNotEmpty() }?.let { String.format("%.1f", it.average()) }
        val items = weights.map { (d, w) -> JsonObject().apply { addProperty("date", d.toString()); addProperty("weight", w); add("unit", field["unit"]) } }
        page(items, call.page()).apply {
            add("otherWeightDetails", JsonObject().apply {
                addProperty("textmsg", "Your weight, newest first")
                add("weekAvgWeight", JsonObject().apply { addProperty("avg", mean(today.minusDays(6))); add("unit", field["unit"]) })
                add("monthAvgWeight", JsonObject().apply { addProperty("avg", mean(today.minusDays(29))); add("unit", field["unit"]) })
            })
        }
    }
    route("GET /progress/photos") { call ->
        val uuid = client(call)["uuid"].asString
        val photos = objects("progress_photos").filter { it["user_uuid"].asString == uuid }.sortedByDescending { it["date"].asString }
        if (photos.isEmpty()) throw StandInServer.Failure("No progress photos found")
        reply(list(photos))
    }

    // Goal

    route("GET /goal") { call ->
        val uuid = call.required("user_uuid")
        reply(objects("goals").firstOrNull { it["user_uuid"].asString == uuid } ?: throw StandInServer.Failure("Goal not found"))
    }
    route("POST /goal/save") { call ->
        val goal = call.param("uuid")?.takeIf { it.isNotEmpty() }?.let { byUuid("goals", it, "Goal") }
            ?: JsonObject().apply {
                addProperty("uuid", UUID.randomUUID().toString())
                addProperty("user_uuid", call.required("user_uuid"))
                addProperty("status", "active")
                collection("goals").add(this)
            }
        goal.addProperty("name", call.required("name"))
        goal.addProperty("date", day(call.required("date")).toString())
        goal.addProperty("notes", call.required("notes"))
        reply(goal, "Goal saved")
    }
    route("POST /goal/delete") { call ->
        collection("goals").remove(byUuid("goals", call.required("uuid"), "Goal"))
        reply(null, "Goal deleted")
    }

    // Create client

    route("POST /client/create") { call ->
        val coach = call.user!!
        val email = call.required("email")
        if (objects("users").any { it["email"].asString.equals(email, true) }) throw StandInServer.Failure("Email already exists")
        val user = JsonObject().apply {
            addProperty("uuid", UUID.randomUUID().toString())
            addProperty("user_type", "user")
            addProperty("email", email)
            addProperty("password", UUID.randomUUID().toString())
            addProperty("first_name", call.required("firstname"))
            addProperty("last_name", call.required("lastname"))
            addProperty("name", call.param("firstname") + " " + call.param("lastname"))
            addProperty("phone", call.param("phone"))
            addProperty("coach_uuid", coach["uuid"].asString)
            call.param("package_plan")?.takeIf { it.isNotEmpty() }?.let { addProperty("user_package", byUuid("packages", it, "Package")["uuid"].asString) }
            call.param("checkin_uuid")?.takeIf { it.isNotEmpty() }?.let { addProperty("check_in_form_id", byUuid("checkin_forms", it, "Check in form")["uuid"].asString) }
            call.param("questionnaire_form")?.takeIf { it.isNotEmpty() }?.let { addProperty("questionnaire_form_id", byUuid("qna_forms", it, "Q&A form")["uuid"].asString) }
            // The days as the app reads them: one string ("Monday, Friday").
            addProperty("check_in_day", answer(call.param("check_in_day"))?.let { days -> if (days.isJsonArray) days.asJsonArray.joinToString(", ") { it.asString } else days.asString })
            addProperty("is_pay", call.param("is_pay"))
            addProperty("allow_competition", call.param("allow_competition"))
            addProperty("allow_exercises", call.param("allow_exercises"))
            addProperty("initialqa_fill", 0)
            call.files.filterKeys { it.startsWith("welcome_pack") }.values.flatten().firstOrNull()?.let { addProperty("welcome_pack", keep(it)) }
        }
        collection("users").add(user)
        reply(user.deepCopy().apply { remove("password") }, "Client created")
    }

    // The video host: a video is made in a library, then its file is put.

    route("POST /bunny/library/*", auth = false) { call ->
        val library = call.path.removePrefix("/bunny/library/").substringBefore("/")
        // Every POST under /bunny/library/ is treated as creating a video, with the first path
        // segment as the library id. Bunny Stream answers a wrong AccessKey with a 401 status, but
        // this stub only returns an object whose one field is message.
        if (objects("bunny_libraries").none { it["id"].asString == library && it["key"].asString == call.header("AccessKey") }) {
            return@route JsonObject().apply { addProperty("message", "Unauthorized") }
        }
        val title = JsonParser.parseString(String(call.body)).asJsonObject["title"]?.asString ?: ""
        // The video holds only guid, library and title. Bunny Stream's video object names its
        // library videoLibraryId and carries many more fields, such as status and length.
        val video = JsonObject().apply {
            addProperty("guid", UUID.randomUUID().toString())
            addProperty("library", library)
            addProperty("title", title)
        }
        collection("bunny_videos").add(video)
        video
    }
    // Neither the AccessKey nor the library id is checked here, though Bunny Stream requires the
    // AccessKey on uploads too. The last path segment is taken as the video guid. An unknown guid
    // gives an object with a message, where Bunny Stream answers with a 404 status.
    route("PUT /bunny/library/*", auth = false) { call ->
        val guid = call.path.substringAfterLast("/")
        val video = objects("bunny_videos").firstOrNull { it["guid"].asString == guid }
            ?: return@route JsonObject().apply { addProperty("message", "Video not found") }
        // The file is kept and its address is stored as url on the video, a field Bunny Stream's
        // video object does not have. answeredFields reads that url to attach the video to a
        // check-in answer, and refuses a video that has none.
        video.addProperty("url", keep(StandInServer.Upload("$guid.mp4", call.body)))
        // Bunny Stream answers an upload with success, message and statusCode; this stub sends
        // success alone.
        JsonObject().apply { addProperty("success", true) }
    }
}
