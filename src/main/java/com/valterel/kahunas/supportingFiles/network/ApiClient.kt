/*
 * Turns each server endpoint into one method that builds an OkHttp request and passes it, with the
 * caller's callback, to a new ApiHelper's run. The body takes one of three shapes, each built by a
 * private helper. get puts parameters in the query string, post sends a URL-encoded form, and
 * postParts sends a multipart form. All three add the bearer token through authorized and drop
 * null values, so an optional field is left out rather than sent empty. Each helper reads BASE_URL
 * on every call, so reassigning it sends all later requests elsewhere.
 */
package com.valterel.kahunas.supportingFiles.network

import com.google.gson.Gson
import com.valterel.kahunas.supportingFiles.DataManager
import com.valterel.kahunas.supportingFiles.model.KIONutritionLogDay
import com.valterel.kahunas.uiUtils.Section
import android.content.Context
import androidx.documentfile.provider.DocumentFile

import com.valterel.kahunas.supportingFiles.model.KIOCalendarEvent
import okhttp3.FormBody
import okhttp3.Headers.Companion.headersOf
import okhttp3.HttpUrl.Companion.toHttpUrl
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.MultipartBody
import okhttp3.Request
import okhttp3.RequestBody
import okhttp3.RequestBody.Companion.asRequestBody
import okhttp3.RequestBody.Companion.toRequestBody
import java.io.File
import org.joda.time.DateTime

/**
 * The server's calls, one method each. Every request goes to BASE_URL plus the call's path, with
 * the signed-in user's token.
 */
object ApiClient {

    /**
     * The servers that dev mode can choose. Each address is a setting of the host (a system
     * property), so that runs and tests point the app at their own server.
     */
    enum class BaseUrl(private val setting: String) {
        /**
         * Each variant names the system property that holds its address; how that property
         * resolves is decided in url below.
         */
        PreProduction("kahunas.server.preproduction"),
        Release("kahunas.server"),
        Staging("kahunas.server.staging");

        val url: String
            get() = System.getProperty(setting) ?: System.getProperty("kahunas.server") ?: "http://localhost:8080"
    }

    /**
     * Set once when the object loads, from Release's address. Every path below starts with a
     * slash, so a value ending in a slash would give a double slash, as in host/ plus /login.
     */
    var BASE_URL: String = BaseUrl.Release.url

    /** The chat socket's server: the setting kahunas.socket, else the REST server's address. */
    var SOCKET_URL: String = System.getProperty("kahunas.socket") ?: BASE_URL

    /**
     * Wraps a text value as a plain-text part. A null becomes an empty string, so the field is
     * still sent here, whereas get and post drop null fields altogether.
     */
    fun toRequestBody(value: String?): RequestBody = (value ?: "").toRequestBody("text/plain".toMediaTypeOrNull())

    /**
     * The URL is built with HttpUrl, so keys and values are percent-encoded. Each value goes
     * through toString, so page 2 is sent as "2". toHttpUrl throws IllegalArgumentException when
     * BASE_URL plus the path is not a valid http or https URL.
     */
    private fun get(path: String, query: Map<String, Any?>, callback: ApiHelper.ApiRequestCallback) {
        val url = (BASE_URL + path).toHttpUrl().newBuilder()
        query.forEach { (key, value) -> if (value != null) url.addQueryParameter(key, value.toString()) }
        ApiHelper().run(authorized(Request.Builder().url(url.build())).build(), callback)
    }

    /**
     * Sends a URL-encoded form. Values go through toString, so a Boolean arrives as "true" or
     * "false" and an Int as its digits. A null is omitted: saveEvent for a new event, with no
     * uuid, sends no uuid field at all.
     */
    private fun post(path: String, fields: Map<String, Any?>, callback: ApiHelper.ApiRequestCallback) {
        val form = FormBody.Builder()
        fields.forEach { (key, value) -> if (value != null) form.add(key, value.toString()) }
        ApiHelper().run(authorized(Request.Builder().url(BASE_URL + path).post(form.build())).build(), callback)
    }

