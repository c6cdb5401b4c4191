/*
 * Drives an exercise list screen: it watches the view model's exercise array and passes it to the
 * presenter's list, wires search, clear, pull-to-refresh and scroll-to-bottom events, and fetches
 * pages through ApiClient.videoLib. Every trigger first resets or advances
 * viewModel.pagination.page and sets loadMoreEnabled, then calls loadData. loadData reads that
 * page and the current search text. A reply overwrites pagination, appends to the existing list
 * for pages after the first, and is dropped if the search text changed in the meantime. The
 * presenter must exist before anything else runs, because every setup step reaches the views
 * through it.
 */
package com.valterel.kahunas.workout.logbook.exercises

import android.text.Editable
import android.text.TextWatcher
import android.util.Log
import android.view.View
import android.view.inputmethod.EditorInfo
import androidx.core.os.bundleOf
import androidx.core.widget.NestedScrollView
import com.valterel.kahunas.R
import com.valterel.kahunas.supportingFiles.Extensions
import com.valterel.kahunas.supportingFiles.model.KIOExercise
import com.valterel.kahunas.supportingFiles.network.ApiClient
import com.valterel.kahunas.supportingFiles.network.ApiHelper
import com.valterel.kahunas.supportingFiles.network.ApiResponse
import com.google.gson.Gson

class ExercisesHistoryProvider(var controller: ExercisesHistoryFragment, var viewModel: ExercisesHistoryViewModel?) {

    private var presenter: ExercisesHistoryPresenter? = null

    init {
        // The presenter is built first because initTargets, setupRecycler and setupSearch all read
        // views from it; the last call, loadData, issues the first request.
        presenter = ExercisesHistoryPresenter(controller)
        initTargets()
        setupRecycler()
        setupSearch()
        loadData()
    }


    private fun initTargets() {
        // The observer is tied to the fragment's view lifecycle, and a null array value is shown
        // as an empty list.
        viewModel?.also { viewModel ->
            viewModel.array?.observe(controller.viewLifecycleOwner) {
                presenter?.apply {
                    updateList(it ?: arrayListOf())
                }

            }
        }

        // click events
        presenter?.adapter?.clickListener = { exercise ->
            controller.context?.also { context ->
                if (Extensions.getActivity(context) != null) {
                    // Navigation happens only when both an activity and its top nav controller
                    // resolve; the current user and the tapped exercise travel as JSON strings in
                    // the bundle.
                    if (Extensions.topNavController(Extensions.getActivity(context)!!) != null) {
                        Extensions.navigateTo(Extensions.topNavController(Extensions.getActivity(context)!!)!!, R.id.exerciseDetailsFragment, bundleOf(
                            "user" to Gson().toJson(viewModel?.currentUser?.value),
                            "exercise" to Gson().toJson(exercise)
                        ))
                    }
                }
            }
        }
    }

    fun setupSearch() {
        presenter?.searchTextField?.addTextChangedListener(object : TextWatcher {

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                // Scroll paging is switched off whenever any search text is present, and each
                // keystroke restarts at page 1 and sends a request.
                viewModel?.loadMoreEnabled = presenter?.searchTextField?.text.isNullOrEmpty()
                viewModel?.pagination?.apply { page = 1 }
                loadData()
            }

            override fun afterTextChanged(editable: Editable?) {
                presenter?.clearButton?.visibility = if (!editable.isNullOrEmpty()) View.VISIBLE else View.GONE
            }
        })

        presenter?.searchTextField?.setOnEditorActionListener { _, actionId, _ ->
            if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                viewModel?.loadMoreEnabled = presenter?.searchTextField?.text.isNullOrEmpty()
                viewModel?.pagination?.apply { page = 1 }
                loadData()
                controller.activity?.let { Extensions.closeSoftKeyboard(it, presenter?.searchTextField) }
            }
            // Returning false leaves the editor action unconsumed, so default handling still runs.
            false
        }

        presenter?.clearButton?.setOnClickListener {
            presenter?.searchTextField?.setText("")
            controller.activity?.let { Extensions.closeSoftKeyboard(it, presenter?.searchTextField) }
            // This restores scroll paging, since the search field is now empty.
            viewModel?.loadMoreEnabled = true
            viewModel?.pagination?.apply { page = 1 }
            loadData()
        }
    }

    fun setupRecycler() {
        presenter?.swipeRefreshLayout?.setOnRefreshListener {
            viewModel?.loadMoreEnabled = true
            viewModel?.pagination?.apply { page = 1 }
            loadData()
        }

        presenter?.scrollView?.setOnScrollChangeListener(NestedScrollView.OnScrollChangeListener { view, _, scrollY, _, _ ->
            if (scrollY == view.getChildAt(0).measuredHeight - view.measuredHeight) {
                viewModel?.also { viewModel ->
                    if (viewModel.loadMoreEnabled) {
                        presenter?.swipeRefreshLayout?.isRefreshing = true
                        // A missing page counts as 0, so the next request asks for page 1; when
                        // pagination itself is null, nothing changes.
                        viewModel.pagination?.apply { page = (viewModel.pagination?.page ?: 0) + 1 }
                        loadData()
                    }
                }
            }
        })
    }


    fun refreshData() {
        presenter?.clearViews()
        loadData()
    }


    fun loadData() {
        val filter = presenter?.searchTextField?.text.toString()
        ApiClient.videoLib(viewModel?.pagination?.page ?: 1, filter, object : ApiHelper.ApiRequestCallback {
            override fun onResponse(response: ApiResponse?) {
                // A reply for a filter the user has since changed is dropped.
                if (filter != presenter?.searchTextField?.text.toString()) return
                presenter?.swipeRefreshLayout?.isRefreshing = false
                Log.d("API", "$response")
                viewModel?.pagination = response?.pagination
                // Further pages are allowed only while the server reports a positive next page; a
                // missing nextpage stops paging.
                viewModel?.loadMoreEnabled = (viewModel?.pagination?.nextpage ?: 0) > 0
                try {
                    // If parsing fails, the catch logs the error and leaves the list as it was,
                    // with the spinner already stopped.
                    var list = ArrayList(Gson().fromJson(response?.data?.asJsonArray, Array<KIOExercise>::class.java).asList())
                    // load more case
                    if ((viewModel?.pagination?.page ?: 1) > 1) {
                        // For pages after the first, earlier items are placed ahead of the new
                        // ones; page 1 replaces the list outright.
                        list.addAll(0, viewModel?.array?.value ?: listOf())
                    }
                    viewModel?.array?.value = list
                } catch (e: Exception) {
                    e.printStackTrace()
                }

            }

            override fun onFailure(code: Int?, message: String?, response: ApiResponse?) {
                presenter?.swipeRefreshLayout?.isRefreshing = false
                // A message containing "found", in any case, is taken as the end of the data and
                // silently stops paging; any other failure is shown to the user.
                if ((message ?: "").contains("found", ignoreCase = true)) {
                    viewModel?.loadMoreEnabled = false
                } else {
                    controller.activity?.let { Extensions.showFailureMessage(it, message) }
                }
            }
        })
    }


}
