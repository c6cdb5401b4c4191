/*
 * Runs the home screen's client list by attaching listeners to the create button, filter menu,
 * search field, clear button, pull-to-refresh and scroll view, and by observing viewModel.users so
 * each new list goes to HomePresenter. Paging state lives in viewModel.page and
 * viewModel.loadMoreEnabled. refreshData resets that state, and loadData fetches one page through
 * ApiClient.clients, adding later pages onto the current list. The constructor calls initTargets
 * before refreshData, so the observer is registered before the first request is sent. The
 * fragment's view must already exist at construction, because initTargets reads it with !!.
 */
package com.valterel.kahunas.coach.home

import android.text.Editable
import android.text.TextWatcher
import android.util.Log
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.ImageButton
import android.widget.PopupMenu
import androidx.core.widget.NestedScrollView
import com.valterel.kahunas.R
import com.valterel.kahunas.supportingFiles.DataManager
import com.valterel.kahunas.supportingFiles.Extensions
import com.valterel.kahunas.supportingFiles.model.KIOUser
import com.valterel.kahunas.supportingFiles.network.ApiClient
import com.valterel.kahunas.supportingFiles.network.ApiHelper
import com.valterel.kahunas.supportingFiles.network.ApiResponse
import com.google.gson.Gson

class HomeProvider(var controller: HomeFragment, var viewModel: HomeViewModel) {

    private var presenter: HomePresenter? = HomePresenter(controller)

    init {
        initTargets()
        refreshData()
    }

    private fun initTargets() {
        presenter?.getCreateClientButton()?.setOnClickListener {
            // If the fragment has no context or no activity is found, the click returns without
            // navigating.
            val activity = controller.context?.let { context -> Extensions.getActivity(context) } ?: return@setOnClickListener
            Extensions.topNavController(activity)?.let {
                with(Extensions) { it.navigateTo(R.id.createClientFragment) }
            }
        }

        // The observer is tied to the view lifecycle, and a null value is shown as an empty list.
        viewModel.users.observe(controller.viewLifecycleOwner) {
            presenter?.updateList(it ?: arrayListOf<KIOUser>())
        }

        // This throws if the fragment's view has not been created yet.
        val filterUserButton = controller.view!!.findViewById<ImageButton>(R.id.filter_user_button)
        filterUserButton?.setOnClickListener {
            filterClicked(it)
        }
        setupRecycler()
        setupSearch()
    }

    private fun filterClicked(view: View) {
        // The mode is stored as the string "true" or "false", and a missing value counts as
        // "false". The menu offers only the option that switches away from the current mode.
        val activeClientsSelected = DataManager.shared.getSavedString("activeClientsSelected") ?: "false"
        val popup = PopupMenu(view.context, view)
        if (activeClientsSelected!="true") {
            popup.menu.add(0, 1, 1, "Active Clients")
        } else {
            popup.menu.add(0, 2, 2, "All Clients")
        }
        popup.setOnMenuItemClickListener { item ->
            when (item.itemId) {
                1 -> DataManager.shared.saveString("true", "activeClientsSelected")
                2 -> DataManager.shared.saveString("false", "activeClientsSelected")
            }
            // The list is redrawn from the cached users, so no new request is sent.
            presenter?.updateList(viewModel.users.value ?: arrayListOf<KIOUser>())
            true
        }
        popup.show()
    }

    fun setupSearch() {
        presenter?.getSearchTextField()?.addTextChangedListener(object: TextWatcher {
            override fun afterTextChanged(p0: Editable?) {
                // The clear button is visible only while the field holds text.
                presenter?.getClearButton()?.visibility = if (p0?.isNotEmpty() == true) View.VISIBLE else View.GONE
            }

            override fun beforeTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {
            }

            override fun onTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int,) {
                // Every keystroke redraws from the cached users instead of sending a request.
                presenter?.updateList(viewModel.users.value ?: arrayListOf<KIOUser>())
            }
        })

        presenter?.getSearchTextField()?.setOnEditorActionListener { v, actionId, event ->
            if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                presenter?.updateList(viewModel.users.value ?: arrayListOf<KIOUser>())
                controller.activity?.let { Extensions.closeSoftKeyboard(it, presenter?.getSearchTextField()) }
            }
            // Returning false lets the default handling of the editor action continue.
            false
        }

        presenter?.getClearButton()?.setOnClickListener {
            // Clearing the text also fires the TextWatcher, which hides the clear button and
            // redraws the list.
            presenter?.getSearchTextField()?.setText("")
            controller.activity?.let { Extensions.closeSoftKeyboard(it, presenter?.getSearchTextField()) }
            presenter?.updateList(viewModel.users.value ?: arrayListOf<KIOUser>())
        }
    }

    fun setupRecycler() {
        presenter?.getSwipeRefreshLayout()?.setOnRefreshListener {
            refreshData()
        }

        presenter?.getScrollView()?.setOnScrollChangeListener(NestedScrollView.OnScrollChangeListener { v, scrollX, scrollY, oldScrollX, oldScrollY ->
            // Scrolled to the bottom of the content
            if (scrollY == v.getChildAt(0).measuredHeight - v.measuredHeight) {
                loadMore()
            }
        })
    }

    fun loadMore() {
        // After an end-of-pages failure this stays false, so scrolling sends nothing until
        // refreshData runs again.
        if(viewModel.loadMoreEnabled) {
            presenter?.getSwipeRefreshLayout()?.setRefreshing(true)
            // The page is advanced before the request; a request that fails (other than at the
            // end of the pages) or an unreadable reply takes it back, so the next loadMore asks
            // for the same page again.
            viewModel.page += 1
            loadData()
        }
    }

    fun refreshData() {
        presenter?.clearViews()
        viewModel.loadMoreEnabled = true
        viewModel.page = 1
        loadData()
    }

    fun loadData()  {
        ApiClient.clients(viewModel.page, "", object : ApiHelper.ApiRequestCallback {
            override fun onResponse(response: ApiResponse?) {
                presenter?.getSwipeRefreshLayout()?.setRefreshing(false)
                Log.d("API", response.toString())
                try {
                    val users = Gson().fromJson(response?.data?.asJsonArray, Array<KIOUser>::class.java).asList()
                    val finalUsers = ArrayList(users)
                    // For later pages, the shown users are placed before the new ones unless both
                    // lists start with the same uuid. For example, [A,B] plus a page [C,D] gives
                    // [A,B,C,D], while a page [A,B,C] replaces the list.
                    if (viewModel.page > 1) {
                        val topUserId = finalUsers.firstOrNull()?.uuid
                        val currentTopId = viewModel.users.value?.firstOrNull()?.uuid
                        if (topUserId != currentTopId) {
                            finalUsers.addAll(0, viewModel.users.value ?: emptyList())
                        }
                    }
                    viewModel.users.value = finalUsers
                } catch (exception: Exception) {
                    exception.printStackTrace()
                    // A reply that cannot be read as a user array rolls the page back.
                    if (viewModel.page > 1) viewModel.page -= 1
                }
            }
            override fun onFailure(code: Int?, message: String?, response: ApiResponse?) {
                presenter?.getSwipeRefreshLayout()?.setRefreshing(false)
                // A message containing "found", in any letter case, is taken as the end of the
                // pages. It stops further loading and keeps the page as it is. Any other failure
                // rolls the page back and shows the message.
                if ((message ?: "").contains("found",true)) {
                    viewModel.loadMoreEnabled = false
                } else {
                    if (viewModel.page > 1) viewModel.page -= 1
                    controller.activity?.let { Extensions.showFailureMessage(it, message) }
                }
            }
        })

    }



}
