package com.valterel.kahunas.supportingFiles.network

import com.valterel.kahunas.supportingFiles.DataManager
import com.valterel.kahunas.uiUtils.Section
import okhttp3.FormBody
import okhttp3.Headers.Companion.headersOf
import okhttp3.HttpUrl.Companion.toHttpUrl
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.MultipartBody
import okhttp3.Request
import okhttp3.RequestBody
import okhttp3.RequestBody.Companion.toRequestBody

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

    // Viewing plans (issue 8): a plan of each section, its deletion, the diet shopping list, and a
    // client's alternate workout plans.
    private fun planKind(type: Section): String = when (type) {
        Section.DietPlans -> "diet"
        Section.SupplementPlans -> "supplement"
        else -> "workout"
    }

    fun viewPlan(planId: String, type: Section, callback: ApiHelper.ApiRequestCallback) =
        get("/viewplan", mapOf("plan_id" to planId, "type" to planKind(type)), callback)

    fun deletePlan(planId: String, title: String, type: Section, callback: ApiHelper.ApiRequestCallback) =
        post("/deleteplan", mapOf("plan_id" to planId, "title" to title, "type" to planKind(type)), callback)

    fun shoppingList(planId: String, callback: ApiHelper.ApiRequestCallback) =
        get("/shoppinglist", mapOf("plan_id" to planId), callback)

    fun assignWorkoutPlan(userUuid: String?, planUuid: String, notify: Int, callback: ApiHelper.ApiRequestCallback) =
        post("/assignworkoutplan", mapOf("user_uuid" to userUuid, "plan_uuid" to planUuid, "notify_user" to notify), callback)

    fun removeAssignWorkoutPlan(userUuid: String?, planUuid: String, notify: Int, callback: ApiHelper.ApiRequestCallback) =
        post("/removeassignworkoutplan", mapOf("user_uuid" to userUuid, "plan_uuid" to planUuid, "notify_user" to notify), callback)
}
