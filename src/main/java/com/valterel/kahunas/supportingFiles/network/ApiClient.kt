package com.valterel.kahunas.supportingFiles.network

import com.valterel.kahunas.supportingFiles.DataManager
import okhttp3.FormBody
import okhttp3.Headers.Companion.headersOf
import okhttp3.HttpUrl.Companion.toHttpUrl
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.MultipartBody
import okhttp3.Request
import okhttp3.RequestBody
import okhttp3.RequestBody.Companion.toRequestBody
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
        PreProduction("kahunas.server.preproduction"),
        Release("kahunas.server"),
        Staging("kahunas.server.staging");

        val url: String
            get() = System.getProperty(setting) ?: System.getProperty("kahunas.server") ?: "http://localhost:8080"
    }

    var BASE_URL: String = BaseUrl.Release.url

    fun toRequestBody(value: String?): RequestBody = (value ?: "").toRequestBody("text/plain".toMediaTypeOrNull())

    private fun get(path: String, query: Map<String, Any?>, callback: ApiHelper.ApiRequestCallback) {
        val url = (BASE_URL + path).toHttpUrl().newBuilder()
        query.forEach { (key, value) -> if (value != null) url.addQueryParameter(key, value.toString()) }
        ApiHelper().run(authorized(Request.Builder().url(url.build())).build(), callback)
    }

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
        parts.forEach { (key, part) -> body.addPart(headersOf("Content-Disposition", "form-data; name=\"$key\""), part) }
        if (parts.isEmpty()) body.addFormDataPart("", "")
        ApiHelper().run(authorized(Request.Builder().url(BASE_URL + path).post(body.build())).build(), callback)
    }

    private fun authorized(builder: Request.Builder): Request.Builder {
        DataManager.shared.currentUser?.token?.let { builder.addHeader("Authorization", "Bearer $it") }
        return builder
    }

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

    fun createVaultFolder(data: HashMap<String, RequestBody>, callback: ApiHelper.ApiRequestCallback) =
        postParts("/vault/folder/create", data, callback)

    fun deleteVaultItem(vaultId: String, callback: ApiHelper.ApiRequestCallback) =
        post("/vault/delete", mapOf("vault_uuid" to vaultId), callback)

    fun deleteVaultFolder(folderId: String, callback: ApiHelper.ApiRequestCallback) =
        post("/vault/folder/delete", mapOf("folder_uuid" to folderId), callback)

    fun assignVaultFolder(folderId: String, vaultId: String, callback: ApiHelper.ApiRequestCallback) =
        post("/vault/assign", mapOf("folder_uuid" to folderId, "vault_uuid" to vaultId), callback)

    fun assignMainVaultFolder(vaultId: String, callback: ApiHelper.ApiRequestCallback) =
        post("/vault/assign/main", mapOf("vault_uuid" to vaultId), callback)

    fun packageList(callback: ApiHelper.ApiRequestCallback) = get("/packages", emptyMap(), callback)

    fun videoLib(page: Int, search: String, callback: ApiHelper.ApiRequestCallback) =
        get("/videolib", mapOf("page" to page, "search" to search), callback)

    // Check-ins, Q&A, daily habits, goal, create client and the client's data graphs

    fun clientCheckIns(userUuid: String, page: Int, callback: ApiHelper.ApiRequestCallback) =
        get("/checkins", mapOf("user_uuid" to userUuid, "page" to page), callback)

    fun viewCheckInForm(formId: String, callback: ApiHelper.ApiRequestCallback) =
        get("/checkin/form", mapOf("uuid" to formId), callback)

    fun viewQnAForm(formId: String, callback: ApiHelper.ApiRequestCallback) =
        get("/qna/form", mapOf("uuid" to formId), callback)

    fun submitForm(isQnA: Boolean, params: HashMap<String, RequestBody>, callback: ApiHelper.ApiRequestCallback) =
        postParts(if (isQnA) "/qna/submit" else "/checkin/submit", params, callback)

    fun completeCheckIn(checkInUuid: String, callback: ApiHelper.ApiRequestCallback) =
        post("/checkin/complete", mapOf("uuid" to checkInUuid), callback)

    fun deleteCheckIn(id: String, callback: ApiHelper.ApiRequestCallback) =
        post("/checkin/delete", mapOf("id" to id), callback)

    fun allCheckInForms(page: Int, callback: ApiHelper.ApiRequestCallback) =
        get("/checkin/forms", mapOf("page" to page), callback)

    fun allQnAForms(page: Int, callback: ApiHelper.ApiRequestCallback) =
        get("/qna/forms", mapOf("page" to page), callback)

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

    fun createClient(params: HashMap<String, RequestBody>, callback: ApiHelper.ApiRequestCallback) =
        postParts("/client/create", params, callback)

    fun viewGoal(userUuid: String, callback: ApiHelper.ApiRequestCallback) =
        get("/goal", mapOf("user_uuid" to userUuid), callback)

    /** Creates the client's goal, or changes it when the params name its uuid. */
    fun saveGoal(params: HashMap<String, RequestBody>, callback: ApiHelper.ApiRequestCallback) =
        postParts("/goal/save", params, callback)

    fun deleteGoal(goalUuid: String, callback: ApiHelper.ApiRequestCallback) =
        post("/goal/delete", mapOf("uuid" to goalUuid), callback)
}
