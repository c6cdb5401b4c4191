package com.valterel.kahunas.supportingFiles.model

import android.content.Context
import android.os.Handler
import android.os.Looper
import com.google.gson.Gson
import com.google.gson.JsonElement
import com.google.gson.JsonNull
import com.valterel.kahunas.supportingFiles.BunnyLibrary
import com.valterel.kahunas.supportingFiles.KIOBunnyUploadManager
import com.valterel.kahunas.supportingFiles.network.ApiClient
import com.valterel.kahunas.supportingFiles.network.ProgressFileRequestBody
import com.valterel.kahunas.supportingFiles.network.ProgressTracker
import okhttp3.RequestBody

/**
 * A check-in or Q&A form: its fields, and the uuid and title the server knows it by. It is one of
 * the plans library's items (its check-in and Q&A forms sections).
 */
data class KIOCheckInForm(
    var id: String? = null,
    var content: ArrayList<KIOFormField>? = null,
    var description: String? = null,
    override var type: String? = null,
    var user_uuid: String? = null,
    override var uuid: String? = null,
    override var title: String? = null,
    override var status: String? = null,
    override var created_on: String? = null,
    override var updated_on: String? = null,
    override var attachments: ArrayList<String>? = null
) : KIOPlan() {
    /**
     * The form's plan id is its uuid.
     */
    override val planId: String?
        get() = uuid

    override val docAttached: String?
        get() = null

    /** A form is one page, under its title. */
    override fun getDayTitle(index: Int): String? = if (index == 0) title else null

    override val numberOfDays: Int
        get() = 1

    /** The label of the first required field left empty, or null when all are answered. */
    fun missedField(): String? =
        content?.firstOrNull { (it.required == true || it.optional == true) && !it.hasData() }
            ?.let { it.label ?: it.dvalue ?: it.name ?: "" }

    /** True when no field holds an answer. */
    fun isEmpty(): Boolean = content?.none { it.hasData() } ?: true

    /** The answers by field name, as the server's "formfields" takes them. */
    val fieldsMap: HashMap<String, JsonElement>
        get() {
            val map = HashMap<String, JsonElement>()
            // Fields without a name are left out. A field with no value is sent as JSON null, so
            // its key still appears. With duplicate names, the later field wins.
            content?.forEach { field -> field.name?.let { map[it] = field.value ?: JsonNull.INSTANCE } }
            return map
        }

    /**
     * The form as multipart params: each answer under its field's name (a list as JSON text),
     * each photo or document as a file part "name[i]" whose upload progress the tracker shows, and
     * each video as the id the video host gives it once uploaded. The callback gets the params
     * (empty when nothing could be built) and the errors met, on the main thread.
     */
    fun getParamsMap(context: Context, tracker: ProgressTracker, callback: (HashMap<String, RequestBody>, String?) -> Unit) {
        val params = HashMap<String, RequestBody>()
        val errors = ArrayList<String>()
        val videos = ArrayList<Pair<String, KIOAttachment>>()
        try {
            content?.forEach { field ->
                val name = field.name ?: return@forEach
                // A field with attachments sends only them, never its value.
                val attachments = field.attachmentsToUpload
                if (!attachments.isNullOrEmpty()) {
                    attachments.forEachIndexed { i, attachment ->
                        val key = "$name[$i]"
                        // Videos are only collected here. They upload after every other field is
                        // read.
                        if (field.type == KIOInputType.video.value) {
                            videos.add(key to attachment)
                            return@forEachIndexed
                        }
                        // A file that fails to open is recorded in errors, and the other fields
                        // carry on.
                        try {
                            val media = attachment.miMedia?.mediaPath
                            val document = attachment.document
                            // A media path wins over a document when an attachment has both.
                            if (media != null) {
                                // The quotes in the key close the part name and add a file name.
                                // For example, the second file "b.jpg" of "photos" gets the key
                                // photos[1]"; filename="b.jpg. The body is put into params from
                                // the callback.
                                ProgressFileRequestBody.initWithFilePath(media, tracker, context, tracker.index()) { body, _ ->
                                    params["$key\"; filename=\"${(body as ProgressFileRequestBody).fileName}"] = body
                                }
                            } else if (document != null) {
                                ProgressFileRequestBody.initWithFileDoc(document, tracker) { body, _ ->
                                    params["$key\"; filename=\"${(body as ProgressFileRequestBody).fileName}"] = body
                                }
                            }
                        } catch (e: Exception) {
                            errors.add("${field.label ?: name}: ${e.localizedMessage}")
                        }
                    }
                } else if (field.value?.isJsonArray == true) {
                    // A list answer goes as its JSON text, e.g. ["a","b"].
                    params[name] = ApiClient.toRequestBody(field.value.toString())
                } else if (field.stringValue != null) {
                    // Otherwise the text value is sent. A field with neither is left out.
                    params[name] = ApiClient.toRequestBody(field.stringValue)
                }
            }
        } catch (e: Exception) {
            // A failure outside a single file stops the loop, but the params gathered so far are
            // still sent.
            errors.add(e.localizedMessage ?: "Unable to read the answers")
        }

        // Posting every result here means the callback always runs on the main thread, even when
        // the last video upload answers on another thread.
        val main = Handler(Looper.getMainLooper())
        val finish = {
            main.post { callback(params, if (errors.isEmpty()) null else errors.joinToString("\n")) }
        }
        // With no videos the callback runs at once, still posted to the main thread.
        if (videos.isEmpty()) {
            finish()
            return
        }
        // Videos go to the video host one after another; the form carries their ids.
        fun sendVideo(index: Int) {
            if (index >= videos.size) {
                finish()
                return
            }
            val (key, video) = videos[index]
            // One upload at a time. A failure is recorded and the next video is still sent, so the
            // callback runs once, after the last.
            KIOBunnyUploadManager.shared.sendVideo(context, video, BunnyLibrary.CheckIn) { videoId, error ->
                if (videoId != null) params[key] = ApiClient.toRequestBody(videoId)
                else errors.add("Video upload failed: ${error ?: ""}")
                sendVideo(index + 1)
            }
        }
        sendVideo(0)
    }
}
