/*
 * Feeds the coach's client list into a RecyclerView and exposes the screen's controls to its
 * caller. Views are looked up through the fragment's current view on each call, so the getters
 * return null once that view is gone. updateList runs filter with the search box text and the
 * saved active-clients flag before redrawing, and clearViews empties the list.
 */
package com.valterel.kahunas.coach.home

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import androidx.core.os.bundleOf
import androidx.core.widget.NestedScrollView
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.valterel.kahunas.R
import com.valterel.kahunas.supportingFiles.DataManager
import com.valterel.kahunas.supportingFiles.Extensions.getActivity
import com.valterel.kahunas.supportingFiles.Extensions.navigateTo
import com.valterel.kahunas.supportingFiles.Extensions.topNavController
import com.valterel.kahunas.supportingFiles.model.KIOUser
import com.google.gson.Gson

/**
 * The coach home's views: the client list, shown filtered by the search text and, when "Active
 * Clients" is chosen (saved as "activeClientsSelected"), by the client's active flag.
 */
class HomePresenter(var controller: HomeFragment) {

    private val adapter = ClientsAdapter()

    init {
        // When the fragment has no view yet, the adapter is left unattached.
        controller.view?.findViewById<RecyclerView>(R.id.clients_recycler)?.adapter = adapter
    }

    fun getCreateClientButton(): View? = controller.view?.findViewById(R.id.create_client_button)

    fun getSearchTextField(): EditText? = controller.view?.findViewById(R.id.search_edit_text)

    fun getClearButton(): View? = controller.view?.findViewById(R.id.clear_button)

    fun getSwipeRefreshLayout(): SwipeRefreshLayout? = controller.view?.findViewById(R.id.swipe_refresh_layout)

    fun getScrollView(): NestedScrollView? = controller.view?.findViewById(R.id.scroll_view)

    fun updateList(list: ArrayList<KIOUser>) {
        // The flag counts only when it is saved as exactly the string "true". With no search box
        // the text is empty, which keeps every client that passes the active check.
        adapter.items = filter(list, getSearchTextField()?.text?.toString() ?: "",
            DataManager.shared.getSavedString("activeClientsSelected") == "true")
        adapter.notifyDataSetChanged()
    }

    fun clearViews() {
        adapter.items = arrayListOf()
        adapter.notifyDataSetChanged()
    }

    companion object {
        /** The clients whose name or email holds the search text (any case), active ones only if asked. */
        fun filter(list: List<KIOUser>, search: String, activeOnly: Boolean): List<KIOUser> {
            // Trimmed first, so "  ann " searches for "ann" and matches a name such as "Joanna";
            // blank text matches every client.
            val text = search.trim()
            return list.filter { user ->
                (!activeOnly || user.isActive) &&
                    (text.isEmpty() || listOfNotNull(user.name, user.first_name, user.last_name, user.email)
                        .any { it.contains(text, true) })
            }
        }
    }

    private class ClientsAdapter : RecyclerView.Adapter<ClientViewHolder>() {
        var items: List<KIOUser> = arrayListOf()

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ClientViewHolder =
            ClientViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_client, parent, false))

        override fun getItemCount(): Int = items.size

        override fun onBindViewHolder(holder: ClientViewHolder, position: Int) {
            val user = items[position]
            holder.bind(user)
            // Tapping the row itself opens the client's dashboard, and the client is serialized at
            // the moment of the tap.
            holder.itemView.setOnClickListener {
                it.context.getActivity()?.topNavController()
                    ?.navigateTo(R.id.viewClientFragment, bundleOf("user" to Gson().toJson(user)))
            }
        }
    }
}
