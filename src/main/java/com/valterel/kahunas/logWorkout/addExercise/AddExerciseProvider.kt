/*
 * Runs the add-exercise screen. It builds a presenter for the fragment's views, hooks up back,
 * search, clear, pull-to-refresh and scroll listeners, and fetches pages of exercises from the
 * video library API. Each trigger resets or advances viewModel.pagination.page and then calls
 * loadData. Results reach the list only through the view model's array LiveData, which is observed
 * and handed to the presenter. Choosing an exercise stores an ExerciseChangeResult as JSON in the
 * previous back stack entry's saved state and navigates up.
 */
package com.valterel.kahunas.logWorkout.addExercise

import android.text.Editable
import android.text.TextWatcher
import android.util.Log
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.ImageButton
import androidx.core.widget.NestedScrollView
import androidx.navigation.fragment.findNavController
import com.valterel.kahunas.R
import com.valterel.kahunas.logWorkout.LogWorkoutProvider
import com.valterel.kahunas.supportingFiles.Extensions
import com.valterel.kahunas.supportingFiles.model.KIOExercise
import com.valterel.kahunas.supportingFiles.network.ApiClient
import com.valterel.kahunas.supportingFiles.network.ApiHelper
import com.valterel.kahunas.supportingFiles.network.ApiResponse
import com.valterel.kahunas.videoLib.VideoLibViewModel
import com.google.gson.Gson

