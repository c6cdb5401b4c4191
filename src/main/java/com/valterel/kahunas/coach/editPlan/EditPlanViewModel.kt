/*
 * Holds the plan being edited and turns it into multipart form fields for the server's add or edit
 * plan endpoints. The caller sets `type` (a Section) first, because both JSON parsing and saving
 * branch on it. `setCurrentPlanFromJson` fills `currentPlan`, and `savePlan` then picks a route.
 * Plans whose type equals the diet Documents value are sent as files: listed deletions go first,
 * then `attachments` are uploaded. Other plans are serialized by the save method for their
 * section, and the built fields are sent by `uploadPlan`, whose callback gets an empty string on
 * success or an error message.
 */
package com.valterel.kahunas.coach.editPlan

import android.content.Context
import android.webkit.MimeTypeMap
import android.webkit.URLUtil
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.anggrayudi.storage.file.fullName
import com.anggrayudi.storage.file.mimeTypeByFileName
import com.anggrayudi.storage.file.openInputStream
import com.valterel.kahunas.supportingFiles.model.KIOAttachment
import com.valterel.kahunas.supportingFiles.model.KIODietPlan
import com.valterel.kahunas.supportingFiles.model.KIODietPlanType
import com.valterel.kahunas.supportingFiles.model.KIOPlan
import com.valterel.kahunas.supportingFiles.model.KIOSupplementPlan
import com.valterel.kahunas.supportingFiles.model.KIOWorkoutPlan
import com.valterel.kahunas.supportingFiles.model.KIOWorkoutPlanType
import com.valterel.kahunas.supportingFiles.network.ApiClient
import com.valterel.kahunas.supportingFiles.network.ApiHelper
import com.valterel.kahunas.supportingFiles.network.ApiResponse
import com.valterel.kahunas.uiUtils.Section
import com.google.gson.Gson
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.RequestBody
import okhttp3.RequestBody.Companion.asRequestBody
import okhttp3.RequestBody.Companion.toRequestBody

class EditPlanViewModel : ViewModel() {
    /**
     * Typed as Any, but the save paths cast it to KIOPlan or to the class matching `type`.
     * `uploadPDFPlan` casts without a check, so it must hold a KIOPlan by then.
     */
    var currentPlan = MutableLiveData<Any>()
    /**
     * Chooses the plan class for parsing and the endpoint and field names for saving. When it is
     * null or another section, parsing returns early and a non-document save reports an error.
     */
    var type: Section? = null
    var forClient = false
    /**
     * Only KIOAttachment entries are uploaded; entries of any other type are skipped silently.
     */
    var attachments = arrayListOf<Any>()
    /**
     * Identifiers sent to `deletePlanDocument` before a document upload; when the list is empty
     * the delete request is skipped.
     */
    var attachmentsToDelete = arrayListOf<String>()

    fun setCurrentPlanFromJson(string: String) {
        // This local shadows the property and keeps the old plan's type, so reparsing JSON that
        // lacks a type does not drop it.
        var type = (currentPlan.value as? KIOPlan)?.type
        val planClass = when (this.type) {
            Section.DietPlans -> {
                KIODietPlan::class.java
            }
            Section.WorkoutPlans -> {
                KIOWorkoutPlan::class.java
            }
            Section.SupplementPlans -> {
                KIOSupplementPlan::class.java
            }
            else -> {
                return
            }
        }
        val plan = Gson().fromJson(string, planClass)
        // Example: if the old plan type is "2" and the JSON has no type, the new plan keeps "2";
        // if the JSON carries "3", then "3" wins.
        plan?.type?.let { jsonType ->
            type = jsonType
        }
        plan.type = type
        // LiveData setValue must run on the main thread, and it notifies observers at once.
        currentPlan.value = plan
    }

    fun savePlan(
        context: Context,
        notify: Int,
        callback: (String) -> Unit
    ) {
        ((currentPlan.value as? KIOPlan)?.type == KIODietPlanType.Documents.value).also {
            // This check runs before the section switch, so a plan with the Documents type takes
            // the file route in every section.
            if (it) {
                savePDFPlan(context, notify, callback)
                return
            }
        }
        // If `currentPlan` is not the class for the section, the let block is skipped and the
        // callback is not invoked.
        when (type) {
            Section.DietPlans -> {
                (currentPlan.value as? KIODietPlan)?.let {
                    saveDietPlan(it, notify, callback)
                }
            }
            Section.WorkoutPlans -> {
                (currentPlan.value as? KIOWorkoutPlan)?.let {
                    saveWorkoutPlan(it, notify, callback)
                }
            }
            Section.SupplementPlans -> {
                (currentPlan.value as? KIOSupplementPlan)?.let {
                    saveSupplementPlan(it, notify, callback)
                }
            }
            else -> {
                // Reached for a null or other section, with no network request made.
                callback("Unable to submit\nPlease contact support for help")
            }
        }
    }

