/*
 * Looks up the exercise history's views from the fragment's view when it is constructed, so it can
 * only be built once that view exists. The library's exercises appear through a VideoLibAdapter;
 * updateList hands a new list to that adapter, and clearViews empties the search box.
 */
package com.valterel.kahunas.workout.logbook.exercises

import android.widget.EditText
import android.widget.ImageButton
import androidx.core.widget.NestedScrollView
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.valterel.kahunas.R
import com.valterel.kahunas.supportingFiles.KIOThemeManager
import com.valterel.kahunas.supportingFiles.model.KIOExercise
import com.valterel.kahunas.supportingFiles.setCursorColor
import com.valterel.kahunas.videoLib.VideoLibAdapter

/** The exercise history's views: the search box, the list (the library's rows) and its refresh. */
class ExercisesHistoryPresenter(var controller: ExercisesHistoryFragment) {

    var adapter: VideoLibAdapter? = VideoLibAdapter()

    var itemsRecycler: RecyclerView? = null
    var scrollView: NestedScrollView? = null
    var searchTextField: EditText? = null
    var clearButton: ImageButton? = null
    var swipeRefreshLayout: SwipeRefreshLayout? = null

    init {
        // requireView throws if the fragment has no view yet.
        val view = controller.requireView()
        searchTextField = view.findViewById(R.id.search_edit_text)
        clearButton = view.findViewById(R.id.clear_search_button)
        scrollView = view.findViewById(R.id.scroll_view)
        swipeRefreshLayout = view.findViewById(R.id.swipe_refresh_layout)
        itemsRecycler = view.findViewById(R.id.recycler_view)
        itemsRecycler?.adapter = adapter
        // The search cursor takes the theme's accent color only when one is set.
        KIOThemeManager.shared.accentColor()?.let { searchTextField?.setCursorColor(controller.requireContext(), it) }
    }

    fun updateList(array: ArrayList<KIOExercise>) {
        adapter?.updateItems(array)
    }

    fun clearViews() {
        // Clears only the text; the list is left as it is.
        searchTextField?.setText("")
    }
}
