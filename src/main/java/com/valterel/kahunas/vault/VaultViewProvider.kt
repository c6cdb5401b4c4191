/*
 * Drives the vault listing screen: it connects the fragment's back and add buttons, search field,
 * pull-to-refresh and scroll view, all reached through a presenter, to a view model, and fetches
 * pages of vault items from ApiClient. Fetched items go into viewModel.array, and its observer
 * passes them to the presenter's updateList, so reloads and delete or move results all reach the
 * screen by that one route. Paging state lives in the view model as currentPage and
 * loadMoreEnabled, and loadData reads the page when it is called, so callers set currentPage
 * first. Delete and move call the server and then reload from page 0. The root listing is also
 * kept in the shared VaultViewViewModel.mainVaultItems, which supplies the folders offered when
 * moving an item.
 */
package com.valterel.kahunas.vault

import android.app.AlertDialog
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.util.Log
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.ImageButton
import androidx.core.os.bundleOf
import androidx.core.widget.NestedScrollView
import com.valterel.kahunas.R
import com.valterel.kahunas.supportingFiles.Extensions.closeSoftKeyboard
import com.valterel.kahunas.supportingFiles.Extensions.getActivity
import com.valterel.kahunas.supportingFiles.Extensions.navigateTo
import com.valterel.kahunas.supportingFiles.Extensions.showAlert
import com.valterel.kahunas.supportingFiles.Extensions.showFailureMessage
import com.valterel.kahunas.supportingFiles.Extensions.topNavController
import com.valterel.kahunas.supportingFiles.model.KIOVaultItem
import com.valterel.kahunas.supportingFiles.model.KIOVaultType
import com.valterel.kahunas.supportingFiles.network.ApiClient
import com.valterel.kahunas.supportingFiles.network.ApiHelper
import com.valterel.kahunas.supportingFiles.network.ApiResponse
import com.google.gson.Gson

/**
 * Must be built once the fragment's view exists, because init calls controller.view!! and observes
 * with viewLifecycleOwner, and both throw before the view is created.
 */
class VaultViewProvider(var controller: VaultViewFragment, var viewModel: VaultViewViewModel) {
    private var presenter: VaultViewPresenter? = null

    init {
        // The presenter must exist first, because the three setup calls after it reach every view
        // through it.
        presenter = VaultViewPresenter(controller)
        initTargets()
        setupRecycler()
        setupSearch()
        // A new view (such as on return from adding an item) lists from the first page again.
        viewModel.currentPage = 0
        loadData()
    }

    private fun initTargets() {
        controller.view!!.findViewById<ImageButton>(R.id.back_button).setOnClickListener {
            controller.activity?.onBackPressed()
        }

        presenter?.addFileButton?.setOnClickListener {
            val bundle = Bundle()
            // The open folder is sent as JSON under "currentFolder" so the create screen can file
            // the new item there. At the root the key is left out.
            if (viewModel.currentFolder != null) bundle.putString(
                "currentFolder", Gson().toJson(
                    viewModel.currentFolder
                )
            )
            controller.context?.let { ctx ->
                ctx.getActivity()?.topNavController()?.navigateTo(R.id.createVaultFragment, bundle)
            }
        }

        // Only isFolder is sent here, not the open folder.
        presenter?.addFolderButton?.setOnClickListener {
            controller.context?.let { ctx ->
                ctx.getActivity()?.topNavController()?.navigateTo(R.id.createVaultFragment, bundleOf("isFolder" to true))
            }
        }

        // A null list is shown as an empty one.
        viewModel.array.observe(controller.viewLifecycleOwner) { items ->
            presenter?.updateList(items ?: ArrayList())
        }

        presenter?.adapter?.moveItemCallback = { item ->
            moveItemPressed(item)
        }

        // Nothing is deleted until the user picks Delete. For a folder the warning also says that
        // its contents go with it.
        presenter?.adapter?.deleteItemCallback = { item ->
            var message = "Delete \"${item.vault_name ?: "this item"}\"?"
            var details = "Once deleted, you will not be able to recover this vault."
            if (item.type == KIOVaultType.Folder.value) {
                message = "Delete \"${item.vault_name ?: "this"}\" folder?"
                details = "All items in it will be deleted.\nOnce deleted, you will not be able to recover."
            }
            controller.activity?.showAlert(
                message, details, "Delete", { _, _ ->
                    deleteVaultItem(item)
                }, "Cancel", { dialog, _ -> dialog.dismiss() })
        }
    }