class AddExerciseProvider(
    var controller: AddExerciseFragment,
    var viewModel: VideoLibViewModel
) {
    private var presenter: AddExercisePresenter?

    init {
        // The presenter must exist before the setup calls, since they all reach views through it.
        // initTargets calls requireView and viewLifecycleOwner, so the provider must be built only
        // after the fragment's view exists.
        presenter = AddExercisePresenter(controller)
        initTargets()
        setupRecycler()
        setupSearch()
        loadData()
    }

    private fun initTargets() {
        controller.requireView()
            .findViewById<ImageButton>(R.id.back_button).setOnClickListener {
                controller.activity?.onBackPressed()
            }
        // A null value from the LiveData becomes an empty list, so the presenter is always given a
        // list.
        viewModel.array.observe(controller.viewLifecycleOwner) {
            presenter?.updateList(it ?: arrayListOf())
        }
        // The bound reference sends each exercise picked in the adapter straight to navigateBack.
        presenter?.adapter?.onExerciseSelect = this::navigateBack
    }

    private fun navigateBack(result: KIOExercise) {
        val navBackStackEntry =
            controller.findNavController().previousBackStackEntry
        val savedStateHandle = navBackStackEntry?.savedStateHandle
        // The key decides which result the previous screen reads: a swap result also carries
        // position, while an add result leaves it out. Missing int arguments fall back to -1, and
        // a null arguments bundle gives null fields instead.
        if (controller.arguments?.getString("action") == LogWorkoutProvider.RESULT_FROM_SWAP_EXERCISE) {
            val resultObj = ExerciseChangeResult(
                result,
                controller.arguments?.getInt("topPosition", -1),
                position = controller.arguments?.getInt("position", -1),
                destination = controller.arguments?.getInt("destination", -1)
            )
            savedStateHandle?.set(LogWorkoutProvider.RESULT_FROM_SWAP_EXERCISE, Gson().toJson(resultObj))
        } else {
            val resultObj = ExerciseChangeResult(
                result,
                controller.arguments?.getInt("topPosition", -1),
                destination = controller.arguments?.getInt("destination", -1)
            )
            savedStateHandle?.set(LogWorkoutProvider.RESULT_FROM_ADD_EXERCISE, Gson().toJson(resultObj))
        }
        // Navigating up comes after the result is stored, so the previous entry's saved state
        // already holds the JSON when that screen resumes.
        controller.findNavController().navigateUp()
    }

    fun setupSearch() {
        presenter?.searchTextField?.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {}

            override fun onTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {
                // Further paging is allowed only while the box is empty. Every text change
                // restarts at page 1 and fetches at once, so each keystroke sends one request.
                viewModel.loadMoreEnabled = presenter?.searchTextField?.text.isNullOrEmpty()
                viewModel.pagination?.page = 1
                loadData()
            }

            override fun afterTextChanged(p0: Editable?) {
                presenter?.clearButton?.visibility =
                    if (p0.isNullOrEmpty()) View.GONE else View.VISIBLE
            }
        })

        presenter?.searchTextField?.setOnEditorActionListener { _, actionId, _ ->
            when (actionId) {
                EditorInfo.IME_ACTION_SEARCH -> {
                    viewModel.loadMoreEnabled = presenter?.searchTextField?.text.isNullOrEmpty()
                    viewModel.pagination?.page = 1
                    loadData()
                    controller.activity?.let {
                        Extensions.closeSoftKeyboard(
                            it,
                            presenter?.searchTextField
                        )
                    }
                }
            }
            // Returning false leaves the action unconsumed, so the default editor handling still
            // runs.
            false
        }

        presenter?.clearButton?.setOnClickListener {
            // Clearing the text also fires onTextChanged above, which resets paging and loads
            // before the lines below run.
            presenter?.searchTextField?.setText("")
            controller.activity?.let { Extensions.closeSoftKeyboard(it, presenter?.searchTextField) }
            viewModel.loadMoreEnabled = true
            viewModel.pagination?.page = 1
            loadData()
        }
    }

    fun setupRecycler() {
        presenter?.swipeRefreshLayout?.setOnRefreshListener {
            viewModel.loadMoreEnabled = true
            viewModel.pagination?.page = 1
            loadData()
        }
        // Load the next page once the scroll view reaches its bottom.
        presenter?.scrollView?.setOnScrollChangeListener { v: NestedScrollView, _, scrollY, _, _ ->
            if (scrollY == v.getChildAt(0).measuredHeight - v.measuredHeight) {
                if (viewModel.loadMoreEnabled) {
                    presenter?.swipeRefreshLayout?.isRefreshing = true
                    // If pagination is null, this assignment is skipped and loadData falls back to
                    // page 1.
                    viewModel.pagination?.page = (viewModel.pagination?.page ?: 0) + 1
                    loadData()
                }
            }
        }
    }
    fun refreshData() {
        // The page number is not reset here, so the current page is fetched again after the views
        // are cleared.
        presenter?.clearViews()
        loadData()
    }
    fun loadData() {
        // The text is captured now so the reply can be matched against what the box holds when it
        // arrives.
        val search = presenter?.searchTextField?.text.toString()
        ApiClient.videoLib(
            viewModel.pagination?.page ?: 1,
            search,
            object : ApiHelper.ApiRequestCallback {
                override fun onResponse(response: ApiResponse?) {
                    // A reply for a search the user has since changed is dropped.
                    if (search != presenter?.searchTextField?.text.toString()) return
                    presenter?.swipeRefreshLayout?.isRefreshing = false
                    Log.d("API", response.toString())
                    viewModel.pagination = response?.pagination
                    // The server now decides paging. A missing or zero nextpage stops scroll
                    // loads, overriding the search-box rule set earlier.
                    viewModel.loadMoreEnabled = (viewModel.pagination?.nextpage ?: 0) > 0
                    try {
                        val arrayList = ArrayList((Gson().fromJson(
                            response?.data?.asJsonArray,
                            Array<KIOExercise>::class.java
                        ).asList()))
                        // The page comes from the response's pagination. On pages above 1, the
                        // held items go before the new ones; for example, 20 held plus 20 from
                        // page 2 gives 40 in order. Page 1 replaces the list.
                        val page = viewModel.pagination?.page ?: 1
                        if (page > 1) {
                            arrayList.addAll(0, viewModel.array.value ?: listOf())
                        }
                        viewModel.array.value = arrayList
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                }

                override fun onFailure(
                    code: Int?,
                    message: String?,
                    response: ApiResponse?
                ) {
                    // The spinner is stopped on failure as well as success, so it never stays
                    // running after a request ends.
                    presenter?.swipeRefreshLayout?.isRefreshing = false
                    // A "not found" message means there are no more pages to load.
                    if ((message ?: "").contains("found", true)) viewModel.loadMoreEnabled = false
                    else controller.activity?.let { Extensions.showFailureMessage(it, message) }
                }

            })
    }
}
