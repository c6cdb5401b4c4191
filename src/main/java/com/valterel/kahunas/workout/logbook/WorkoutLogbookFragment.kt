/*
 * Shows a client's logbook in three tabs on one screen. The workouts and cardio tabs share one
 * RecyclerView and adapter, filled page by page from the API. The exercises tab hides that list
 * and shows a child ExercisesHistoryFragment instead. Tab changes go through showTab, which clears
 * the rows and calls load(1); reaching the list's bottom calls load with nextPage, and
 * pull-to-refresh calls load(1). Each request's callback remembers its tab and drops replies once
 * another tab is selected, and row taps go to open.
 */
package com.valterel.kahunas.workout.logbook

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageButton
import android.widget.TextView
import androidx.core.os.bundleOf
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.valterel.kahunas.R
import com.valterel.kahunas.supportingFiles.DataManager
import com.valterel.kahunas.supportingFiles.Extensions
import com.valterel.kahunas.supportingFiles.model.KIOLoggedCardio
import com.valterel.kahunas.supportingFiles.model.KIOLoggedWorkout
import com.valterel.kahunas.supportingFiles.model.KIOUser
import com.valterel.kahunas.supportingFiles.network.ApiClient
import com.valterel.kahunas.supportingFiles.network.ApiHelper
import com.valterel.kahunas.supportingFiles.network.ApiResponse
import com.valterel.kahunas.workout.logbook.exercises.ExercisesHistoryFragment
import com.google.android.material.tabs.TabLayout
import com.google.gson.Gson

/**
 * A client's workout logbook (argument "user": the client as JSON; "null" or none is the signed-in
 * user): a tab of logged workouts, one of logged cardio (both paged), and the exercise history.
 */
class WorkoutLogbookFragment : Fragment() {

    /**
     * Tab positions, in the order the tabs are added in onViewCreated; showTab, load and showEmpty
     * compare selectedTab against them.
     */
    companion object {
        const val WORKOUTS_TAB = 0
        const val CARDIO_TAB = 1
        const val EXERCISES_TAB = 2
    }

