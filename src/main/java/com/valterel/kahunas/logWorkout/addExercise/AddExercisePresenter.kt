package com.valterel.kahunas.logWorkout.addExercise

import android.widget.EditText
import android.widget.ImageButton
import android.widget.TextView
import androidx.core.widget.NestedScrollView
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.valterel.kahunas.R
import com.valterel.kahunas.supportingFiles.model.KIOExercise
import com.valterel.kahunas.videoLib.VideoLibAdapter

/** The add-exercise screen's views: the library's search, list and paging, a tap picking the row. */
class AddExercisePresenter(var controller: AddExerciseFragment) {

    /** The library's rows; a tap on a row goes to onExerciseSelect (the video button still plays). */
    class ExerciseAdapter(val list: VideoLibAdapter) {
        /**
         * Reads and writes VideoLibAdapter.clickListener directly, so there is a single listener;
         * setting it replaces any other.
         */
        var onExerciseSelect: ((KIOExercise) -> Unit)?
            get() = list.clickListener
            set(value) { list.clickListener = value }
    }

    /**
     * requireView throws without a view, so build this only from onViewCreated or later.
     */
    private val view = controller.requireView()
    var adapter = ExerciseAdapter(VideoLibAdapter())
    var searchTextField: EditText? = view.findViewById(R.id.search_edit_text)
    var clearButton: ImageButton? = view.findViewById(R.id.clear_search_button)
    var scrollView: NestedScrollView? = view.findViewById(R.id.scroll_view)
    var swipeRefreshLayout: SwipeRefreshLayout? = view.findViewById(R.id.swipe_refresh_layout)

    init {
        // The layout is shared with the library screen, so its title is replaced here.
        view.findViewById<TextView>(R.id.title_text_view).text = "Add Exercise"
        view.findViewById<RecyclerView>(R.id.recycler_view).adapter = adapter.list
    }

    fun updateList(array: ArrayList<KIOExercise>) {
        // Replaces the rows rather than adding to them.
        adapter.list.updateItems(array)
    }

    fun clearViews() {
        searchTextField?.setText("")
    }
}
