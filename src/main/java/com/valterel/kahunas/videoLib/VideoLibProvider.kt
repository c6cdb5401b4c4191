/*
 * Runs the video library screen by wiring the fragment's views, through a presenter, to the view
 * model and the paged video API. Back navigation, search, clearing, pull-to-refresh and scrolling
 * to the bottom all end in loadData. loadData requests one page with the current search text,
 * stores the returned pagination, and publishes the parsed exercises to the view model's array. An
 * observer on that array hands each list to the presenter. The view model's page number and
 * loadMoreEnabled flag are shared state that decide which page is fetched next and whether
 * scrolling may fetch more.
 */
package com.valterel.kahunas.videoLib

import android.text.Editable
import android.text.TextWatcher
import android.util.Log
import android.view.inputmethod.EditorInfo
import android.widget.ImageButton
import androidx.core.view.isVisible
import androidx.core.widget.NestedScrollView
import com.valterel.kahunas.R
import com.valterel.kahunas.supportingFiles.Extensions.closeSoftKeyboard
import com.valterel.kahunas.supportingFiles.Extensions.showFailureMessage
import com.valterel.kahunas.supportingFiles.model.KIOExercise
import com.valterel.kahunas.supportingFiles.network.ApiClient
import com.valterel.kahunas.supportingFiles.network.ApiHelper
import com.valterel.kahunas.supportingFiles.network.ApiResponse
import com.google.gson.Gson

class VideoLibProvider(
    var controller: VideoLibFragment,
    var viewModel: VideoLibViewModel,
) {

    private var presenter: VideoLibPresenter? = null

    init {
        // Built before the setup calls because each one reaches its views through the presenter.
        presenter = VideoLibPresenter(controller)
        initTargets()
        setupRecycler()
        setupSearch()
        loadData()
    }

    private fun initTargets() {
        // requireView throws unless the fragment's view exists, so this provider must be
        // constructed after the view is created.
        controller.requireView().findViewById<ImageButton>(R.id.back_button)
            .setOnClickListener {
                controller.activity?.onBackPressed()
            }

        viewModel.array.observe(controller.viewLifecycleOwner) {
            // A null list is shown as empty rather than skipped.
            presenter?.updateList(it ?: arrayListOf())
        }
    }

    public fun setupSearch() {
        presenter?.searchTextField?.addTextChangedListener(object : TextWatcher {
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                // Paging is allowed only while the search box is empty. Resetting to page 1 makes
                // the next response replace the list instead of appending to it.
                viewModel.loadMoreEnabled = (presenter?.searchTextField?.text == null ||
                        presenter?.searchTextField?.text?.isEmpty() == true)
                viewModel.pagination?.page = 1
                loadData()
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

            override fun afterTextChanged(s: Editable?) {
                presenter?.clearButton?.isVisible =
                    !(s == null || s.isEmpty() == true)
            }
        })

        presenter?.searchTextField?.setOnEditorActionListener { view, actionId, event ->
            if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                viewModel.loadMoreEnabled = (presenter?.searchTextField?.text == null ||
                        presenter?.searchTextField?.text?.isEmpty() == true)
                viewModel.pagination?.page = 1
                loadData()
                controller.activity?.closeSoftKeyboard(presenter?.searchTextField)

            }
            false
        }

        presenter?.clearButton?.setOnClickListener {
            presenter?.searchTextField?.setText("")

            controller.activity?.closeSoftKeyboard(presenter?.searchTextField)
            viewModel.loadMoreEnabled = true
            viewModel.pagination?.page = 1
            loadData()
        }
    }

    public fun setupRecycler() {
        presenter?.swipeRefreshLayout
            ?.setOnRefreshListener {
                viewModel.loadMoreEnabled = true
                viewModel.pagination?.page = 1
                loadData()
            }

        // Once scrolled to the bottom, this fetches the next page. For example, with a child 2400
        // px tall in an 800 px view, the check passes at scrollY 1600.
        presenter?.scrollView?.setOnScrollChangeListener(
            NestedScrollView.OnScrollChangeListener { view, scrollX, scrollY, oldScrollX, oldScrollY ->
                // Load the next page once scrolled to the bottom
                if (scrollY == (view.getChildAt(0).measuredHeight - view.measuredHeight) &&
                    viewModel.loadMoreEnabled
                ) {
                    presenter?.swipeRefreshLayout?.isRefreshing = true
                    // With no pagination yet, this becomes page 1.
                    viewModel.pagination?.page = (viewModel.pagination?.page ?: 0) + 1
                    loadData()
                }
            })
    }

    public fun refreshData() {
        // The page number is kept, so the reload fetches whichever page is current.
        presenter?.clearViews()
        loadData()
    }

    fun loadData() {
        val search = presenter?.searchTextField?.text.toString()
        ApiClient.videoLib(
            page = viewModel.pagination?.page ?: 1,
            search,
            object : ApiHelper.ApiRequestCallback {
                override fun onResponse(response: ApiResponse?) {
                    presenter?.swipeRefreshLayout?.isRefreshing = false

                    Log.d("API", response.toString())
                    viewModel.pagination = response?.pagination
                    // A missing or zero nextpage stops further scroll loading.
                    viewModel.loadMoreEnabled = (viewModel.pagination?.nextpage ?: 0) > 0

                    try {
                        val exercises = Gson().fromJson(
                            response?.data?.asJsonArray,
                            Array<KIOExercise>::class.java
                        )
                        val updatedExercises = ArrayList(exercises.toList())

                        // This uses the page reported by the response. Page 2 or above puts the
                        // earlier items in front of the new ones, while page 1 replaces the list.
                        if ((viewModel.pagination?.page ?: 1) > 1) {
                            updatedExercises.addAll(
                                0,
                                viewModel.array.value ?: emptyList()
                            )
                        }

                        viewModel.array.value = updatedExercises
                    } catch (ex: Exception) {
                        ex.printStackTrace()
                    }
                }

                override fun onFailure(code: Int?, message: String?, response: ApiResponse?) {
                    presenter?.swipeRefreshLayout?.isRefreshing = false
                    // A message containing "found" in any letter case only stops paging and shows
                    // no error.
                    if ((message ?: "").contains("found", true)) {
                        viewModel.loadMoreEnabled = false
                    } else {
                        controller.activity?.showFailureMessage(message)
                    }
                }
            })
    }
}