    /**
     * A multipart form of these parts. A file's key carries its file name after the field name, as
     * in "photo\"; filename=\"photo.jpg".
     */
    private fun postParts(path: String, parts: Map<String, RequestBody>, callback: ApiHelper.ApiRequestCallback) {
        val body = MultipartBody.Builder().setType(MultipartBody.FORM)
        // The key is put verbatim inside the quoted name attribute without escaping. That is why a
        // file key of the form field\"; filename=\"name closes the name and opens a filename
        // attribute in the same header.
        parts.forEach { (key, part) -> body.addPart(headersOf("Content-Disposition", "form-data; name=\"$key\""), part) }
        // OkHttp's MultipartBody.Builder.build throws when no part was added, so an empty map
        // still gets one empty part with an empty name.
        if (parts.isEmpty()) body.addFormDataPart("", "")
        ApiHelper().run(authorized(Request.Builder().url(BASE_URL + path).post(body.build())).build(), callback)
    }

    /**
     * The token is read when the request is built, so signing in or out affects the next request.
     * With no signed-in user or no token, as for the /login call itself, no Authorization header
     * is added.
     */
    private fun authorized(builder: Request.Builder): Request.Builder {
        DataManager.shared.currentUser?.token?.let { builder.addHeader("Authorization", "Bearer $it") }
        return builder
    }

    /**
     * The username is sent under the email key.
     */
    fun login(username: String, password: String, callback: ApiHelper.ApiRequestCallback) =
        post("/login", mapOf("email" to username, "password" to password), callback)

    fun client(uuid: String, callback: ApiHelper.ApiRequestCallback) =
        get("/client", mapOf("uuid" to uuid), callback)

    // Client home, coach home and the coach's view of a client

    fun clients(page: Int, search: String, callback: ApiHelper.ApiRequestCallback) =
        get("/clients", mapOf("page" to page, "search" to search), callback)

    // Profile, notifications and push

    fun updateProfile(params: HashMap<String, RequestBody>, callback: ApiHelper.ApiRequestCallback) =
        postParts("/profile/update", params, callback)

    fun notifications(page: Int, callback: ApiHelper.ApiRequestCallback) =
        get("/notifications", mapOf("page" to page), callback)

    /**
     * The device type is always sent as "android"; the token and device id are sent as given.
     */
    fun updatePushToken(token: String, deviceId: String, callback: ApiHelper.ApiRequestCallback) =
        post("/push-token", mapOf("token" to token, "device_id" to deviceId, "device_type" to "android"), callback)

    // Vault, exercise video library

    fun viewVault(page: Int, folderId: String, callback: ApiHelper.ApiRequestCallback) =
        get("/vault", mapOf("page" to page, "folder_uuid" to folderId), callback)

    /** A file part (a ProgressFileRequestBody) is sent under its field with the file's name. */
    fun createVaultItem(data: HashMap<String, RequestBody>, callback: ApiHelper.ApiRequestCallback) =
        postParts("/vault/create", data.mapKeys { (key, part) ->
            if (part is ProgressFileRequestBody) "$key\"; filename=\"${part.fileName}" else key
        }, callback)

    /**
     * Parts are sent with their keys unchanged; unlike createVaultItem, this adds no filename to
     * any part.
     */
    fun createVaultFolder(data: HashMap<String, RequestBody>, callback: ApiHelper.ApiRequestCallback) =
        postParts("/vault/folder/create", data, callback)

    fun deleteVaultItem(vaultId: String, callback: ApiHelper.ApiRequestCallback) =
        post("/vault/delete", mapOf("vault_uuid" to vaultId), callback)

    fun deleteVaultFolder(folderId: String, callback: ApiHelper.ApiRequestCallback) =
        post("/vault/folder/delete", mapOf("folder_uuid" to folderId), callback)

    /**
     * Sends both the folder's and the item's uuid; assignMainVaultFolder below sends only the
     * item's uuid.
     */
    fun assignVaultFolder(folderId: String, vaultId: String, callback: ApiHelper.ApiRequestCallback) =
        post("/vault/assign", mapOf("folder_uuid" to folderId, "vault_uuid" to vaultId), callback)

    fun assignMainVaultFolder(vaultId: String, callback: ApiHelper.ApiRequestCallback) =
        post("/vault/assign/main", mapOf("vault_uuid" to vaultId), callback)

    fun packageList(callback: ApiHelper.ApiRequestCallback) = get("/packages", emptyMap(), callback)

    fun videoLib(page: Int, search: String, callback: ApiHelper.ApiRequestCallback) =
        get("/videolib", mapOf("page" to page, "search" to search), callback)

