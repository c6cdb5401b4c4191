/*
 * Runs the screen for creating a vault item or folder, linking the fragment's views (reached
 * through CreateVaultPresenter) to the LiveData in CreateVaultViewModel. Button clicks only write
 * to view-model LiveData, and the observers push each change back into the presenter, so the
 * selection state lives in the view model. Packages are fetched in the init block only when the
 * view model has none. On submit, it checks the form, builds a map of multipart RequestBody fields
 * and calls the matching ApiClient method. On success it pops the top navigation back stack.
 */
package com.valterel.kahunas.vault.create

import android.util.Log
import android.view.View
import android.widget.ImageButton
import android.widget.PopupMenu
import com.valterel.kahunas.R
import com.valterel.kahunas.supportingFiles.AttachmentsHelper
import com.valterel.kahunas.supportingFiles.Extensions
import com.valterel.kahunas.supportingFiles.model.KIOFileType
import com.valterel.kahunas.supportingFiles.model.KIOPackage
import com.valterel.kahunas.supportingFiles.network.ApiClient
import com.valterel.kahunas.supportingFiles.network.ApiHelper
import com.valterel.kahunas.supportingFiles.network.ApiResponse
import com.valterel.kahunas.supportingFiles.network.ProgressFileRequestBody
import com.valterel.kahunas.supportingFiles.network.ProgressTracker
import com.google.gson.Gson
import okhttp3.RequestBody

/**
 * Must be built after the fragment has a view, because initTargets reads controller.view with !!
 * and registers observers on viewLifecycleOwner.
 */
