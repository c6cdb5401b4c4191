/*
 * Presents a full-height bottom sheet where the user searches and picks either a client or a
 * workout plan, fetching results page by page from the server. The caller supplies the kind and a
 * pick callback through newInstance. onViewCreated wires the search field, the clear and close
 * buttons, the list and a scroll listener, then loads page 1. Every load reads the current search
 * text and the shared page counter, and its reply either replaces the list on page 1 or extends it
 * on later pages. Tapping a row forwards the item to the caller's callback and closes the sheet.
 */
package com.valterel.kahunas.calendar.editEvent

import android.app.Activity
import android.app.Dialog
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.util.DisplayMetrics
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.TextView

import androidx.core.widget.NestedScrollView
import androidx.recyclerview.widget.RecyclerView

import com.valterel.kahunas.R
import com.valterel.kahunas.supportingFiles.Extensions
import com.valterel.kahunas.supportingFiles.model.KIOUser
import com.valterel.kahunas.supportingFiles.model.KIOWorkoutPlan
import com.valterel.kahunas.supportingFiles.network.ApiClient
import com.valterel.kahunas.supportingFiles.network.ApiHelper
import com.valterel.kahunas.supportingFiles.network.ApiResponse
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.google.gson.Gson

class ChooseItemDialogFragment : BottomSheetDialogFragment() {

    val adapter = ChooseItemAdapter()
    /**
     * Rows accumulated across pages for the current search; each reply assigns a new list here
     * rather than changing the old one.
     */
    var items = arrayListOf<Any>()

    /**
     * One-based page for the next request; any new search resets it to 1 and loadMore advances it.
     */
    var page = 1

    var onItemClick: ((Any) -> Unit)? = null
    var clearButton: ImageButton? = null

    /**
     * Chooses which endpoint is called and which title shows; any value other than WorkoutPlan is
     * handled as clients.
     */
    var type = ChooseItemType.Client

