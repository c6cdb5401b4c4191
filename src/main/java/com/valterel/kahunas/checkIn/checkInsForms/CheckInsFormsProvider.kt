/*
 * Drives the check-in forms screen: it wires the back button, pushes the view model's list into
 * the presenter, and fetches pages from ApiClient on first load, on swipe-to-refresh and on
 * reaching the bottom of the scroll view. The presenter is built first, because later steps read
 * its views through it, and it needs the fragment's view to exist already. Paging state lives in
 * the view model: loadData reads pagination.nextpage, each response overwrites pagination, and the
 * parsed list replaces or extends viewModel.array. The observer then hands that list to the
 * presenter.
 */
package com.valterel.kahunas.checkIn.checkInsForms

import android.util.Log
import android.widget.ImageButton
import androidx.core.widget.NestedScrollView
import com.valterel.kahunas.R
import com.valterel.kahunas.supportingFiles.Extensions
import com.valterel.kahunas.supportingFiles.model.KIOCheckInForm
import com.valterel.kahunas.supportingFiles.model.KIOPlan
import com.valterel.kahunas.supportingFiles.network.ApiClient
import com.valterel.kahunas.supportingFiles.network.ApiHelper
import com.valterel.kahunas.supportingFiles.network.ApiResponse
import com.valterel.kahunas.uiUtils.PlansAdapter
import com.google.gson.Gson

class CheckInsFormsProvider(
    var controller: CheckInsFormsFragment,
    var viewModel: CheckInsFormsViewModel
) {
    private var presenter: CheckInsFormsPresenter? = null

    init {
        // Must run before initTargets, because setupRecycler reads the presenter's scroll view and
        // refresh layout.
        presenter = CheckInsFormsPresenter(controller)

        initTargets()

        refreshData()
    }

    private fun initTargets() {
        controller.requireView().findViewById<ImageButton>(R.id.back_button).setOnClickListener {
            controller.activity?.onBackPressed()
        }

        viewModel.array.observe(controller.viewLifecycleOwner) {
            presenter?.updateList(it as ArrayList<KIOPlan>)
        }

        setupRecycler()
    }

    fun setupRecycler() {
        val adapter = presenter?.itemsRecycler?.adapter as? PlansAdapter

        adapter?.setOnItemClick { _, _ -> }

        presenter?.swipeRefreshLayout?.setOnRefreshListener {
            // Re-enables paging and clears pagination, so loadData falls back to page 1 and the
            // list is replaced rather than extended.
            viewModel.loadMoreEnabled = true
            viewModel.pagination = null

            loadData()
        }

        presenter?.scrollView?.setOnScrollChangeListener(
            // Loads the next page once the bottom of the list is reached
            object : NestedScrollView.OnScrollChangeListener {
                override fun onScrollChange(v: NestedScrollView, scrollX: Int, scrollY: Int, oldScrollX: Int, oldScrollY: Int) {
                    // True only at the exact bottom: with 2000px of content and an 800px viewport,
                    // this fires when scrollY is 1200.
                    if (scrollY == v.getChildAt(0).measuredHeight - v.measuredHeight) {
                        if (viewModel.loadMoreEnabled == true) {
                            presenter?.swipeRefreshLayout?.isRefreshing = true

                            loadData()
                        }
                    }
                }
            }
        )
    }

    fun refreshData() {
        loadData()
    }

    fun loadData() {
        // Null pagination (first load or after a refresh) requests page 1.
        val page = viewModel.pagination?.nextpage ?: 1

        ApiClient.allCheckInForms(page, object : ApiHelper.ApiRequestCallback {
            override fun onResponse(response: ApiResponse?) {
                // Stored before parsing, so the next loadData asks for this response's nextpage
                // even if parsing below fails.
                viewModel.pagination = response?.pagination

                presenter?.swipeRefreshLayout?.isRefreshing = false

                Log.d("API", response.toString())

                try {
                    val array: Array<KIOCheckInForm> = Gson().fromJson(response?.data?.asJsonArray, Array<KIOCheckInForm>::class.java)

                    var array_ = ArrayList(array.asList())

                    val pagination_ = viewModel.pagination
                    val page = pagination_?.page ?: 1

                    // For later pages, the items already held go in front, so the new page is
                    // appended; a page of 1, or a missing pagination, replaces the list.
                    if (page > 1) {
                        array_.addAll(0, viewModel.array.value ?: emptyList())
                    }

                    viewModel.array.value = array_
                }
                catch (ex: Exception) {
                    // A parse failure leaves viewModel.array unchanged.
                    ex.printStackTrace()
                }
            }

            override fun onFailure(code: Int?, message: String?, response: ApiResponse?) {
                presenter?.swipeRefreshLayout?.isRefreshing = false

                // A message containing "found" in any case stops further paging; any other failure
                // is shown to the user.
                if (message?.contains("found", ignoreCase = true) == true) {
                    viewModel.loadMoreEnabled = false
                }
                else {
                    controller.activity?.let { Extensions.showFailureMessage(it, message) }
                }
            }
        })
    }
}
