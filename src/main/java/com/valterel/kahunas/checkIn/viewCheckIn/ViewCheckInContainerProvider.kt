/*
 * Drives the check-in viewer screen: it wires buttons and LiveData observers on the fragment's
 * view, fetches check-ins or a client's Q&A and the client record through ApiClient, and runs
 * delete and complete actions for a page index. Data moves from API callbacks into the view
 * model's clientsCheckIns and currentUser, whose observers pass it on to the presenter. The Q&A
 * path is different: it hands a single check-in straight to the presenter. The presenter must
 * exist before initTargets, which reads its userView. The fragment's view must already be created,
 * because it is dereferenced with !!.
 */
package com.valterel.kahunas.checkIn.viewCheckIn

import android.widget.ImageButton
import androidx.core.os.bundleOf
import com.valterel.kahunas.R
import com.valterel.kahunas.supportingFiles.DataManager
import com.valterel.kahunas.supportingFiles.Extensions.getActivity
import com.valterel.kahunas.supportingFiles.Extensions.navigateTo
import com.valterel.kahunas.supportingFiles.Extensions.showAlert
import com.valterel.kahunas.supportingFiles.Extensions.showFailureMessage
import com.valterel.kahunas.supportingFiles.Extensions.topNavController
import com.valterel.kahunas.supportingFiles.model.KIOCheckIn
import com.valterel.kahunas.supportingFiles.model.KIOUser
import com.valterel.kahunas.supportingFiles.network.ApiClient
import com.valterel.kahunas.supportingFiles.network.ApiHelper
import com.valterel.kahunas.supportingFiles.network.ApiResponse
import com.google.gson.Gson

