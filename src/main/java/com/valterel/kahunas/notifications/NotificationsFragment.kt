/*
 * Loads notifications page by page from the API into a NotificationsViewModel, which keeps the
 * list, the paging state and the chosen sender across view recreation. Each page response updates
 * the LiveData list. Its observer rebuilds the sender spinner's choices and redraws the list from
 * viewModel.filteredArray. Reaching the bottom of the list asks for the next page, but only while
 * no request is in flight and the last response named a next page. Picking a sender stores its
 * uuid in the view model and redraws the list.
 */
package com.valterel.kahunas.notifications

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.ImageButton
import android.widget.Spinner
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.valterel.kahunas.R
import com.valterel.kahunas.supportingFiles.DataManager
import com.valterel.kahunas.supportingFiles.Extensions
import com.valterel.kahunas.supportingFiles.Extensions.toExtendedDateFormat
import com.valterel.kahunas.supportingFiles.model.KIONotification
import com.valterel.kahunas.supportingFiles.model.KIOUser
import com.valterel.kahunas.supportingFiles.network.ApiClient
import com.valterel.kahunas.supportingFiles.network.ApiHelper
import com.valterel.kahunas.supportingFiles.network.ApiResponse
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken

/**
 * The user's notifications, newest first, a page at a time as the list is scrolled to its end. A
 * coach can show only those of one sender. Tapping one performs its action.
 */
class NotificationsFragment : Fragment() {

    private lateinit var viewModel: NotificationsViewModel

    /**
     * The tap needs an activity, found from the context; while the fragment is detached the tap
     * does nothing.
     */
    private val adapter = NotificationsAdapter { notification ->
        context?.let { Extensions.getActivity(it) }?.let { notification.performAction(it) }
    }

    /**
     * This is set for the whole time a request is out, so scrolling at the bottom cannot send
     * overlapping page requests.
     */
    private var loading = false

    /** The sender filter's choices: none (all senders), then each sender met so far, by uuid and name. */
    private var senders = listOf<Pair<String?, String>>()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_notifications, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        viewModel = ViewModelProvider(this).get(NotificationsViewModel::class.java)

        view.findViewById<TextView>(R.id.title_text_view).text = "Notifications"
        view.findViewById<ImageButton>(R.id.back_button).setOnClickListener { activity?.onBackPressed() }