    /**
     * Parsed from the "user" argument in onViewCreated and null when that argument is absent or
     * "null". Its uuid goes with every log request, and the whole object is passed on as JSON to
     * the child and detail screens.
     */
    private var user: KIOUser? = null
    /** The shown tab; kept while the screen is on the back stack. */
    var selectedTab = WORKOUTS_TAB
        private set
    /**
     * The page the next scroll to the bottom should load. It is null while a request is running
     * and after the last page, which keeps the scroll listener from loading.
     */
    private var nextPage: Int? = null
    /**
     * Set when a request starts and cleared by its reply for the same tab. It only holds back
     * later pages, so a page 1 request can always start.
     */
    private var loading = false
    /**
     * Shared by the workouts and cardio tabs; a tapped row's item goes to open.
     */
    private val adapter = LogbookEntriesAdapter { open(it) }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? =
        inflater.inflate(R.layout.workout_logbook_fragment, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Gson returns null for a null string, so a missing argument leaves user null.
        user = Gson().fromJson(arguments?.getString("user"), KIOUser::class.java)
        view.findViewById<TextView>(R.id.title_text_view).text = "Logbook"
        // The client's name is shown only when viewing someone other than the signed-in user.
        if (user?.uuid != null && user?.uuid != DataManager.shared.currentUser?.uuid) {
            view.findViewById<TextView>(R.id.secondary_title_text_view).text = user?.name ?: ""
        }
        view.findViewById<ImageButton>(R.id.back_button).setOnClickListener {
            // Nothing happens when the fragment has no context.
            context?.let { Extensions.getActivity(it) }?.let { Extensions.topNavController(it).popBackStack() }
        }

        val recycler = view.findViewById<RecyclerView>(R.id.logs_recycler)
        recycler.adapter = adapter
        recycler.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                // canScrollVertically(1) is false at the bottom. nextPage is cleared as soon as
                // load starts, so the repeated scroll events that follow do not ask for the same
                // page again.
                if (!recyclerView.canScrollVertically(1)) nextPage?.let { load(it) }
            }
        })
        // Reloads the shown list tab from page 1, replacing its rows.
        view.findViewById<SwipeRefreshLayout>(R.id.logs_refresh_layout).setOnRefreshListener { load(1) }

        val tabs = view.findViewById<TabLayout>(R.id.tab_layout)
        listOf("Workouts", "Cardio", "Exercises").forEach { tabs.addTab(tabs.newTab().setText(it), false) }
        // The saved tab is selected before the listener is attached, so this selection does not
        // trigger showTab.
        tabs.getTabAt(selectedTab)?.select()
        tabs.addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
            override fun onTabSelected(tab: TabLayout.Tab) = showTab(tab.position)
            override fun onTabUnselected(tab: TabLayout.Tab) {}
            override fun onTabReselected(tab: TabLayout.Tab) {}
        })
        // Because the listener missed the initial selection, the first tab's content is shown and
        // loaded here.
        showTab(selectedTab)
    }

    private fun showTab(position: Int) {
        selectedTab = position
        // selectedTab is updated even without a view, so the next onViewCreated returns to this
        // tab.
        val view = view ?: return
        val exercises = position == EXERCISES_TAB
        view.findViewById<View>(R.id.logs_refresh_layout).visibility = if (exercises) View.GONE else View.VISIBLE
        view.findViewById<FrameLayout>(R.id.exercises_container).visibility = if (exercises) View.VISIBLE else View.GONE
        if (exercises) {
            // The child fragment is added only once and then kept in the container, so it is not
            // rebuilt on each return to the tab.
            if (childFragmentManager.findFragmentById(R.id.exercises_container) == null) {
                val history = ExercisesHistoryFragment()
                history.arguments = bundleOf("user" to Gson().toJson(user))
                childFragmentManager.beginTransaction().add(R.id.exercises_container, history).commit()
            }
        } else {
            // The previous tab's rows are cleared first, so workouts and cardio never mix while
            // page 1 loads.
            adapter.updateItems(listOf(), false)
            load(1)
        }
    }

    /** Loads a page of the shown tab's logs; page 1 replaces the list, later pages are appended. */
    private fun load(page: Int) {
        // A refresh or tab change (page 1) starts a request even while one is running; only
        // scroll-driven pages wait for the running load.
        if (loading && page > 1) return
        loading = true
        // Cleared until the reply sets it again, so the scroll listener cannot ask for the same
        // page twice.
        nextPage = null
        val tab = selectedTab
        val callback = object : ApiHelper.ApiRequestCallback {
            override fun onResponse(response: ApiResponse?) {
                // A reply for a tab that is no longer shown is ignored, leaving the list to the
                // newer tab's request.
                if (tab != selectedTab) return
                loading = false
                refreshed()
                // Only the cardio tab parses KIOLoggedCardio; any other tab parses
                // KIOLoggedWorkout. The exercises tab never reaches this point, because showTab
                // does not load for it.
                val type = if (tab == CARDIO_TAB) Array<KIOLoggedCardio>::class.java else Array<KIOLoggedWorkout>::class.java
                // A missing or malformed data field throws inside the try and yields no rows.
                val items = try {
                    Gson().fromJson(response?.data?.asJsonArray, type).toList()
                } catch (e: Exception) {
                    listOf()
                }
                // Paging continues only if the server's next page lies beyond this one. For
                // example, after page 2 a nextpage of 3 keeps paging, while 2 or none ends it.
                nextPage = response?.pagination?.nextpage?.takeIf { it > page }
                adapter.updateItems(items, page > 1)
                // Uses the adapter's total, so an empty later page does not show the empty text
                // over earlier rows.
                showEmpty(adapter.itemCount == 0)
            }

            override fun onFailure(code: Int?, message: String?, response: ApiResponse?) {
                if (tab != selectedTab) return
                loading = false
                refreshed()
                // An empty first page is an empty logbook; a page past the end just ends paging.
                if ((message ?: "").contains("found", ignoreCase = true)) {
                    showEmpty(adapter.itemCount == 0)
                } else {
                    // Other failures show a message. The loaded rows stay, and nextPage stays
                    // null, so scrolling does not retry until a refresh or tab change.
                    activity?.let { Extensions.showFailureMessage(it, message) }
                }
            }
        }
        // The uuid is null for the signed-in user.
        if (tab == CARDIO_TAB) ApiClient.cardioLogs(user?.uuid, page, callback)
        else ApiClient.workoutLogs(user?.uuid, page, callback)
    }

    /**
     * Stops the refresh spinner after any reply; it does nothing once the view is gone.
     */
    private fun refreshed() {
        view?.findViewById<SwipeRefreshLayout>(R.id.logs_refresh_layout)?.isRefreshing = false
    }

    private fun showEmpty(empty: Boolean) {
        view?.findViewById<TextView>(R.id.empty_text_view)?.apply {
            // Every tab other than cardio gets the workout wording.
            text = if (selectedTab == CARDIO_TAB) "No cardio logged yet" else "No workouts logged yet"
            visibility = if (empty) View.VISIBLE else View.GONE
        }
    }

    /** A workout opens the logged-workout screen, a cardio the cardio log view. */
    private fun open(item: Any) {
        // Does nothing when the fragment has no context.
        val activity = context?.let { Extensions.getActivity(it) } ?: return
        val navController = Extensions.topNavController(activity)
        if (item is KIOLoggedWorkout) {
            // The workout and the client are both passed as JSON strings.
            Extensions.navigateTo(navController, R.id.loggedWorkoutFragment, bundleOf(
                "workout" to Gson().toJson(item),
                "user" to Gson().toJson(user)
            ))
        } else if (item is KIOLoggedCardio) {
            val args = Bundle()
            // The cardio log is passed as a Serializable under "item_cardio" rather than as JSON.
            args.putSerializable("item_cardio", item)
            Extensions.navigateTo(navController, R.id.viewLoggedCardioFragment, args)
        }
    }
}
