/*
 * Binds the exercise library screen of a VideoLibFragment. Its constructor looks up the views and
 * attaches the adapter, so it must be created after the fragment's view exists. After that,
 * updateList passes data to the adapter, clearViews empties the search field and setTheme applies
 * the accent colour.
 */
package com.valterel.kahunas.videoLib

import android.content.res.ColorStateList
import android.widget.EditText
import android.widget.ImageButton
import android.widget.TextView
import androidx.core.widget.NestedScrollView
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.valterel.kahunas.R
import com.valterel.kahunas.supportingFiles.KIOThemeManager
import com.valterel.kahunas.supportingFiles.setCursorColor
import com.valterel.kahunas.supportingFiles.model.KIOExercise

class VideoLibPresenter(var controller: VideoLibFragment) {

    var adapter = VideoLibAdapter()

    // UI params
    var itemsRecycler: RecyclerView? = null
    var scrollView: NestedScrollView? = null
    var searchTextField: EditText? = null
    var clearButton: ImageButton? = null
    var swipeRefreshLayout: SwipeRefreshLayout? = null

    /**
     * controller.view is force-unwrapped here, so building the presenter before onCreateView
     * returns, or after the view is destroyed, throws.
     */
    init {
        initUI()
    }

    private fun initUI() {
        controller.view!!.findViewById<TextView>(R.id.title_text_view).text =
            "Exercise Library"

        this.searchTextField = controller.view!!.findViewById(R.id.search_edit_text)
        this.clearButton = controller.view!!.findViewById(R.id.clear_search_button)
        this.scrollView = controller.view!!.findViewById(R.id.scroll_view)

        itemsRecycler = controller.view!!.findViewById(R.id.recycler_view)
        itemsRecycler?.adapter = adapter

        this.swipeRefreshLayout = controller.view!!.findViewById(R.id.swipe_refresh_layout)

        setTheme()
    }

    /**
     * A null list clears the rows.
     */
    fun updateList(array: ArrayList<KIOExercise>?) {
        this.adapter.updateItems(array)
    }

    fun clearViews() {
        this.searchTextField?.setText("")
    }

    /**
     * Also public so it can be re-run later; with no accent colour nothing is tinted.
     */
    fun setTheme() {
        KIOThemeManager.shared.accentColor()?.let {
            // The search field cursor and the back button share the accent colour.
            this.searchTextField?.setCursorColor(controller.requireContext(), it)

            controller.view!!.findViewById<ImageButton>(R.id.back_button).imageTintList =
                ColorStateList.valueOf(
                    it
                )
        }
    }
}