class ViewCheckInContainerProvider(
    var controller: ViewCheckInContainerFragment,
    var viewModel: ViewCheckInContainerViewModel
) {

    private var presenter: ViewCheckInContainerPresenter? = null

    init {
        this.presenter = ViewCheckInContainerPresenter(controller)

        initTargets()

        // Fetching only when the view model holds no list lets a recreated view reuse the list
        // already loaded.
        if (viewModel.clientsCheckIns.value.isNullOrEmpty()) {
            loadData()
        }
        // The client record is fetched only for a signed-in user who is not a client, and only
        // while the view model has no user yet.
        if (viewModel.currentUser.value == null) {
            if ((DataManager.shared.currentUser != null) && !DataManager.shared.currentUser!!
                    .isClient
            ) getUser()
        }
    }

    private fun initTargets() {
        controller.view!!.findViewById<ImageButton>(R.id.back_button)
            .setOnClickListener { controller.activity?.onBackPressed() }
        // Each new list rebuilds the pages, opening on the check-in the screen was launched with.
        viewModel.clientsCheckIns.observe(controller.viewLifecycleOwner, {
            // 0 when the current check-in is not in the list, or there is no list
            val idx = (it?.indexOfFirst { checkIn -> checkIn.uuid == viewModel.currentCheckIn.value?.uuid } ?: 0).coerceAtLeast(0)
            // For example, if the current uuid matches the third item, idx is 2; when nothing
            // matches, indexOfFirst gives -1, which is raised to 0.
            presenter?.setupPages(it, idx, viewModel.isQnA)
        })
        // Null values are skipped, so the header keeps the last user it was given.
        viewModel.currentUser.observe(controller.viewLifecycleOwner, {
            if (it != null) {
                presenter?.setUser(it)
            }
        })

        // The chosen user is passed as JSON under the key user, the same way as for the chat
        // button below.
        presenter?.userView?.setOnClickListener {
            it.context?.getActivity()?.topNavController()?.navigateTo(R.id.viewClientFragment,
                bundleOf("user" to Gson().toJson(viewModel.currentUser.value)))
        }
        controller.view!!.findViewById<ImageButton>(R.id.chat_button)
            .setOnClickListener { it.context?.getActivity()?.topNavController()?.navigateTo(
                R.id.chatFragment,
                bundleOf("user" to Gson().toJson(viewModel.currentUser.value))
            ) }
    }

    fun loadData() {
        // In Q&A mode only one page is shown, and the result goes straight to the presenter,
        // leaving clientsCheckIns untouched.
        if (viewModel.isQnA) {
            // The client's sent Q&A with its answers; with none sent, the check-in handed in.
            val handed = viewModel.currentCheckIn.value
            fun show(checkIn: KIOCheckIn?) = checkIn?.let { presenter?.setupPages(arrayListOf(it), 0, viewModel.isQnA) }
            // The check-in's owner takes precedence over the current user; with neither, no
            // request is made and only the handed check-in, if any, is shown.
            val user = handed?.user_uuid ?: viewModel.currentUser.value?.uuid
            if (user == null) {
                show(handed)
                return
            }
            ApiClient.clientQnA(user, object : ApiHelper.ApiRequestCallback {
                override fun onResponse(response: ApiResponse?) {
                    // A response whose data parses to null falls back to the handed check-in.
                    show(Gson().fromJson(response?.data, KIOCheckIn::class.java) ?: handed)
                }

                override fun onFailure(code: Int?, message: String?, response: ApiResponse?) {
                    show(handed)
                    // Error messages containing found, in any letter case, are not shown to the
                    // user.
                    if (!message.orEmpty().contains("found", ignoreCase = true)) controller.activity?.showFailureMessage(message)
                }
            })
            return
        }

        // This is the same owner lookup as above; with no id, no request is made and the list
        // stays as it was.
        val id = viewModel.currentCheckIn.value?.user_uuid
            ?: viewModel.currentUser.value?.uuid

        id?.let {
            // Only page 1 of the client's check-ins is requested.
            ApiClient.clientCheckIns(it, 1, object : ApiHelper.ApiRequestCallback {
                override fun onResponse(response: ApiResponse?) {
                    try {
                        val data = response?.data?.asJsonArray
                        val list =
                            Gson().fromJson(data, Array<KIOCheckIn>::class.java).asList()
                        // Draft check-ins are left out; the one opened leads when it is not on page 1
                        // or is a draft itself.
                        val newList = ArrayList(list.filter { (it.is_draft != 1) })
                        // For example, 5 fetched items with 1 draft give 4 pages; if the opened
                        // check-in is not among them, it is put first as a fifth page, and the
                        // observer then opens index 0.
                        viewModel.currentCheckIn.value?.takeIf { c -> newList.none { it.uuid == c.uuid } }?.let { newList.add(0, it) }
                        viewModel.clientsCheckIns.value = newList
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                }

                override fun onFailure(code: Int?, message: String?, response: ApiResponse?) {
                    if (!message.orEmpty().contains("found", ignoreCase = true)) {
                        controller.activity?.showFailureMessage(message)
                    }
                }
            })
        }
    }

    fun getUser() {

        // This uses the same id choice as loadData, so the fetched user is the owner of the
        // check-in being viewed.
        val id = viewModel.currentCheckIn.value?.user_uuid
            ?: viewModel.currentUser.value?.uuid

        id?.let {
            ApiClient.client(it, object : ApiHelper.ApiRequestCallback {
                override fun onResponse(response: ApiResponse?) {
                    val data = response?.data?.asJsonObject

                    val item = Gson().fromJson(data, KIOUser::class.java)
                    // When the response has no uuid, the same fallback ids used for the request
                    // are written into it, so later navigation JSON carries one.
                    item.uuid = item.uuid ?: viewModel.currentCheckIn.value?.user_uuid
                    ?: viewModel.currentUser.value?.uuid

                    // Setting the value fires the currentUser observer, which hands the user to
                    // the presenter.
                    viewModel.currentUser.value = item
                }

                override fun onFailure(code: Int?, message: String?, response: ApiResponse?) {

                }
            })
        }
    }

    fun deleteCheckInAt(index: Int) {
        // Elvis binds tighter than >, so this reads (size ?: 0) > index, and with no list loaded
        // every index fails.
        val inRange = viewModel.clientsCheckIns.value?.size ?: 0 > index
        if (inRange) {
            val checkIn = viewModel.clientsCheckIns.value?.get(index)
            // The id is preferred, and the uuid is used only when id is absent.
            val id = checkIn?.id ?: checkIn?.uuid
            id?.let {
                ApiClient.deleteCheckIn(it, object : ApiHelper.ApiRequestCallback {
                    override fun onResponse(response: ApiResponse?) {
                        // On success the screen is closed with a back press; the page is not
                        // removed from the local list.
                        controller.activity?.onBackPressed()
                    }

                    override fun onFailure(
                        code: Int?,
                        message: String?,
                        response: ApiResponse?,
                    ) {
                        controller.activity?.showFailureMessage(message)
                    }
                })
            }
        }
    }

    fun completeCheckInPressedAt(index: Int) {
        val inRange = viewModel.clientsCheckIns.value?.size ?: 0 > index
        if (inRange) {
            val checkIn = viewModel.clientsCheckIns.value?.get(index)
            if (checkIn != null) {
                // A check-in without a uuid gets no dialog, since completeCheckInAt needs the uuid
                // for its request.
                if (checkIn.uuid != null) {
                    controller.activity?.showAlert("",
                        "Complete this Check In?",
                        "Complete",
                        { dialog, _ ->
                            completeCheckInAt(index)
                            dialog.dismiss()
                        },
                        "Cancel",
                        { dialog, _ ->
                            dialog.dismiss()
                        }
                    )
                }
            }
        }
    }

    /**
     * Sends the completion request for the check-in at index by its uuid; the local list is not
     * changed, and only an alert is shown on success.
     */
    fun completeCheckInAt(index: Int) {
        val inRange = viewModel.clientsCheckIns.value?.size ?: 0 > index
        if (inRange) {
            val checkIn = viewModel.clientsCheckIns.value?.get(index)
            checkIn?.let {
                it.uuid?.let {
                    ApiClient.completeCheckIn(it, object : ApiHelper.ApiRequestCallback {
                        override fun onResponse(response: ApiResponse?) {
                            controller.activity?.showAlert("Completed",
                                "Client check in details status change successfully.",
                                "Ok",
                                { dialog, _ ->
                                    dialog.dismiss()
                                }
                            )
                        }

                        override fun onFailure(
                            code: Int?,
                            message: String?,
                            response: ApiResponse?,
                        ) {
                            // Failures show the server message, with no filter on not-found errors
                            // as in loadData.
                            controller.activity?.showFailureMessage(message)
                        }
                    })
                }
            }
        }
    }
}