    // Viewing plans: a plan of each section, its deletion, the diet shopping list, and a
    // client's alternate workout plans.
    private fun planKind(type: Section): String = when (type) {
        // Turns the section into the server's type word. Every section other than diet and
        // supplement plans becomes "workout", so Section.SupplementPlans gives type=supplement and
        // any other section gives type=workout.
        Section.DietPlans -> "diet"
        Section.SupplementPlans -> "supplement"
        else -> "workout"
    }

    /**
     * For a plan id p in the diet section, this queries plan_id=p&type=diet.
     */
    fun viewPlan(planId: String, type: Section, callback: ApiHelper.ApiRequestCallback) =
        get("/viewplan", mapOf("plan_id" to planId, "type" to planKind(type)), callback)

    /**
     * The plan's title is sent along with its id and type.
     */
    fun deletePlan(planId: String, title: String, type: Section, callback: ApiHelper.ApiRequestCallback) =
        post("/deleteplan", mapOf("plan_id" to planId, "title" to title, "type" to planKind(type)), callback)

    fun shoppingList(planId: String, callback: ApiHelper.ApiRequestCallback) =
        get("/shoppinglist", mapOf("plan_id" to planId), callback)

    /**
     * notify is sent as its digits under notify_user. A null userUuid leaves user_uuid out of the
     * form.
     */
    fun assignWorkoutPlan(userUuid: String?, planUuid: String, notify: Int, callback: ApiHelper.ApiRequestCallback) =
        post("/assignworkoutplan", mapOf("user_uuid" to userUuid, "plan_uuid" to planUuid, "notify_user" to notify), callback)

    /**
     * Sends the same fields as assignWorkoutPlan, to the removal path.
     */
    fun removeAssignWorkoutPlan(userUuid: String?, planUuid: String, notify: Int, callback: ApiHelper.ApiRequestCallback) =
        post("/removeassignworkoutplan", mapOf("user_uuid" to userUuid, "plan_uuid" to planUuid, "notify_user" to notify), callback)

    // Chat: a conversation's history, sending text with files, deleting a message.
    fun chat(user: String, page: Int, search: String, callback: ApiHelper.ApiRequestCallback) =
        get("/chat", mapOf("user_uuid" to user, "page" to page, "search" to search), callback)

    /**
     * Parts keep their insertion order (LinkedHashMap), so the receiver and message come first,
     * then the attachments numbered from 0. Images take attachment[0] to attachment[n-1] and
     * documents carry on from n. Two images and one document therefore give attachment[0],
     * attachment[1] and attachment[2]. Each attachment key embeds its file name in the form
     * postParts expects.
     */
    fun sendMessage(context: Context, user: String, message: String, images: ArrayList<String>, docs: ArrayList<DocumentFile>, callback: ApiHelper.ApiRequestCallback) {
        val parts = LinkedHashMap<String, RequestBody>()
        parts["receiver_uuid"] = toRequestBody(user)
        parts["message"] = toRequestBody(message)
        images.forEachIndexed { i, path ->
            val file = File(path)
            // Images are sent as generic bytes whatever their real format. File.asRequestBody
            // reads the file when the body is written, so an unreadable path fails while sending,
            // not here.
            parts["attachment[$i]\"; filename=\"${file.name}"] = file.asRequestBody("application/octet-stream".toMediaTypeOrNull())
        }
        docs.forEachIndexed { i, doc ->
            val bytes = context.contentResolver.openInputStream(doc.uri)?.use { it.readBytes() } ?: ByteArray(0)
            // A document with no name is sent as "file", and one with no MIME type as
            // application/octet-stream.
            parts["attachment[${images.size + i}]\"; filename=\"${doc.name ?: "file"}"] = bytes.toRequestBody((doc.type ?: "application/octet-stream").toMediaTypeOrNull())
        }
        postParts("/chat/send", parts, callback)
    }

    fun deleteMessage(messageId: String, callback: ApiHelper.ApiRequestCallback) =
        post("/chat/delete", mapOf("message_id" to messageId), callback)
    // Calendar

    fun calendarEvents(month: String, userUuid: String?, callback: ApiHelper.ApiRequestCallback) =
        get("/calendar/events", mapOf("month" to month, "user_uuid" to userUuid), callback)

    fun calendarEventTypes(callback: ApiHelper.ApiRequestCallback) =
        get("/calendar/event-types", mapOf(), callback)