    companion object {
        /**
         * Stores the kind and the callback directly on the new fragment rather than in its
         * arguments bundle.
         */
        fun newInstance(
            type: ChooseItemType, onItemClick: (Any) -> Unit
        ): ChooseItemDialogFragment {
            val fragment = ChooseItemDialogFragment()
            fragment.onItemClick = onItemClick
            fragment.type = type
            return fragment
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setStyle(STYLE_NO_FRAME, R.style.AppBottomSheetDialogTheme)
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val dialog = super.onCreateDialog(savedInstanceState)
        // Sizing is deferred to the show listener so the sheet container can be looked up among
        // the dialog's views.
        dialog.setOnShowListener { dialogInterface ->
            val bottomSheetDialog = dialogInterface as BottomSheetDialog
            setupFullHeight(bottomSheetDialog)
        }
        return dialog
    }

    private fun setupFullHeight(bottomSheetDialog: BottomSheetDialog) {
        // Stretch the bottom sheet to the full window height and expand it
        val bottomSheet =
            bottomSheetDialog.findViewById<FrameLayout>(com.google.android.material.R.id.design_bottom_sheet)!!
        val behavior = BottomSheetBehavior.from(bottomSheet)

        val layoutParams = bottomSheet.layoutParams
        val windowHeight = getWindowHeight()

        // With no layout params the height is left unchanged, though the sheet is still expanded.
        layoutParams?.height = windowHeight
        bottomSheet.layoutParams = layoutParams
        behavior.state = BottomSheetBehavior.STATE_EXPANDED
    }

    private fun getWindowHeight(): Int {
        // Height of the default display in pixels
        val displayMetrics = DisplayMetrics()
        (context as Activity?)?.windowManager?.defaultDisplay?.getMetrics(displayMetrics)
        return displayMetrics.heightPixels
    }


    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_choose_item, container, false)
    }

    var searchTextField: EditText? = null

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {

        searchTextField = requireView().findViewById(R.id.search_edit_text)

        clearButton = requireView().findViewById(R.id.clear_search_button)

        requireView().findViewById<ImageView?>(R.id.close_button)?.setOnClickListener {
            dismiss()
        }

        // Wraps the caller's callback so that a pick always closes the sheet, even when no
        // callback was set.
        adapter.onItemClick = { item ->
            onItemClick?.invoke(item)
            dismiss()
        }

        if (type == ChooseItemType.WorkoutPlan) {
            requireView().findViewById<TextView>(R.id.title_text_view).text = "Workout Plans"
        } else {
            requireView().findViewById<TextView>(R.id.title_text_view).text = "Clients"
        }

        setupSearch()

        requireView().findViewById<RecyclerView>(R.id.recycler_view).adapter = adapter

        // Load the next page once the scroll view reaches the bottom
        requireView().findViewById<NestedScrollView?>(R.id.scroll_view)?.setOnScrollChangeListener { v: NestedScrollView, _: Int, scrollY: Int, _: Int, _: Int ->
            if (scrollY == (v.getChildAt(0).measuredHeight - v.measuredHeight)) {
                loadMore()
            }
        }

        loadData()
    }

    var loadMoreEnabled = true

    /**
     * Once a failure message contains "found", paging stops until a new search starts again from
     * page 1.
     */
    fun loadMore() {
        // The page is advanced before the request, so the load asks for the following page.
        if (loadMoreEnabled) {
            page++
            loadData()
        }
    }

    fun setupSearch() {
        searchTextField?.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}

            // Every edit, down to each typed character, restarts at page 1 and sends a request;
            // the callbacks discard replies for outdated text.
            override fun afterTextChanged(s: Editable?) {
                page = 1
                loadData()
            }
        })

        searchTextField?.setOnEditorActionListener { _, actionId, _ ->
            if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                page = 1
                activity?.let { Extensions.closeSoftKeyboard(it, searchTextField) }
                loadData()
            }
            // Returning false lets the default editor-action handling continue after the search
            // runs.
            false
        }

        clearButton?.setOnClickListener {
            page = 1
            searchTextField?.setText("")
            activity?.let { Extensions.closeSoftKeyboard(it, searchTextField) }
            loadData()
        }
    }

    fun loadData() {
        // Starting over at page 1 re-enables paging that an earlier "found" failure switched off.
        if (page == 1) loadMoreEnabled = true
        val textSearch = searchTextField?.text.toString()

        if (type == ChooseItemType.WorkoutPlan) loadWorkoutPlans(textSearch)
        else loadClients(textSearch)
    }

    fun loadClients(textSearch: String) {
        ApiClient.clients(page, textSearch, object : ApiHelper.ApiRequestCallback {
            override fun onResponse(response: ApiResponse?) {

                Log.d("API", response.toString())
                // A reply for a search text no longer in the field is dropped.
                if (textSearch != searchTextField?.text.toString()) return

                // Any parse failure, such as missing or non-array data, is caught and printed and
                // leaves the shown list unchanged.
                try {
                    val clients =
                        Gson().fromJson<Array<KIOUser>>(response?.data?.asJsonArray, Array<KIOUser>::class.java)
                            .asList()

                    var newItems = ArrayList<Any>(clients)
                    // Later pages keep the earlier rows first: with 20 rows shown and 20 arriving
                    // for page 2, the list becomes the old 20 followed by the new 20.
                    if (page > 1) {
                        newItems.addAll(0, items)
                    }

                    items = newItems
                    adapter.updateItems(items)

                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }

            override fun onFailure(code: Int?, message: String?, response: ApiResponse?) {
                if (textSearch != searchTextField?.text.toString()) return

                // Only a message containing "found" in any letter case stops paging; other
                // failures change neither paging nor the list.
                if ((message ?: "").contains("found", ignoreCase = true)) {
                    loadMoreEnabled = false
                    // A search with no results at all shows no rows, not the previous search's.
                    if (page == 1) { items = arrayListOf(); adapter.updateItems(items) }
                }
            }
        })
    }

    fun loadWorkoutPlans(textSearch: String) {
        // Follows the same flow as loadClients, but against the workout-plan endpoint and parsing
        // KIOWorkoutPlan items.
        ApiClient.allWorkoutPlans(page, textSearch, object : ApiHelper.ApiRequestCallback {
            override fun onResponse(response: ApiResponse?) {

                Log.d("API", response.toString())
                // A reply for a search text no longer in the field is dropped.
                if (textSearch != searchTextField?.text.toString()) return

                try {
                    var workouts =
                        Gson().fromJson<Array<KIOWorkoutPlan>>(response?.data?.asJsonArray, Array<KIOWorkoutPlan>::class.java)
                            .asList()

                    var newItems = ArrayList<Any>(workouts)
                    // As with clients, rows from earlier pages stay ahead of the newly fetched
                    // plans.
                    if (page > 1) {
                        newItems.addAll(0, items)
                    }

                    items = newItems
                    adapter.updateItems(items)

                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }

            override fun onFailure(code: Int?, message: String?, response: ApiResponse?) {
                if (textSearch != searchTextField?.text.toString()) return

                // Follows the same "found" rule as for clients: paging stops, and a first page
                // with no results clears the list.
                if ((message ?: "").contains("found", ignoreCase = true)) {
                    loadMoreEnabled = false
                    // A search with no results at all shows no rows, not the previous search's.
                    if (page == 1) { items = arrayListOf(); adapter.updateItems(items) }
                }
            }
        })
    }

}
