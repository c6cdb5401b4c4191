package com.valterel.kahunas.supportingFiles.network

import com.valterel.kahunas.supportingFiles.DataManager
import com.valterel.kahunas.uiUtils.Section
import android.content.Context
import androidx.documentfile.provider.DocumentFile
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

    /** The chat socket's server: the setting kahunas.socket, else the REST server's address. */
    var SOCKET_URL: String = System.getProperty("kahunas.socket") ?: BASE_URL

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

    // Chat (issue 6): a conversation's history, sending text with files, deleting a message.
    fun chat(user: String, page: Int, search: String, callback: ApiHelper.ApiRequestCallback) =
        get("/chat", mapOf("user_uuid" to user, "page" to page, "search" to search), callback)

    fun sendMessage(context: Context, user: String, message: String, images: ArrayList<String>, docs: ArrayList<DocumentFile>, callback: ApiHelper.ApiRequestCallback) {
        val parts = LinkedHashMap<String, RequestBody>()
        parts["receiver_uuid"] = toRequestBody(user)
        parts["message"] = toRequestBody(message)
        images.forEachIndexed { i, path ->
            val file = File(path)
            parts["attachment[$i]\"; filename=\"${file.name}"] = file.asRequestBody("application/octet-stream".toMediaTypeOrNull())
        }
        docs.forEachIndexed { i, doc ->
            val bytes = context.contentResolver.openInputStream(doc.uri)?.use { it.readBytes() } ?: ByteArray(0)
            parts["attachment[${images.size + i}]\"; filename=\"${doc.name ?: "file"}"] = bytes.toRequestBody((doc.type ?: "application/octet-stream").toMediaTypeOrNull())
        }
        postParts("/chat/send", parts, callback)
    }

    fun deleteMessage(messageId: String, callback: ApiHelper.ApiRequestCallback) =
        post("/chat/delete", mapOf("message_id" to messageId), callback)
}
