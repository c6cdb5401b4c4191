/*
 * Drives the client check-ins screen: on construction it wires the back button, subscribes the
 * presenter to the view model's list, sets up pull-to-refresh and scroll-to-bottom paging, then
 * fetches the first page. Each fetch asks the API for the page after the stored pagination, drops
 * drafts, fills in a missing user_uuid from the current user, and either replaces the list or
 * appends to it. Pagination and loadMoreEnabled live in the view model and are shared by the
 * refresh and scroll paths. Because init calls requireView(), the provider may only be built once
 * the fragment's view exists.
 */
package com.valterel.kahunas.checkIn.clientCheckIns

import android.util.Log
import android.widget.ImageButton
import androidx.core.widget.NestedScrollView
import com.valterel.kahunas.R
import com.valterel.kahunas.supportingFiles.Extensions
import com.valterel.kahunas.supportingFiles.model.KIOCheckIn
import com.valterel.kahunas.supportingFiles.network.ApiClient
import com.valterel.kahunas.supportingFiles.network.ApiHelper
import com.valterel.kahunas.supportingFiles.network.ApiResponse
import com.google.gson.Gson

class ClientCheckInsProvider(var controller: ClientCheckInsFragment, var viewModel: ClientCheckInsViewModel) {
    private var presenter: ClientCheckInsPresenter? = ClientCheckInsPresenter(controller)

    init {
        initTargets()
        refreshData()
    }

    private fun initTargets() {
        controller.requireView().findViewById<ImageButton>(R.id.back_button).setOnClickListener {
            controller.activity?.onBackPressed()
        }

        // Bound to the view's lifecycle, so updates stop when the view is destroyed; a null list
        // is passed on as an empty one.
        viewModel.array.observe(controller.viewLifecycleOwner) {
            presenter?.updateList(it ?: arrayListOf())
        }

        setupRecycler()
    }

    fun setupRecycler() {
        val swipeRefresh = presenter?.swipeRefreshLayout
        swipeRefresh?.setOnRefreshListener {
            this.refreshData()
        }

        val scrollView = presenter?.scrollView
        // Fires only at the exact bottom: with content 2400 high and a viewport of 1600, that is
        // scrollY 800. The spinner is switched on here because loadData turns it off only in its
        // callbacks.
        scrollView?.setOnScrollChangeListener(NestedScrollView.OnScrollChangeListener { v, _, scrollY, _, _ ->
            // load the next page once the user has scrolled to the bottom
            if (scrollY == v.getChildAt(0).measuredHeight - v.measuredHeight && viewModel.loadMoreEnabled) {
                presenter?.swipeRefreshLayout?.isRefreshing = true
                this.loadData()
            }
        })
    }

    /** Starts again from page 1, as the pull-to-refresh does. */
    fun refreshData() {
        viewModel.loadMoreEnabled = true
        // With no pagination, loadData falls back to page 1, so the next response replaces the
        // list instead of appending to it.
        viewModel.pagination = null
        loadData()
    }

    fun loadData() {
        viewModel.currentUser.value?.let {
            // With no current user or no uuid, nothing is requested.
            val id = it.uuid ?: return
            ApiClient.clientCheckIns(id,
                viewModel.pagination?.nextpage ?: 1,
                object : ApiHelper.ApiRequestCallback {
                    override fun onResponse(response: ApiResponse?) {
                        // Stored before parsing so the next loadData asks for this response's
                        // nextpage even if parsing fails.
                        viewModel.pagination = response?.pagination
                        presenter?.swipeRefreshLayout?.isRefreshing = false

                        Log.d("API", response.toString())

                        // A parse error is printed and the shown list is left unchanged.
                        try {
                            val list = ArrayList<KIOCheckIn>(
                                Gson().fromJson(
                                    response?.data?.asJsonArray,
                                    Array<KIOCheckIn>::class.java
                                )
                                    .filter { it.is_draft != 1 })

                            list.forEach {
                                if (it.user_uuid == null) {
                                    it.user_uuid = viewModel.currentUser.value?.uuid
                                }
                            }

                            // if this is not the 1st page then add to the list
                            val page = viewModel.pagination?.page ?: 1
                            // The page number comes from the pagination just stored; with 20 items
                            // shown and 10 arriving on page 2, the old 20 are put first, giving
                            // 30.
                            if (page > 1) {
                                list.addAll(0, viewModel.array.value ?: arrayListOf())
                            }

                            viewModel.array.value = list
                        } catch (e: Exception) {
                            e.printStackTrace()
                        }
                    }

                    override fun onFailure(code: Int?, message: String?, response: ApiResponse?) {
                        presenter?.swipeRefreshLayout?.isRefreshing = false

                        // A message containing "found", in any case, disables paging until
                        // refreshData turns it back on; any other message, including null, is
                        // shown as an error.
                        if ((message ?: "").contains("found", true)) {
                            viewModel.loadMoreEnabled = false
                        } else {
                            controller.activity?.let {
                                Extensions.showFailureMessage(it, message)
                            }
                        }
                    }
                })
        }
    }
}