    /**
     * A null userUuid leaves out user_uuid, so only the path is queried.
     */
    fun calendarRequests(userUuid: String?, callback: ApiHelper.ApiRequestCallback) =
        get("/calendar/requests", mapOf("user_uuid" to userUuid), callback)

    /**
     * approve is sent as 1 or 0, not as the "true" or "false" that toString would give a Boolean
     * elsewhere in this object.
     */
    fun acceptRequest(eventUUID: String, approve: Boolean, description: String, callback: ApiHelper.ApiRequestCallback) =
        post("/calendar/requests/answer", mapOf("uuid" to eventUUID, "approve" to if (approve) 1 else 0, "description" to description), callback)

    fun deleteEvent(eventUUID: String, callback: ApiHelper.ApiRequestCallback) =
        post("/calendar/events/delete", mapOf("uuid" to eventUUID), callback)

    /** Creates the event, or updates it when it has a uuid. */
    fun saveEvent(event: KIOCalendarEvent, callback: ApiHelper.ApiRequestCallback) =
        post("/calendar/events/save", mapOf(
            "uuid" to event.uuid, "title" to event.title, "event_type" to event.event_type,
            "event_start" to event.event_start, "event_end" to event.event_end, "all_day" to event.all_day,
            "description" to event.description, "location" to event.location,
            "user_uuid" to event.user_uuid, "workout_uuid" to event.workout_uuid
        ), callback)

    // The workout plan picker of the event screen (the plans library lists the same)

    fun allWorkoutPlans(page: Int, textSearch: String, callback: ApiHelper.ApiRequestCallback) =
        get("/workout-plans", mapOf("page" to page, "search" to textSearch), callback)

    // Logging a workout: the last session's sets, submitting and editing a log, cardio
    // logs. cardioType is the screen's 0 (steady state) / 1 (HIIT); the server keeps "1" / "2",
    // as the log screens read them.
    fun prevExercisesData(planId: String, dayName: String?, exerciseIds: ArrayList<String>, callback: ApiHelper.ApiRequestCallback) =
        get("/prevexercisesdata", mapOf("plan_id" to planId, "day_name" to dayName, "exercise_ids" to exerciseIds.joinToString(",")), callback)

    /**
     * Asks only by plan and day. A null dayName drops day_name, leaving only plan_id.
     * prevExercisesData, by contrast, joins its ids with commas: ids a and b go as
     * exercise_ids=a,b, and an empty list as an empty value.
     */
    fun prevWorkoutData(planId: String, dayName: String?, callback: ApiHelper.ApiRequestCallback) =
        get("/prevworkoutdata", mapOf("plan_id" to planId, "day_name" to dayName), callback)

    /**
     * The parts are sent as given, so any file key must already carry its filename attribute.
     */
    fun submitWorkoutLog(parts: HashMap<String, RequestBody>, callback: ApiHelper.ApiRequestCallback) =
        postParts("/submitworkoutlog", parts, callback)

    fun editWorkoutLog(parts: HashMap<String, RequestBody>, callback: ApiHelper.ApiRequestCallback) =
        postParts("/editworkoutlog", parts, callback)

    /**
     * Builds the form shared by logging and deleting cardio. The kcal value goes under
     * steady_kcal_burn when cardioType is 1 and under interval_kcal_burn otherwise, so the type
     * passed in must already use the server's numbering. All the steady and interval fields are
     * sent whatever the type.
     */
    private fun cardioFields(cardioType: Int, cardioLabel: String, note: String, kcalBurn: String, steadyHeartRate: Int, steadyTimeMinutes: Int,
                             intervalNumberOfRounds: Int, intervalRestHeartRate: Int, intervalRestTimeMinutes: Int, intervalRestTimeSeconds: Int,
                             intervalIntenseHeartRate: Int, intervalIntenseTimeMinutes: Int, intervalIntenseTimeSeconds: Int) = mapOf(
        "cardio_type" to cardioType, "cardio_label" to cardioLabel, "note" to note,
        (if (cardioType == 1) "steady_kcal_burn" else "interval_kcal_burn") to kcalBurn,
        "steady_heart_rate" to steadyHeartRate, "steady_time_minutes" to steadyTimeMinutes,
        "interval_number_of_rounds" to intervalNumberOfRounds, "interval_rest_heart_rate" to intervalRestHeartRate,
        "interval_rest_time_minutes" to intervalRestTimeMinutes, "interval_rest_time_seconds" to intervalRestTimeSeconds,
        "interval_intense_heart_rate" to intervalIntenseHeartRate, "interval_intense_time_minutes" to intervalIntenseTimeMinutes,
        "interval_intense_time_seconds" to intervalIntenseTimeSeconds)