class CreateVaultProvider(
    var controller: CreateVaultFragment,
    var viewModel: CreateVaultViewModel?
) {

    private var presenter: CreateVaultPresenter? = null
    var attachmentsHelper: AttachmentsHelper? = null

    init {
        presenter = CreateVaultPresenter(controller)
        // Draws the type selector before any observer exists and falls back to File when nothing
        // is selected. The LiveData itself is not set here.
        presenter?.reloadTypeSelector(viewModel?.fileTypeSelected?.value ?: KIOVaultItemType.File)
        attachmentsHelper = AttachmentsHelper(controller)
        initTargets()
        // A view model that already holds packages keeps its list, so rebuilding the provider does
        // not fetch them again.
        if (viewModel?.packages?.value.isNullOrEmpty()) {
            getPackages()
        }
    }

    private fun initTargets() {
        controller.view!!.findViewById<ImageButton>(R.id.back_button).setOnClickListener {
            controller.activity?.onBackPressed()
        }

        // These observers are bound to the fragment's view lifecycle, so they stop when the view
        // is destroyed. LiveData also sends any current value as soon as an observer is
        // registered.
        viewModel?.fileTypeSelected?.observe(controller.viewLifecycleOwner) {
            presenter?.reloadTypeSelector(it)
        }

        viewModel?.packages?.observe(controller.viewLifecycleOwner) {
            presenter?.reloadPackages(it)
        }

        viewModel?.attachedFile?.observe(controller.viewLifecycleOwner) {
            presenter?.setFile(it)
        }

        // The type buttons only change fileTypeSelected; the observer above updates the UI.
        presenter?.fileTypeButton?.setOnClickListener {
            viewModel?.fileTypeSelected?.value = KIOVaultItemType.File
        }

        presenter?.editorTypeButton?.setOnClickListener {
            viewModel?.fileTypeSelected?.value = KIOVaultItemType.Article
        }

        presenter?.videoUrlTypeButton?.setOnClickListener {
            viewModel?.fileTypeSelected?.value = KIOVaultItemType.VideoUrl
        }

        presenter?.fileView?.setOnClickListener {
            addFilePressed()
        }

        presenter?.submitButton?.setOnClickListener {
            submitPressed()
        }

        // Package and access controls are shown only at the root, when there is no currentFolder.
        // Inside a folder, createItem sends fixed access values instead.
        presenter?.accessView?.visibility = if (viewModel?.currentFolder == null) View.VISIBLE else View.GONE
    }

    private fun addFilePressed() {
        val popupMenu = PopupMenu(controller.context, presenter?.fileView)
        // Item ids 1 and 2 must match the cases in the listener below. Returning true marks the
        // click as handled.
        popupMenu.menu.add(0, 1, 1, "Video")
        popupMenu.menu.add(0, 2, 2, "File")
        popupMenu.setOnMenuItemClickListener {
            when (it.itemId) {
                1 -> {
                    attachFile(KIOFileType.Video)
                }
                2 -> {
                    attachFile(KIOFileType.Document)
                }
            }
            true
        }
        popupMenu.show()
    }

    private fun attachFile(fileType: KIOFileType) {
        // Only the first returned attachment is used. A file of exactly 500 MB is accepted because
        // the check is strictly greater, while 500.1 MB is rejected with an alert and nothing is
        // stored.
        attachmentsHelper?.attachFile(fileType) {
            it.firstOrNull()?.let {
                if (it.sizeMB > 500) {
                    controller.activity?.let { activity ->
                        Extensions.showAlert(activity, message = "Selected file exceeds the maximum upload size (500MB)")
                    }
                } else {
                    viewModel?.attachedFile?.value = it
                }
            }
        }
    }

    private fun getPackages() {
        // The list is only posted if response data parses as a JSON array of KIOPackage. Otherwise
        // the exception is printed and packages stay as they were. A failed request is only
        // logged.
        ApiClient.packageList(object : ApiHelper.ApiRequestCallback {
            override fun onResponse(response: ApiResponse?) {
                try {
                    val result = ArrayList(
                        Gson().fromJson(response?.data?.asJsonArray, Array<KIOPackage>::class.java).asList()
                    )
                    // Puts the synthetic "All" entry at index 0, ahead of the server's packages.
                    result.add(0, KIOPackage("All", "all"))
                    viewModel?.packages?.value = result
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }

            override fun onFailure(code: Int?, message: String?, response: ApiResponse?) {
                Log.d("API", message ?: "")
            }
        })
    }

    private fun submitPressed() {
        // In folder mode only the title is checked. The return keeps it out of the item checks
        // below.
        if (viewModel?.createFolder == true) {
            if (presenter?.titleEditText?.text.isNullOrEmpty()) {
                controller.activity?.let { activity ->
                    Extensions.showAlert(activity, message = "Name is required")
                }
            } else {
                createFolder()
            }
            return
        }
        // Checks run in order and stop at the first failure, which is shown as an alert. Each
        // content type requires only its own field: the attachment, the article text or the video
        // link.
        if (presenter?.titleEditText?.text.isNullOrEmpty()) {
            controller.activity?.let { activity ->
                Extensions.showAlert(activity, message = "Name is required")
            }
        } else if (viewModel?.fileTypeSelected?.value == KIOVaultItemType.File && viewModel?.attachedFile?.value == null) {
            controller.activity?.let { activity ->
                Extensions.showAlert(activity, message = "File is required")
            }
        } else if (viewModel?.fileTypeSelected?.value == KIOVaultItemType.Article && presenter?.contentEditorTextView?.text.isNullOrEmpty()) {
            controller.activity?.let { activity ->
                Extensions.showAlert(activity, message = "Content text is required")
            }
        } else if (viewModel?.fileTypeSelected?.value == KIOVaultItemType.VideoUrl && presenter?.videoUrlEditText?.text.isNullOrEmpty()) {
            controller.activity?.let { activity ->
                Extensions.showAlert(activity, message = "YouTube/Vimeo link is required")
            }
        } else {
            createItem()
        }
    }

    private fun createItem() {
        val progressTracker = ProgressTracker(controller.requireContext())
        val data = HashMap<String, RequestBody>()
        // The content type's value tells the server which of coach_file, video_url or
        // coach_article to expect.
        data["content_type"] = ApiClient.toRequestBody(viewModel?.fileTypeSelected?.value?.value)
        when (viewModel?.fileTypeSelected?.value) {
            KIOVaultItemType.File -> {
                // The media path and the document both write the key coach_file, so if both exist,
                // the callback that runs last decides the body. A thrown exception is printed and
                // the request is still built without that key.
                viewModel?.attachedFile?.value?.let {
                    it.miMedia?.mediaPath?.let {
                        try {
                            ProgressFileRequestBody.initWithFilePath(
                                it,
                                progressTracker,
                                progressTracker.context,
                                progressTracker.index()
                            ) { requestBody, _ -> data["coach_file"] = requestBody }
                        } catch (ex: Exception) {
                            ex.printStackTrace()
                        }
                    }
                    it.document?.let {
                        try {
                            ProgressFileRequestBody.initWithFileDoc(it, progressTracker) { requestBody, _ ->
                                data["coach_file"] = requestBody
                            }
                        } catch (ex: Exception) {
                            ex.printStackTrace()
                        }
                    }
                }
            }
            KIOVaultItemType.VideoUrl -> {
                data["video_url"] = ApiClient.toRequestBody(presenter?.videoUrlEditText?.text.toString())
            }
            else -> {
                data["coach_article"] = ApiClient.toRequestBody(
                    presenter?.contentEditorTextView?.text.toString().replace("\n", "<br>")
                )
            }
        }
        data["vault_name"] = ApiClient.toRequestBody(presenter?.titleEditText?.text.toString())
        // Inside a folder, the item is tied to folder_uuid. Package, interval and number are sent
        // as one-element JSON arrays holding an empty string, with give_access set to immediately.
        if (viewModel?.currentFolder != null) {
            data["folder_uuid"] = ApiClient.toRequestBody(viewModel?.currentFolder?.vault_uuid ?: "")
            data["package"] = ApiClient.toRequestBody("[\"\"]")
            data["interval"] = ApiClient.toRequestBody("[\"\"]")
            data["number"] = ApiClient.toRequestBody("[\"\"]")
            data["give_access"] = ApiClient.toRequestBody("[\"immediately\"]")
        } else {
            // Wraps the selected package uuid in a JSON array literal, so uuid abc is sent as
            // ["abc"]. With no selection it becomes [""].
            data["package"] = ApiClient.toRequestBody("[\"" + (viewModel?.selectedPackage?.uuid ?: "") + "\"]")
            // Future access sends interval and number, while immediate access sends give_access
            // instead. No request carries both.
            if (viewModel?.accessInFuture == true) {
                data["interval"] = ApiClient.toRequestBody("[\"" + (viewModel?.accessInterval ?: "") + "\"]")
                data["number"] = ApiClient.toRequestBody("[\"" + presenter?.futureTermEditText?.text + "\"]")
            } else {
                data["give_access"] = ApiClient.toRequestBody("[\"immediately\"]")
            }
        }
        // The progress tracker is shown before the call, and the file bodies above were built with
        // it for upload progress.
        progressTracker.show()
        presenter?.showLoading(true)
        ApiClient.createVaultItem(data, object : ApiHelper.ApiRequestCallback {
            // On success the loading state is cleared first. Pressing Ok closes the dialog and
            // pops the top nav controller found from the fragment's context.
            override fun onResponse(response: ApiResponse?) {
                presenter?.showLoading(false)
                controller.activity?.let { activity ->
                    Extensions.showAlert(activity, "", "Created successfully", "Ok", { dialog, i ->
                        dialog.dismiss()
                        controller.context?.let { Extensions.getActivity(it) }
                            ?.let { Extensions.topNavController(it) }
                            ?.popBackStack()
                    })
                }
            }

            // On failure the loading state is cleared and the server message is shown; the form
            // stays filled in so the user can try again.
            override fun onFailure(code: Int?, message: String?, response: ApiResponse?) {
                presenter?.showLoading(false)
                controller.activity?.let { activity ->
                    Extensions.showFailureMessage(activity, message)
                }
            }
        })
    }

    /**
     * Builds the same package and access fields as the root branch of createItem, but under
     * folder_name, with no content fields and no folder_uuid.
     */
    private fun createFolder() {
        val progressTracker = ProgressTracker(controller.requireContext())
        val data = HashMap<String, RequestBody>()
        data["folder_name"] = ApiClient.toRequestBody(presenter?.titleEditText?.text.toString())
        data["package"] = ApiClient.toRequestBody("[\"" + (viewModel?.selectedPackage?.uuid ?: "") + "\"]")
        if (viewModel?.accessInFuture == true) {
            data["interval"] = ApiClient.toRequestBody("[\"" + (viewModel?.accessInterval ?: "") + "\"]")
            data["number"] = ApiClient.toRequestBody("[\"" + presenter?.futureTermEditText?.text + "\"]")
        } else {
            data["give_access"] = ApiClient.toRequestBody("[\"immediately\"]")
        }
        progressTracker.show()
        presenter?.showLoading(true)
        // Follows the same success and failure handling as createItem, so both flows leave the
        // screen the same way.
        ApiClient.createVaultFolder(data, object : ApiHelper.ApiRequestCallback {
            override fun onResponse(response: ApiResponse?) {
                presenter?.showLoading(false)
                controller.activity?.let { activity ->
                    Extensions.showAlert(activity, "", "Created successfully", "Ok", { dialog, i ->
                        dialog.dismiss()
                        controller.context?.let { Extensions.getActivity(it) }
                            ?.let { Extensions.topNavController(it) }
                            ?.popBackStack()
                    })
                }
            }

            override fun onFailure(code: Int?, message: String?, response: ApiResponse?) {
                presenter?.showLoading(false)
                controller.activity?.let { activity ->
                    Extensions.showFailureMessage(activity, message)
                }
            }
        })
    }
}
