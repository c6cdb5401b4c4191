/*
 * Drives a list screen of coach plans or forms for one section (diet, workout or supplement plans,
 * check-in or Q&A forms). It wires the fragment's views through a PlansListPresenter, loads pages
 * from ApiClient into the view model's LiveData array, and handles taps, searching and creation.
 * The view model holds the shared state (type, array, pagination, loadMoreEnabled, assignToUser,
 * addToList). The observer set up in initTargets re-renders the list each time loadData assigns
 * the array. What a tap does depends on that state: it assigns the plan to a client through two
 * dialogs, adds it to the alternate plans list, or opens a viewer screen.
 */
package com.valterel.kahunas.coach.plans

import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.util.Log
import android.view.KeyEvent
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.ImageButton
import android.widget.PopupMenu
import android.widget.TextView
import android.widget.TextView.OnEditorActionListener
import androidx.core.widget.NestedScrollView
import com.valterel.kahunas.R
import com.valterel.kahunas.supportingFiles.Extensions
import com.valterel.kahunas.supportingFiles.Extensions.navigateTo
import com.valterel.kahunas.supportingFiles.Extensions.showAlert
import com.valterel.kahunas.supportingFiles.model.KIOCheckInForm
import com.valterel.kahunas.supportingFiles.model.KIODietPlan
import com.valterel.kahunas.supportingFiles.model.KIODietPlanType
import com.valterel.kahunas.supportingFiles.model.KIOPlan
import com.valterel.kahunas.supportingFiles.model.KIOSupplementPlan
import com.valterel.kahunas.supportingFiles.model.KIOWorkoutPlan
import com.valterel.kahunas.supportingFiles.model.KIOWorkoutPlanType
import com.valterel.kahunas.supportingFiles.network.ApiClient
import com.valterel.kahunas.supportingFiles.network.ApiHelper
import com.valterel.kahunas.supportingFiles.network.ApiResponse
import com.valterel.kahunas.uiUtils.PlansAdapter
import com.valterel.kahunas.uiUtils.Section
import com.valterel.kahunas.workout.alternatePlans.AlternateWorkoutPlansViewModel
import com.google.gson.Gson

class PlansListProvider {
    private var presenter: PlansListPresenter? = null
    var controller: PlansListFragment
    var viewModel : PlansViewModel

    /**
     * The order matters: the presenter must exist before initTargets and setupSearch, because
     * every listener is attached through presenter?. and would be silently skipped if it were
     * null. The fragment's view must already exist, since initTargets dereferences controller.view
     * with !! and observes with viewLifecycleOwner.
     */
    constructor(controller: PlansListFragment, viewModel: PlansViewModel) {
        this.controller = controller
        this.viewModel = viewModel
        presenter = PlansListPresenter(controller)
        // The section title is only set when the view model has a type.
        this.viewModel.type?.let { presenter?.setTitleForSection(it) }
        initTargets()
        setupSearch()
        refreshData()
    }

    private fun initTargets() {
        // view!! throws if the provider is built before the fragment's view is created or after it
        // is destroyed.
        this.controller.view!!.findViewById<ImageButton>(R.id.back_button).setOnClickListener {
            controller.activity?.onBackPressed()
        }
        // Observing with the view's lifecycle owner stops updates once the view is destroyed, so
        // loadData only needs to set array.value for the list to refresh.
        this.viewModel.array.observe(this.controller.viewLifecycleOwner) { list ->
            presenter?.updateList(list)
        }

        presenter?.createButton?.setOnClickListener {
            createPressed()
        }
        setupRecycler()
    }