    /**
     * Adds one to the screen's type, so HIIT (1) becomes cardio_type 2 and its kcal goes under
     * interval_kcal_burn. An edit posts the same fields to /logcardio/edit. date and uuid are
     * appended last, and a null uuid, as for a new log, is dropped from the form.
     */
    fun logCardio(isEdit: Boolean, date: String, uuid: String?, cardioType: Int, cardioLabel: String, note: String, kcalBurn: String,
                  steadyHeartRate: Int, steadyTimeMinutes: Int, intervalNumberOfRounds: Int, intervalRestHeartRate: Int,
                  intervalRestTimeMinutes: Int, intervalRestTimeSeconds: Int, intervalIntenseHeartRate: Int,
                  intervalIntenseTimeMinutes: Int, intervalIntenseTimeSeconds: Int, callback: ApiHelper.ApiRequestCallback) =
        post(if (isEdit) "/logcardio/edit" else "/logcardio", cardioFields(cardioType + 1, cardioLabel, note, kcalBurn, steadyHeartRate,
            steadyTimeMinutes, intervalNumberOfRounds, intervalRestHeartRate, intervalRestTimeMinutes, intervalRestTimeSeconds,
            intervalIntenseHeartRate, intervalIntenseTimeMinutes, intervalIntenseTimeSeconds) + mapOf("date" to date, "uuid" to uuid), callback)

    /**
     * Passes cardioType through without adding one, so callers give it in the server's numbering
     * and the kcal key follows from that value. Only the uuid is added to the shared fields; no
     * date is sent.
     */
    fun deleteLogCardio(uuid: String?, cardioType: Int, cardioLabel: String, note: String, kcalBurn: String,
                        steadyHeartRate: Int, steadyTimeMinutes: Int, intervalNumberOfRounds: Int, intervalRestHeartRate: Int,
                        intervalRestTimeMinutes: Int, intervalRestTimeSeconds: Int, intervalIntenseHeartRate: Int,
                        intervalIntenseTimeMinutes: Int, intervalIntenseTimeSeconds: Int, callback: ApiHelper.ApiRequestCallback) =
        post("/logcardio/delete", cardioFields(cardioType, cardioLabel, note, kcalBurn, steadyHeartRate, steadyTimeMinutes,
            intervalNumberOfRounds, intervalRestHeartRate, intervalRestTimeMinutes, intervalRestTimeSeconds,
            intervalIntenseHeartRate, intervalIntenseTimeMinutes, intervalIntenseTimeSeconds) + mapOf("uuid" to uuid), callback)

    // Nutrition log: the plan's days, the logged day of a date, logging it, and the
    // food database (search, create, flag).
    fun getDietPlanView(planId: String, callback: ApiHelper.ApiRequestCallback) =
        get("/dietplanview", mapOf("plan_id" to planId), callback)

    /**
     * The date string is sent as given; unlike viewDailyHabits, no format is applied here.
     */
    fun viewNutrition(date: String, callback: ApiHelper.ApiRequestCallback) =
        get("/viewnutrition", mapOf("date" to date), callback)

    /**
     * The day's getDictionary map becomes form fields. Each non-null value goes through toString,
     * so a value that is not a plain string or number arrives as its toString text.
     */
    fun logNutrition(day: KIONutritionLogDay, callback: ApiHelper.ApiRequestCallback) =
        post("/lognutrition", day.getDictionary(), callback)

    /**
     * A null barcode drops the barcode parameter, so a text-only search sends just search and
     * page.
     */
    fun searchFood(search: String, barcode: String?, page: Int, callback: ApiHelper.ApiRequestCallback) =
        get("/searchfood", mapOf("search" to search, "barcode" to barcode, "page" to page), callback)

    /**
     * Nutrient and serving fields left null are omitted from the form; name and barcode are always
     * sent, even when empty.
     */
    fun createFood(name: String, calories: String?, protein_g: String?, carbohydrate_g: String?, fat_g: String?, weight_g: String?,
                   serving_description: String?, number_of_units: String?, barcode: String, callback: ApiHelper.ApiRequestCallback) =
        post("/createfood", mapOf("name" to name, "calories" to calories, "protein_g" to protein_g, "carbohydrate_g" to carbohydrate_g,
            "fat_g" to fat_g, "weight_g" to weight_g, "serving_description" to serving_description,
            "number_of_units" to number_of_units, "barcode" to barcode), callback)

