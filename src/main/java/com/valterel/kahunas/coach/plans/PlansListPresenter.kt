/*
 * Holds the plans library's views and shows the loaded rows through a PlansAdapter. It must be
 * built after the fragment's view exists, since init reads controller.view with !!. It must also
 * come after the view model's mode fields are set, since init hides the create button based on
 * them. updateList keeps the whole row list and search narrows it to matching plans, so a reload
 * keeps the current search text applied.
 */
package com.valterel.kahunas.coach.plans

import android.content.res.ColorStateList
import android.view.View
import android.widget.EditText
import android.widget.ImageButton
import android.widget.TextView
import androidx.core.widget.NestedScrollView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.valterel.kahunas.R
import com.valterel.kahunas.supportingFiles.KIOThemeManager
import com.valterel.kahunas.supportingFiles.model.KIOPlan
import com.valterel.kahunas.supportingFiles.setCursorColor
import com.valterel.kahunas.uiUtils.PlansAdapter
import com.valterel.kahunas.uiUtils.Section

/** The plans library's views: the list (filtered by the search text), search and create. */
class PlansListPresenter(var controller: PlansListFragment) {

    var adapter = PlansAdapter()
    var searchTextField: EditText? = null
    var clearButton: View? = null
    var createButton: View? = null
    var itemsRecycler: RecyclerView? = null
    var scrollView: NestedScrollView? = null
    var swipeRefreshLayout: SwipeRefreshLayout? = null
    private var allItems = ArrayList<Any>()

    init {
        // Throws if the fragment has no view yet.
        val view = controller.view!!
        searchTextField = view.findViewById<EditText>(R.id.search_edit_text)
        clearButton = view.findViewById<ImageButton>(R.id.clear_search_button)
        createButton = view.findViewById<ImageButton>(R.id.create_button)
        scrollView = view.findViewById<NestedScrollView>(R.id.scroll_view)
        swipeRefreshLayout = view.findViewById<SwipeRefreshLayout>(R.id.swipe_refresh_layout)
        itemsRecycler = view.findViewById<RecyclerView>(R.id.recycler_view)
        itemsRecycler?.layoutManager = LinearLayoutManager(controller.context)
        itemsRecycler?.adapter = adapter
        // Plans are created only in the library itself, not while picking one for a client or a
        // list.
        if (controller.viewModel.assignToUser != null || controller.viewModel.addToList == true) {
            createButton?.visibility = View.GONE
        }
        // With no accent color, the cursor and the button tints stay as the layout sets them.
        KIOThemeManager.shared.accentColor()?.let {
            searchTextField?.setCursorColor(controller.requireContext(), it)
            view.findViewById<ImageButton>(R.id.back_button).imageTintList = ColorStateList.valueOf(it)
            (createButton as? ImageButton)?.imageTintList = ColorStateList.valueOf(it)
        }
    }

    fun setTitleForSection(section: Section) {
        controller.view?.findViewById<TextView>(R.id.title_text_view)?.text = section.title
    }

    fun updateList(list: ArrayList<Any>) {
        // Kept so that later searches filter the full list rather than the last result.
        allItems = list
        search(searchTextField?.text?.toString() ?: "")
    }

    /** Shows the rows whose title holds the text (any case); all rows for an empty text. */
    fun search(text: String) {
        // Only KIOPlan rows are candidates, so other rows are left out of the shown list even for
        // empty text and reach the adapter only through its allItems.
        val plans = allItems.filterIsInstance<KIOPlan>()
        // The text is not trimmed; "LEG" matches "Leg Day", and a plan with a null title never
        // matches a non-empty text.
        val shown = if (text.isEmpty()) plans else plans.filter { it.title?.contains(text, ignoreCase = true) == true }
        adapter.allItems = allItems
        adapter.updateItems(ArrayList(shown))
    }
}