    private fun saveWorkoutPlan(
        workoutPlan: KIOWorkoutPlan,
        notifyUser: Int,
        callback: (String) -> Unit
    ) {
        val args = hashMapOf<String, RequestBody>()
        // A null planId means a new plan and the add endpoint; otherwise the edit endpoint is used
        // and the id is sent so the server knows which plan to change.
        val path = if (workoutPlan.planId == null) {
            "addworkoutplan"
        } else {
            args["workout_uuid"] = ApiClient.toRequestBody(workoutPlan.planId)
            "editworkoutplan"
        }
        args["notify_user"] = ApiClient.toRequestBody(notifyUser.toString())
        args["title"] = ApiClient.toRequestBody(workoutPlan.title)
        args["type"] = ApiClient.toRequestBody(workoutPlan.type)
        // Simple plans send their plain text contents. Every other type sends a JSON array built
        // from each workout's dict.
        if (workoutPlan.type == KIOWorkoutPlanType.Simple.value) {
            args["workout_contents"] = ApiClient.toRequestBody(workoutPlan.workout_plans_simple)
        } else {
            val otherContens = arrayListOf<Any?>()
            // A null workout list leaves the array empty, so "[]" is sent.
            workoutPlan.workout_plans?.forEach {
                otherContens.add(it.dict)
            }
            val serializedContents = Gson().toJson(otherContens).toString()
            args["workout_contents"] = ApiClient.toRequestBody(serializedContents)
        }
        uploadPlan(path, args, callback)
    }

    private fun saveDietPlan(
        dietPlan: KIODietPlan,
        notifyUser: Int,
        callback: (String) -> Unit
    ) {
        val args = hashMapOf<String, RequestBody>()
        val path = if (dietPlan.planId == null) {
            "adddietplan"
        } else {
            args["diet_uuid"] = ApiClient.toRequestBody(dietPlan.planId)
            "editdietplan"
        }
        args["notify_user"] = ApiClient.toRequestBody(notifyUser.toString())
        args["title"] = ApiClient.toRequestBody(dietPlan.title)
        // A missing type defaults to Full. The same default is passed to each day so the day dicts
        // match the type sent.
        args["type"] = ApiClient.toRequestBody(dietPlan.type ?: KIODietPlanType.Full.value)
        // If diet_days is null, Gson serializes the null list as the JSON literal null.
        val days = dietPlan.diet_days?.map {
            it.getDict(dietPlan.type ?: KIODietPlanType.Full.value)
        }
        val serializedDietPlan = Gson().toJson(days).toString()
        args["dietplan"] = ApiClient.toRequestBody(serializedDietPlan)
        uploadPlan(path, args, callback)
    }

    private fun saveSupplementPlan(
        supplementPlan: KIOSupplementPlan,
        notifyUser: Int,
        callback: (String) -> Unit
    ) {
        val args = hashMapOf<String, RequestBody>()
        val path = if (supplementPlan.planId == null) {
            "addsupplementplan"
        } else {
            // Supplement edits identify the plan with "supplement_id", not a uuid key like the
            // other two sections.
            args["supplement_id"] = ApiClient.toRequestBody(supplementPlan.planId)
            "editsupplementplan"
        }
        args["notify_user"] = ApiClient.toRequestBody(notifyUser.toString())
        args["title"] = ApiClient.toRequestBody(supplementPlan.title)
        // A missing type falls back to the Detailed value of the workout plan type enum.
        args["type"] = ApiClient.toRequestBody(supplementPlan.type ?: KIOWorkoutPlanType.Detailed.value)
        args["additional_notes"] = ApiClient.toRequestBody(supplementPlan.additional_notes)
        val details = supplementPlan.supplement_details?.map {
            it.dict
        }
        val serializedPlan = Gson().toJson(details).toString()
        args["supplement_detail"] = ApiClient.toRequestBody(serializedPlan)
        uploadPlan(path, args, callback)
    }

    private fun savePDFPlan(context: Context, notifyUser: Int, callback: (String) -> Unit) {
        // Deletion must succeed before the upload starts; if it fails, the error goes to the
        // callback and nothing is uploaded.
        if (attachmentsToDelete.isNotEmpty()) {
            val plan = currentPlan.value as? KIOPlan
            // Short section codes for the delete request; any other section sends an empty code.
            val planType = when (type) {
                Section.DietPlans -> "dp"
                Section.WorkoutPlans -> "wp"
                Section.SupplementPlans -> "sp"
                else -> ""
            }
            // A plan without an id sends an empty string as its id.
            ApiClient.deletePlanDocument(
                planType,
                plan?.planId ?: "",
                attachmentsToDelete,
                object : ApiHelper.ApiRequestCallback {
                    override fun onResponse(response: ApiResponse?) {
                        uploadPDFPlan(context, notifyUser, callback)
                    }

                    override fun onFailure(
                        code: Int?,
                        errorMessage: String?,
                        responseBody: ApiResponse?
                    ) {
                        callback(errorMessage ?: "Unable to submit\nPlease contact support for help")
                    }
                })
        } else {
            uploadPDFPlan(context, notifyUser, callback)
        }
    }