    fun flagFood(foodId: String?, callback: ApiHelper.ApiRequestCallback) =
        post("/flagfood", mapOf("food_id" to foodId), callback)

    // Check-ins, Q&A, daily habits, goal, create client and the client's data graphs

    fun clientCheckIns(userUuid: String, page: Int, callback: ApiHelper.ApiRequestCallback) =
        get("/checkins", mapOf("user_uuid" to userUuid, "page" to page), callback)

    /** The initial Q&A the client sent, with its answers. */
    fun clientQnA(userUuid: String, callback: ApiHelper.ApiRequestCallback) =
        get("/qna/answers", mapOf("user_uuid" to userUuid), callback)

    /**
     * Fetches one check-in form by its uuid; viewQnAForm does the same for Q&A forms at its own
     * path.
     */
    fun viewCheckInForm(formId: String, callback: ApiHelper.ApiRequestCallback) =
        get("/checkin/form", mapOf("uuid" to formId), callback)

    fun viewQnAForm(formId: String, callback: ApiHelper.ApiRequestCallback) =
        get("/qna/form", mapOf("uuid" to formId), callback)

    /**
     * isQnA only chooses the path; the parts go unchanged to /qna/submit or /checkin/submit.
     */
    fun submitForm(isQnA: Boolean, params: HashMap<String, RequestBody>, callback: ApiHelper.ApiRequestCallback) =
        postParts(if (isQnA) "/qna/submit" else "/checkin/submit", params, callback)

    fun completeCheckIn(checkInUuid: String, callback: ApiHelper.ApiRequestCallback) =
        post("/checkin/complete", mapOf("uuid" to checkInUuid), callback)

    /**
     * The identifier goes under id, not uuid as in completeCheckIn.
     */
    fun deleteCheckIn(id: String, callback: ApiHelper.ApiRequestCallback) =
        post("/checkin/delete", mapOf("id" to id), callback)

    fun allCheckInForms(page: Int, callback: ApiHelper.ApiRequestCallback) =
        get("/checkin/forms", mapOf("page" to page), callback)

    fun allQnAForms(page: Int, callback: ApiHelper.ApiRequestCallback) =
        get("/qna/forms", mapOf("page" to page), callback)

    /**
     * Fetches a daily check-in form by its uuid; the answers go back through submitDailyCheckIn as
     * multipart parts.
     */
    fun viewDailyCheckInForm(formId: String, callback: ApiHelper.ApiRequestCallback) =
        get("/daily/form", mapOf("uuid" to formId), callback)

    fun submitDailyCheckIn(params: HashMap<String, RequestBody>, callback: ApiHelper.ApiRequestCallback) =
        postParts("/daily/submit", params, callback)

    /** The week of daily-habit answers around this day. */
    fun viewDailyHabits(date: DateTime, clientId: String, callback: ApiHelper.ApiRequestCallback) =
        get("/daily/habits", mapOf("date" to date.toString("yyyy-MM-dd"), "user_uuid" to clientId), callback)

    /** The daily values of one answer (action) over the week or month around this day. */
    fun viewGraph(action: String, date: DateTime, type: String, userUuid: String, callback: ApiHelper.ApiRequestCallback) =
        get("/daily/graph", mapOf("action" to action, "date" to date.toString("yyyy-MM-dd"), "type" to type, "user_uuid" to userUuid), callback)

    /** The client's weighings, newest first, with the week's and month's averages. */
    fun dailyWeight(userUuid: String, page: Int, callback: ApiHelper.ApiRequestCallback) =
        get("/daily/weight", mapOf("user_uuid" to userUuid, "page" to page), callback)

    fun progressPhotos(userUuid: String, callback: ApiHelper.ApiRequestCallback) =
        get("/progress/photos", mapOf("user_uuid" to userUuid), callback)

    /**
     * The parts are sent unchanged, so a file part's key must already carry its filename
     * attribute.
     */
    fun createClient(params: HashMap<String, RequestBody>, callback: ApiHelper.ApiRequestCallback) =
        postParts("/client/create", params, callback)