    fun setupRecycler() {
        // If the adapter is missing or is not a PlansAdapter, the cast yields null and taps do
        // nothing.
        val adapter = presenter?.itemsRecycler?.adapter as? PlansAdapter
        // The tapped item argument is ignored; the plan is looked up again by position in
        // viewModel.array. assignToUser takes priority over addToList, and the viewer screens are
        // opened only when neither is set.
        adapter?.onItemClick = { _: KIOPlan, i: Int ->
            if (viewModel.assignToUser != null) {
                val plan = viewModel.array.value?.get(i) as? KIOPlan
                if (plan != null) {
                    assignPlanSelected(plan)
                }
            }
            else if (viewModel.addToList == true){
                val plan = viewModel.array.value?.get(i) as? KIOPlan
                addPlanToPlansList(plan)
            }
            else {
                when (viewModel.type) {
                    Section.DietPlans, Section.WorkoutPlans, Section.SupplementPlans -> {
                        // The viewer receives the section plus the whole item as JSON, so it needs
                        // no further fetch to show it.
                        val data = Bundle()
                        data.putSerializable("plansSection", this.viewModel.type)
                        data.putString("plan", Gson().toJson(this.viewModel.array.value?.get(i)))
                        this.controller.context?.let { context ->
                            Extensions.getActivity(context)?.let {
                                val topNavController = Extensions.topNavController(it)
                                if (topNavController != null) {
                                    topNavController.navigateTo(R.id.viewPlanContainerFragment, data)
                                }
                            }
                        }
                    }
                    Section.CheckIns, Section.QnA -> {
                        // Check-ins and Q&A share one viewer, which reads the form under the
                        // "checkInForm" key rather than "plan".
                        val data = Bundle()
                        data.putSerializable("plansSection", this.viewModel.type)
                        data.putString("checkInForm", Gson().toJson(this.viewModel.array.value?.get(i)))
                        this.controller.context?.let { context ->
                            Extensions.getActivity(context)?.let {
                                val topNavController = Extensions.topNavController(it)
                                if (topNavController != null) {
                                    topNavController.navigateTo(R.id.viewCheckInFormFragment, data)
                                }
                            }
                        }
                    }
                    else -> {}
                }
            }
        }
        presenter?.swipeRefreshLayout?.setOnRefreshListener {
            // Clearing pagination makes loadData request page 1, and onResponse then replaces the
            // list instead of appending to it.
            viewModel.loadMoreEnabled = true
            viewModel.pagination = null
            loadData()
        }
        // Load the next page once the list is scrolled to the bottom
        presenter?.scrollView?.setOnScrollChangeListener { v: NestedScrollView, scrollX: Int, scrollY: Int, oldScrollX: Int, oldScrollY: Int ->
            if (scrollY == v.getChildAt(0).measuredHeight - v.measuredHeight && viewModel.loadMoreEnabled) {
                // The listener fires only when scrollY exactly equals content height minus
                // viewport height; for example, with 3000 px of content in a 1200 px viewport it
                // fires at scrollY 1800. The spinner shown here is cleared by either loadData
                // callback.
                presenter?.swipeRefreshLayout?.isRefreshing = true
                loadData()
            }
        }
    }

    fun setupSearch() {
        // Filtering runs on every keystroke. It reads the field's current text rather than s,
        // while afterTextChanged only toggles the clear button.
        presenter?.searchTextField?.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                search(presenter?.searchTextField?.text.toString())
            }