        val recyclerView = view.findViewById<RecyclerView>(R.id.notifications_recycler_view)
        recyclerView.layoutManager = LinearLayoutManager(context)
        recyclerView.adapter = adapter
        recyclerView.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                // canScrollVertically(1) is false once the list can move no further down, which is
                // the signal to fetch more.
                if (!recyclerView.canScrollVertically(1)) loadNextPage()
            }
        })

        val senderSpinner = view.findViewById<Spinner>(R.id.sender_spinner)
        // The sender filter is shown only when the current user is a coach.
        senderSpinner.visibility = if (DataManager.shared.currentUser?.isCoach == true) View.VISIBLE else View.GONE
        senderSpinner.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
            override fun onItemSelected(parent: AdapterView<*>?, v: View?, position: Int, id: Long) {
                // getOrNull turns a position outside the choices into a null sender rather than an
                // exception.
                viewModel.selectedUser = senders.getOrNull(position)?.first
                showList()
            }

            override fun onNothingSelected(parent: AdapterView<*>?) {
            }
        }

        viewModel.notificationsList.observe(viewLifecycleOwner) {
            updateSenders()
            showList()
        }
        // The first load runs only when the view model holds no list yet. When the view is
        // recreated, the kept list reaches the observer, which redraws it.
        if (viewModel.notificationsList.value == null) {
            // A client's row hands its user: the list opens filtered to that sender.
            arguments?.getString("user")?.let { viewModel.selectedUser = Gson().fromJson(it, KIOUser::class.java)?.uuid }
            loadPage(1)
        }
    }

    private fun loadNextPage() {
        // loadMoreEnabled turns false after a response without a next page, so a scroll at the
        // bottom then does nothing.
        if (loading || !viewModel.loadMoreEnabled) return
        viewModel.pagination?.nextpage?.let { loadPage(it) }
    }

    private fun loadPage(page: Int) {
        loading = true
        ApiClient.notifications(page, object : ApiHelper.ApiRequestCallback {
            override fun onResponse(response: ApiResponse?) {
                loading = false
                val type = object : TypeToken<ArrayList<KIONotification>>() {}.type
                val items: ArrayList<KIONotification> = response?.data?.let { Gson().fromJson(it, type) } ?: ArrayList()
                // Page 1 starts a new list, and later pages are appended to a copy. Each response
                // sets a new list object on the LiveData.
                val list = if (page == 1) ArrayList() else ArrayList(viewModel.notificationsList.value ?: ArrayList())
                list.addAll(items)
                viewModel.pagination = response?.pagination
                // A null nextpage ends paging until page 1 is loaded again.
                viewModel.loadMoreEnabled = response?.pagination?.nextpage != null
                viewModel.notificationsList.value = list
            }

            override fun onFailure(code: Int?, message: String?, response: ApiResponse?) {
                loading = false
                // An empty page is the end of the list, not an error.
                if (message?.contains("found") == true) {
                    viewModel.loadMoreEnabled = false
                    // An empty first page still sets a non-null list, so the empty-state text
                    // appears instead of staying hidden.
                    if (page == 1) viewModel.notificationsList.value = ArrayList()
                } else {
                    activity?.let { Extensions.showFailureMessage(it, message) }
                }
            }
        })
    }

    private fun showList() {
        // A response can arrive after the view is gone; then there is nothing to draw.
        val view = view ?: return
        adapter.items = viewModel.filteredArray() ?: ArrayList()
        adapter.notifyDataSetChanged()
        // While the first page is still loading the list is null, so the empty text stays hidden
        // until an answer comes back.
        view.findViewById<TextView>(R.id.empty_text_view).visibility =
            if (adapter.items.isEmpty() && viewModel.notificationsList.value != null) View.VISIBLE else View.GONE
    }

    private fun updateSenders() {
        val spinner = view?.findViewById<Spinner>(R.id.sender_spinner) ?: return
        // Senders are kept in order of their first appearance, each uuid once, and entries with no
        // uuid are dropped.
        val found = viewModel.notificationsList.value.orEmpty()
            .filter { !it.sender_uuid.isNullOrEmpty() }
            .distinctBy { it.sender_uuid }
            .map { Pair<String?, String>(it.sender_uuid, it.username ?: "") }
        // The choices are rebuilt only when the sender count changes. Before the first build
        // `senders` is empty, so its size minus one is -1 and never matches. With three senders
        // found and four choices already shown (including All senders), nothing is rebuilt.
        if (found.size == senders.size - 1) return
        senders = listOf(Pair<String?, String>(null, "All senders")) + found
        spinner.adapter = ArrayAdapter(spinner.context, android.R.layout.simple_spinner_item, senders.map { it.second }).apply {
            setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)
        }
        // If the selected sender is not among the choices, indexOfFirst gives -1, which is raised
        // to 0, the All senders entry.
        spinner.setSelection(senders.indexOfFirst { it.first == viewModel.selectedUser }.coerceAtLeast(0))
    }
}

/** The rows of the notifications list: sender, message and day. */
class NotificationsAdapter(private val onTap: (KIONotification) -> Unit) : RecyclerView.Adapter<NotificationsAdapter.Holder>() {

    /**
     * showList replaces this whole list and then calls notifyDataSetChanged; nothing changes it
     * item by item.
     */
    var items: List<KIONotification> = ArrayList()

    class Holder(view: View) : RecyclerView.ViewHolder(view) {
        val username: TextView = view.findViewById(R.id.username_text_view)
        val message: TextView = view.findViewById(R.id.message_text_view)
        val date: TextView = view.findViewById(R.id.date_text_view)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        Holder(LayoutInflater.from(parent.context).inflate(R.layout.notification_item, parent, false))

    override fun getItemCount() = items.size

    override fun onBindViewHolder(holder: Holder, position: Int) {
        val notification = items[position]
        holder.username.text = notification.username
        holder.message.text = notification.message
        // The notification's created_on string is formatted with its first ten characters as the
        // argument; a null created_on leaves the date empty.
        holder.date.text = notification.created_on?.let { it.toExtendedDateFormat(it.take(10)) }
        // The listener is set again on each bind, so a recycled row always reports the
        // notification it currently shows.
        holder.itemView.setOnClickListener { onTap(notification) }
    }
}