    fun setupSearch() {
        presenter?.searchTextField?.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            // Each keystroke redraws the items already loaded. Nothing is fetched again.
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                presenter?.updateList(viewModel.array.value)
            }

            override fun afterTextChanged(s: Editable?) {
                presenter?.clearButton?.visibility = if (s.isNullOrEmpty()) View.GONE else View.VISIBLE
            }
        })

        // Returning false leaves the event unconsumed, so the field's default handling of the
        // action still runs.
        presenter?.searchTextField?.setOnEditorActionListener { v, actionId, event ->
            if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                presenter?.updateList(viewModel.array.value)
                controller.activity?.closeSoftKeyboard(presenter?.searchTextField)
            }
            false
        }

        // Clearing the text redraws the list without a filter and hides the keyboard.
        presenter?.clearButton?.setOnClickListener {
            presenter?.searchTextField?.setText("")
            controller.activity?.closeSoftKeyboard(presenter?.searchTextField)
            presenter?.updateList(viewModel.array.value)
        }
    }

    fun setupRecycler() {
        // Pull-to-refresh re-enables paging and fetches page 0, which replaces the list.
        presenter?.swipeRefreshLayout?.setOnRefreshListener {
            viewModel.loadMoreEnabled = true
            viewModel.currentPage = 0
            loadData()

        }
        // Fires when the scroll offset equals content height minus viewport height. For example,
        // with content 3000 and viewport 1200 it fires at scrollY 1800.
        presenter?.scrollView?.setOnScrollChangeListener { v, _, scrollY, _, _ ->
            if (scrollY == ((v as NestedScrollView).getChildAt(0).measuredHeight - v.measuredHeight)) {
                loadMore()
            }
        }
    }

    fun loadMore() {
        // Paging stays off once the total is reached or a load ends paging. The page is advanced
        // before fetching, and a failed fetch moves it back.
        if (viewModel.loadMoreEnabled) {
            presenter?.swipeRefreshLayout?.isRefreshing = true
            viewModel.currentPage += 1
            loadData()
        }
    }

    fun refreshData() {
        // currentPage is not reset here, so the page fetched is whatever the counter holds.
        presenter?.clearViews()
        loadData()
    }

    fun loadData() {
        val page: Int = viewModel.currentPage
        // The root listing is asked for with an empty folder id.
        val folderId = viewModel.currentFolder?.vault_uuid ?: ""

        ApiClient.viewVault(page, folderId, object : ApiHelper.ApiRequestCallback {
            override fun onResponse(response: ApiResponse?) {
                presenter?.swipeRefreshLayout?.isRefreshing = false
                Log.d("API", response.toString())

                try {
                    // The items come from data.vaults. If that array or the data object is
                    // missing, parsing throws and the catch below ends paging.
                    val vaults = Gson().fromJson(
                        response?.data?.asJsonObject?.getAsJsonArray("vaults"),
                        Array<KIOVaultItem>::class.java
                    ).asList()
                    val newItems = ArrayList(vaults)

                    // Pages after the first are appended to what is already shown, so the list
                    // grows across pages; page 0 replaces it, which is what a pull-to-refresh or a
                    // reload after delete or move relies on. The page is the one asked for, not
                    // the counter, which a later load more may have moved on.
                    if (page > 0) {
                        newItems.addAll(0, viewModel.array.value ?: ArrayList())
                    }

                    viewModel.array.value = newItems

                    // Only a root listing updates mainVaultItems, so folder listings never change
                    // the folders offered when moving.
                    if (viewModel.currentFolder == null) {
                        VaultViewViewModel.mainVaultItems = newItems
                    }

                    // Paging continues while the server total exceeds the items held. For example,
                    // total 45 with 40 shown keeps it on, 45 shown turns it off, and a missing
                    // total counts as 0.
                    val totalCount = response?.data?.asJsonObject?.get("total")?.asInt ?: 0
                    viewModel.loadMoreEnabled = totalCount > (viewModel.array.value?.size ?: 0)

                } catch (e: Exception) {
                    e.printStackTrace()
                    // A response that cannot be parsed stops further paging and keeps the current
                    // items.
                    viewModel.loadMoreEnabled = false
                }
            }

            override fun onFailure(code: Int?, message: String?, response: ApiResponse?) {
                presenter?.swipeRefreshLayout?.isRefreshing = false
                // The failure message text decides the outcome: "not available" empties the list,
                // any other message containing "found" only stops paging and keeps the items
                // already shown, and everything else is reported to the user, the page counter
                // going back so that the next load more asks for the failed page again.
                if (message?.contains("not available", ignoreCase = true) == true) {
                    viewModel.array.value = ArrayList()
                    viewModel.loadMoreEnabled = false
                } else if (message?.contains("found", ignoreCase = true) == true) {
                    viewModel.loadMoreEnabled = false
                } else {
                    if (page > 0) viewModel.currentPage = page - 1
                    controller.activity?.showFailureMessage(message)
                }
            }
        })
    }

    private fun deleteVaultItem(item: KIOVaultItem) {
        // An item without a vault_uuid is ignored, and no request is made.
        item.vault_uuid?.let { vaultId ->
            val callback = object : ApiHelper.ApiRequestCallback {
                override fun onResponse(response: ApiResponse?) {
                    // Reloading from page 0 replaces the whole list, so the deleted item
                    // disappears.
                    viewModel.currentPage = 0
                    loadData()
                }

                override fun onFailure(code: Int?, message: String?, response: ApiResponse?) {
                    controller.activity?.showFailureMessage(message)
                }
            }

            // Folders and single items use different delete calls.
            if (item.type == KIOVaultType.Folder.value) {
                ApiClient.deleteVaultFolder(vaultId, callback)
            } else {
                ApiClient.deleteVaultItem(vaultId, callback)
            }
        }
    }

    private fun moveItemPressed(item: KIOVaultItem) {
        // The folder choices are only the folders among the root items loaded so far.
        val folders =
            VaultViewViewModel.mainVaultItems.filter { it.type == KIOVaultType.Folder.value }

        // For example, inside a folder with root folders A and B the options are "The Vault", A,
        // B, and picking index 2 moves the item to B. A null name shows as an empty row.
        val options: Array<CharSequence> = when {
            viewModel.currentFolder == null -> folders.map { it.vault_name }.toTypedArray()
                .map { it ?: "" }.toTypedArray()

            else -> (arrayOf<String?>("The Vault") + folders.map { it.vault_name }.toTypedArray()).map { it ?: "" }
                .toTypedArray()
        }

        val builder = AlertDialog.Builder(controller.context)
        builder.setTitle("Move to Folder")
            .setItems(options) { dialog, which ->
                // Inside a folder the first option is the main vault, shifting folder indices by one
                moveItemToFolder(
                    item,
                    when {
                        viewModel.currentFolder == null -> folders[which]
                        which == 0 -> null
                        else -> folders[which - 1]
                    }
                )
                dialog.dismiss()
            }
        builder.setNegativeButton("Cancel") { dialog, _ ->
            dialog.dismiss()
        }
        builder.create().show()
    }

    /**
     * A null folder means moving back to the main vault. Missing uuids are sent as empty strings.
     */
    private fun moveItemToFolder(item: KIOVaultItem, folder: KIOVaultItem?) {
        val callback = object : ApiHelper.ApiRequestCallback {
            override fun onResponse(response: ApiResponse?) {
                // After the move, the list reloads from page 0 so the item leaves this listing.
                viewModel.currentPage = 0
                loadData()
            }

            override fun onFailure(code: Int?, message: String?, response: ApiResponse?) {
                controller.activity?.showFailureMessage(message)
            }
        }

        if (folder != null) {
            ApiClient.assignVaultFolder(
                folder.vault_uuid ?: "",
                item.vault_uuid ?: "",
                callback
            )
        } else {
            ApiClient.assignMainVaultFolder(
                item.vault_uuid ?: "",
                callback
            )
        }
    }

}