            override fun afterTextChanged(s: Editable?) {
                presenter?.clearButton?.visibility = if (!s.isNullOrEmpty()) View.VISIBLE else View.GONE
            }
        })
        // Returning false leaves the default IME handling in place after the search runs.
        presenter?.searchTextField?.setOnEditorActionListener(OnEditorActionListener { v: TextView?, actionId: Int, event: KeyEvent? ->
            if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                search(presenter?.searchTextField?.text.toString())
                controller.activity?.let { Extensions.closeSoftKeyboard(it, presenter?.searchTextField) }
            }
            false
        })
        presenter?.clearButton?.setOnClickListener {
            // Setting the text to "" already fires onTextChanged with an empty query, so
            // search("") below runs a second time.
            presenter?.searchTextField?.setText("")
            controller.activity?.let { activity ->
                Extensions.closeSoftKeyboard(
                    activity, presenter?.searchTextField
                )
            }
            search("")
        }
    }

    /**
     * Filtering is left to the presenter, and viewModel.array is not changed here.
     */
    fun search(text: String) {
        presenter?.search(text)
    }

    /**
     * This is the same reset as pull-to-refresh: paging is re-enabled and the next request starts
     * from page 1.
     */
    fun refreshData() {
        viewModel.loadMoreEnabled = true
        viewModel.pagination = null
        loadData()
    }

    /**
     * The requested page comes from the last response's nextpage and falls back to 1 when there is
     * no pagination yet.
     */
    fun loadData() {
        val requestCallback: ApiHelper.ApiRequestCallback = object : ApiHelper.ApiRequestCallback {
            override fun onResponse(apiResponse: ApiResponse?) {
                // Pagination is replaced before the page check below, so that check sees the page
                // just returned. A response without pagination counts as page 1, which replaces
                // the list.
                viewModel.pagination = apiResponse?.pagination
                presenter?.swipeRefreshLayout?.isRefreshing = false
                Log.d("API", apiResponse.toString())
                val newList: ArrayList<Any> = ArrayList()
                // Append versus replace: a response for page 3 keeps the existing items and adds
                // the new ones after them, while a page-1 response starts from an empty list.
                if ((viewModel.pagination?.page ?: 1) > 1) {
                    newList.addAll(viewModel.array.value ?: emptyList())
                }
                // Gson needs the concrete array type to build the right subclass for each section;
                // any other section is parsed as plain KIOPlan.
                val arrayClass = when (viewModel.type) {
                    Section.DietPlans -> Array<KIODietPlan>::class.java
                    Section.WorkoutPlans -> Array<KIOWorkoutPlan>::class.java
                    Section.SupplementPlans -> Array<KIOSupplementPlan>::class.java
                    Section.CheckIns, Section.QnA -> Array<KIOCheckInForm>::class.java
                    else -> Array<KIOPlan>::class.java
                }
                // A data field that is not an array, or one that fails to parse, throws inside
                // this block. The exception is only printed, so the array and its observers stay
                // as they were.
                try {
                    val list = Gson().fromJson(apiResponse?.data?.asJsonArray, arrayClass)
                    newList.addAll(list)
                    viewModel.array.value = newList
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }

            override fun onFailure(
                errorCode: Int?,
                errorMessage: String?,
                apiResponse: ApiResponse?
            ) {
                // The spinner is cleared first, so both pull-to-refresh and load-more stop
                // spinning on failure.
                presenter?.swipeRefreshLayout?.isRefreshing = false
                val error = errorMessage ?: ""
                // A "not found" error means there are no more pages to load
                if (error.contains("found", ignoreCase = true)) {
                    viewModel.loadMoreEnabled = false
                } else {
                    controller.activity?.let { Extensions.showFailureMessage(it, errorMessage) }
                }
            }
        }
        val page = viewModel.pagination?.nextpage ?: 1
        // Sections other than these five send no request, so neither callback runs.
        when (viewModel.type) {
            Section.DietPlans -> ApiClient.allDietPlans(page, requestCallback)
            Section.WorkoutPlans -> ApiClient.allWorkoutPlans(page, "", requestCallback)
            Section.SupplementPlans -> ApiClient.allSupplementPlans(page, requestCallback)
            Section.CheckIns -> ApiClient.allCheckInForms(page, requestCallback)
            Section.QnA -> ApiClient.allQnAForms(page, requestCallback)
            else -> {}
        }
    }

    /**
     * This is the first of two confirmation dialogs before a plan is assigned. For a plan titled
     * "Leg Day" in the workout section, the alert reads "Change Workout Plan" / "to Leg Day". A
     * null title gives "to this Workout Plan".
     */
    private fun assignPlanSelected(item: KIOPlan) {
        var type = ""
        when (viewModel.type) {
            Section.DietPlans -> type = "Nutrition Plan"
            Section.WorkoutPlans -> type = "Workout Plan"
            Section.SupplementPlans -> type = "Supplement Plan"
            Section.CheckIns -> type = "Check in Form"
            else -> {}
        }
        val title = "Change $type"
        val message = "to ${item.title ?: "this $type"}"
        controller.activity?.let {
            it.showAlert(
                title,
                message,
                "Change",
                { dialog, _ ->
                    assignPlanAskNotify(item)
                    dialog.dismiss()
                },
                "Cancel",
                { dialog, _ ->
                    dialog.dismiss()
                }
            )
        }
    }

    /**
     * "Yes" sends notify 1 and "No" sends 0; both paths go on to assign the plan.
     */
    private fun assignPlanAskNotify(item: KIOPlan) {
        controller.activity?.let {
            it.showAlert(
                "Change Plan",
                "Do you want to notify your client that this plan has been updated?",
                "Yes",
                { dialog, _ ->
                    assignPlan(item, 1)
                    dialog.dismiss()
                },
                "No",
                { dialog, _ ->
                    assignPlan(item, 0)
                    dialog.dismiss()
                }
            )
        }
    }

    /**
     * The client's check-in day is sent as given, or as "" when absent. If the user id, the plan
     * id or a mapped plan type is missing, no request is made and nothing is shown; Q&A has no
     * mapped type here.
     */
    private fun assignPlan(item: KIOPlan, notify: Int) {
        val userId = viewModel.assignToUser?.uuid
        val planId = item.planId
        val dayOfWeek = viewModel.assignToUser?.check_in_day ?: ""

        val planType = when (viewModel.type) {
            Section.DietPlans -> "dp"
            Section.WorkoutPlans -> "wp"
            Section.SupplementPlans -> "sp"
            Section.CheckIns -> "checkin"
            else -> null
        }

        if (userId != null && planId != null && planType != null) {
            ApiClient.assignPlan(planId, planType, userId, dayOfWeek, notify, object : ApiHelper.ApiRequestCallback {
                override fun onResponse(response: ApiResponse?) {
                    // With a server message, an alert is shown and the screen goes back only after
                    // "Ok". Without one, it goes back at once.
                    response?.message?.let {
                        controller.activity?.let { activity ->
                            activity.showAlert(
                                null,
                                it,
                                "Ok",
                                { dialog, _ ->
                                    controller.activity?.onBackPressed()
                                    dialog.dismiss()
                                }
                            )
                        }
                    } ?: run {
                        controller.activity?.onBackPressed()
                    }
                }

                override fun onFailure(errorCode: Int?, errorMessage: String?, apiResponse: ApiResponse?) {
                    controller.activity?.let {
                        Extensions.showFailureMessage(it, errorMessage)
                    }
                }
            })
        }
    }

    /**
     * This starts a new, empty diet plan whose type string picks the editor's mode, and opens the
     * given editor fragment.
     */
    fun createDietPlan(type: String, fragmentId: Int) {
        val item = KIODietPlan()
        item.type = type
        navigateToEditPlan(item, Section.DietPlans, fragmentId)
    }

    /**
     * The alert has three buttons. "Each Meal" and "Total for Day" create a macros-only or a
     * daily-total diet plan, and "Cancel" just closes the dialog.
     */
    fun askMacrosDietPlanType() {
        controller.activity?.let {
            it.showAlert(
                "Macro Only Plan",
                "Do you want to create macros for each meal or daily totals?",
                "Each Meal",
                { dialog, _ ->
                    createDietPlan(KIODietPlanType.MacrosOnly.value, R.id.editDietPlanFragment)
                },
                "Cancel",
                { dialog, _ ->
                    dialog.dismiss()
                },
                "Total for Day",
                { dialog, _ ->
                    createDietPlan(KIODietPlanType.TotalForDay.value, R.id.editDietPlanFragment)
                }
            )
        }
    }

    /**
     * Menu item ids 1 to 3 are only meaningful inside each section's own listener. Each choice
     * builds a blank plan with a type value and opens the matching editor. Sections other than
     * these three add no items before the popup is shown.
     */
    fun createPressed() {
        val popup = PopupMenu(controller.context, presenter?.createButton)
        if (viewModel.type == Section.DietPlans) {
            popup.menu.add(0, 1, 1, "Full Meal Plan")
            popup.menu.add(0, 2, 2, "Macro Only Plan")
            popup.menu.add(0, 3, 3, "PDF / Excel Plan")
            popup.setOnMenuItemClickListener { menuItem ->
                when (menuItem.itemId) {
                    1 -> createDietPlan(KIODietPlanType.Full.value, R.id.editDietPlanFragment)
                    2 -> askMacrosDietPlanType()
                    3 -> createDietPlan(KIODietPlanType.Documents.value, R.id.editDocumentPlanFragment)
                }
                true
            }
        }
        if (viewModel.type == Section.SupplementPlans) {
            popup.menu.add(0, 1, 1, "Simple Plan")
            popup.menu.add(0, 2, 2, "PDF / Excel Plan")
            popup.setOnMenuItemClickListener { menuItem ->
                when (menuItem.itemId) {
                    1 -> {
                        val item = KIOSupplementPlan()
                        item.type = KIOWorkoutPlanType.Detailed.value
                        navigateToEditPlan(item, Section.SupplementPlans, R.id.editSupplementPlanFragment)
                    }
                    2 -> {
                        val item = KIOSupplementPlan()
                        item.type = KIOWorkoutPlanType.Documents.value
                        navigateToEditPlan(item, Section.SupplementPlans, R.id.editDocumentPlanFragment)
                    }
                }
                true
            }
        }
        if (viewModel.type == Section.WorkoutPlans) {
            popup.menu.add(0, 1, 1, "Detailed Plan")
            popup.menu.add(0, 2, 2, "Simple Plan")
            popup.menu.add(0, 3, 3, "PDF / Excel Plan")
            popup.setOnMenuItemClickListener { menuItem ->
                when (menuItem.itemId) {
                    1 -> {
                        val item = KIOWorkoutPlan()
                        item.type = KIOWorkoutPlanType.Detailed.value
                        navigateToEditPlan(item, Section.WorkoutPlans, R.id.editWorkoutFragment)
                    }
                    2 -> {
                        val item = KIOWorkoutPlan()
                        item.type = KIOWorkoutPlanType.Simple.value
                        navigateToEditPlan(item, Section.WorkoutPlans, R.id.editSimplePlanFragment)
                    }
                    3 -> {
                        val item = KIOWorkoutPlan()
                        item.type = KIOWorkoutPlanType.Documents.value
                        navigateToEditPlan(item, Section.WorkoutPlans, R.id.editDocumentPlanFragment)
                    }
                }
                true
            }
        }
        popup.show()
    }

    /**
     * Editors receive the section under "type" (not "plansSection" as the viewers do), the blank
     * plan as JSON, and forClient set to false.
     */
    private fun navigateToEditPlan(item: Any, type: Section, fragmentId: Int) {
        val data = Bundle()
        data.putSerializable("type", type)
        data.putString("plan", Gson().toJson(item))
        data.putBoolean("forClient", false)
        controller.context?.let { context ->
            Extensions.getActivity(context)?.let {
                val topNavController = Extensions.topNavController(it)
                if (topNavController != null) {
                    topNavController.navigateTo(fragmentId, data)
                }
            }
        }
    }

    /**
     * This builds a minimal KIOWorkoutPlan that carries only the chosen plan's uuid and title plus
     * a final true flag. The shared alternate plans list gets it only if the list exists and
     * contains no equal entry. The screen pops back whether or not anything was added.
     */
    private fun addPlanToPlansList(plan: KIOPlan?) {
        plan?.let {
            val toAdd = KIOWorkoutPlan(
                null, null, null, null, null, null, it.uuid, null, it.title, null,
                null, null, null, null, null, null, true
            )
            val list = AlternateWorkoutPlansViewModel.plansList
            if (list != null && !list.contains(toAdd)) {
                list.add(toAdd)
            }
            controller.context?.let { context ->
                Extensions.getActivity(context)?.let { activity ->
                    Extensions.topNavController(activity)?.popBackStack()
                }
            }
        }
    }
}