    fun viewGoal(userUuid: String, callback: ApiHelper.ApiRequestCallback) =
        get("/goal", mapOf("user_uuid" to userUuid), callback)

    /** Creates the client's goal, or changes it when the params name its uuid. */
    fun saveGoal(params: HashMap<String, RequestBody>, callback: ApiHelper.ApiRequestCallback) =
        postParts("/goal/save", params, callback)

    /**
     * The goal is named by its uuid alone.
     */
    fun deleteGoal(goalUuid: String, callback: ApiHelper.ApiRequestCallback) =
        post("/goal/delete", mapOf("uuid" to goalUuid), callback)

    // Workout logbook: a client's logged workouts and cardio, one logged workout, and the
    // client's history of one exercise (by id, or by name for the library's exercises) over the
    // last months (0: all). A null user is the signed-in one.
    fun workoutLogs(userUuid: String?, page: Int, callback: ApiHelper.ApiRequestCallback) =
        get("/logbook/workouts", mapOf("user_uuid" to userUuid, "page" to page), callback)

    /**
     * Same paging and user rules as workoutLogs, for cardio entries.
     */
    fun cardioLogs(userUuid: String?, page: Int, callback: ApiHelper.ApiRequestCallback) =
        get("/logbook/cardio", mapOf("user_uuid" to userUuid, "page" to page), callback)

    /**
     * Both the log's uuid and the optional user go in the query; a null user leaves out user_uuid.
     */
    fun viewWorkoutLog(logId: String, userUuid: String?, callback: ApiHelper.ApiRequestCallback) =
        get("/logbook/workout", mapOf("uuid" to logId, "user_uuid" to userUuid), callback)

    /**
     * The exercise id or its name may be null and is then dropped. months is always sent, 0
     * included.
     */
    fun exerciseHistory(userUuid: String?, exerciseId: String?, exerciseName: String?, months: Int, callback: ApiHelper.ApiRequestCallback) =
        get("/logbook/exercise", mapOf("user_uuid" to userUuid, "exercise_id" to exerciseId, "exercise_name" to exerciseName, "months" to months), callback)

    // Coach plans: the plans library of each section, saving a plan of each kind and
    // its documents, assigning a plan to a client, and a client's nutrition log.
    fun allDietPlans(page: Int, callback: ApiHelper.ApiRequestCallback) =
        get("/plans", mapOf("type" to "diet", "page" to page), callback)

    /**
     * Same /plans path as allDietPlans; only the type word differs.
     */
    fun allSupplementPlans(page: Int, callback: ApiHelper.ApiRequestCallback) =
        get("/plans", mapOf("type" to "supplement", "page" to page), callback)

    /**
     * The caller gives the path without its leading slash, which is added here, so "x" posts to
     * BASE_URL + "/x".
     */
    fun saveEditPlan(path: String, args: HashMap<String, RequestBody>, callback: ApiHelper.ApiRequestCallback) =
        postParts("/$path", args, callback)

    /**
     * The attachment list goes as one JSON array string in a single field, e.g. ["a.pdf","b.pdf"],
     * not as repeated fields.
     */
    fun deletePlanDocument(planType: String, planId: String, attachments: ArrayList<String>, callback: ApiHelper.ApiRequestCallback) =
        post("/deleteplandocument", mapOf("plan_type" to planType, "plan_id" to planId, "attachments" to Gson().toJson(attachments)), callback)

    /**
     * dayOfWeek is sent as given, and notify as its digits under notify_user.
     */
    fun assignPlan(planId: String, planType: String, userId: String, dayOfWeek: String, notify: Int, callback: ApiHelper.ApiRequestCallback) =
        post("/assignplan", mapOf("plan_id" to planId, "plan_type" to planType, "user_uuid" to userId, "day_of_week" to dayOfWeek, "notify_user" to notify), callback)

    /**
     * Start and end dates are sent as given, with no formatting applied here.
     */
    fun viewClientNutrition(start: String, end: String, userUuid: String, callback: ApiHelper.ApiRequestCallback) =
        get("/clientnutrition", mapOf("start_date" to start, "end_date" to end, "user_uuid" to userUuid), callback)

    /** The MIME type of a file extension; an unknown one is sent as plain bytes. */
    fun getMimeType(extension: String): String =
        android.webkit.MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension.lowercase()) ?: "application/octet-stream"
}