    /**
     * Builds the same add or edit fields as the typed saves, but the contents are the attached
     * files under a per-section array field.
     */
    fun uploadPDFPlan(context: Context, notify: Int, callback: (String) -> Unit) {
        val plan = currentPlan.value as KIOPlan
        val args = hashMapOf<String, RequestBody>()
        // If `type` matches no section, path and field stay empty and the request still goes out
        // with an empty path.
        var path = ""
        var field = ""
        when (type) {
            Section.DietPlans -> {
                path = if (plan.planId == null) {
                    "adddietplan"
                } else {
                    args["diet_uuid"] = ApiClient.toRequestBody(plan.planId)
                    "editdietplan"
                }
                field = "dietplan"
            }
            Section.WorkoutPlans -> {
                path = if (plan.planId == null) {
                    "addworkoutplan"
                } else {
                    args["workout_uuid"] = ApiClient.toRequestBody(plan.planId)
                    "editworkoutplan"
                }
                field = "workout_contents"
            }
            Section.SupplementPlans -> {
                path = if (plan.planId == null) {
                    "addsupplementplan"
                } else {
                    args["supplement_id"] = ApiClient.toRequestBody(plan.planId)
                    "editsupplementplan"
                }
                field = "supplement_files"
            }
            else -> {
            }
        }
        args["notify_user"] = ApiClient.toRequestBody(notify.toString())
        args["title"] = ApiClient.toRequestBody(plan.title)
        // A missing type is sent as "1".
        args["type"] = ApiClient.toRequestBody(plan.type ?: "1")
        // Each attachment can add up to two parts, a media file and a document. Keys include the
        // file name, so two files with the same name overwrite each other in the map. Example:
        // field "dietplan" and name "plan.pdf" give the key dietplan[]"; filename="plan.pdf" .
        for (attachment in attachments) {
            (attachment as? KIOAttachment)?.let {
                it.miMedia?.let { media ->
                    media.mediaPath?.let { mediaPath ->
                        try {
                            // The temporary file from `createTemporaryFile` supplies the bytes
                            // that are sent.
                            val file =
                                ApiHelper().createTemporaryFile(
                                    context,
                                    mediaPath
                                )
                            val extension = MimeTypeMap.getFileExtensionFromUrl(mediaPath)
                            var name: String =
                                URLUtil.guessFileName(
                                    mediaPath,
                                    null,
                                    MimeTypeMap.getFileExtensionFromUrl(
                                        extension
                                    )
                                )
                            // Every occurrence is replaced, not only the extension: "mp3notes.mp3"
                            // becomes "m4anotes.m4a".
                            name = name.replace(
                                "mp3",
                                "m4a"
                            ) // mp3 files are uploaded under an m4a name
                            // The MIME type is chosen from the extension taken from the media
                            // path.
                            val mimeType = ApiClient.getMimeType(extension)
                            val requestBody: RequestBody = file.asRequestBody(mimeType.toMediaType())
                            // multipart part name carrying the file name
                            args["$field[]\"; filename=\"$name\" "] = requestBody
                        } catch (e: Exception) {
                            // A failure only drops this attachment; the remaining parts are still
                            // uploaded.
                            e.printStackTrace()
                        }
                    }
                }
                // The whole document is read into memory before the request is sent.
                it.document?.let { documentFile ->
                    try {
                        documentFile.openInputStream(context)?.use { stream ->
                            val name = documentFile.name ?: documentFile.fullName
                            val bytes = stream.readBytes()
                            // If no MIME type can be found from the name, the body is created with
                            // no content type.
                            val mediaType = documentFile.mimeTypeByFileName?.toMediaType()
                            val requestBody = bytes.toRequestBody(mediaType)
                            args["$field[]\"; filename=\"$name\" "] = requestBody
                            stream.close()
                        }
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                }
            }
        }
        // The request is sent even if every attachment failed to load, so it may carry no files.
        uploadPlan(path, args, callback)
    }

    private fun uploadPlan(
        path: String,
        args: HashMap<String, RequestBody>,
        callback: (String) -> Unit
    ) {
        // Shared by all save routes. The callback is called once, from either the success or the
        // failure branch.
        ApiClient.saveEditPlan(
            path,
            args,
            object : ApiHelper.ApiRequestCallback {
                // An empty string tells the caller the save succeeded. Any other value is the
                // error message to show, so a failure without a message gets one.
                override fun onResponse(response: ApiResponse?) {
                    // The response body is ignored; reaching this branch alone counts as success.
                    callback("")
                }

                override fun onFailure(
                    code: Int?,
                    errorMessage: String?,
                    responseBody: ApiResponse?
                ) {
                    callback(errorMessage ?: "Unable to submit\nPlease contact support for help")
                }
            }
        )
    }
}
