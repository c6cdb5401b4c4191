/*
 * Looks up the client check-ins screen's views and gives them their setup: the title text, a
 * CheckInsAdapter on the recycler, and the theme's accent colour on the back button. The scroll
 * view, recycler and refresh layout stay in public fields for other code to use, and updateList
 * forwards new check-ins to the adapter. The fragment's view must exist before construction, since
 * every lookup goes through requireView.
 */
package com.valterel.kahunas.checkIn.clientCheckIns

import android.content.res.ColorStateList
import android.widget.ImageButton
import android.widget.TextView
import androidx.core.widget.NestedScrollView
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.valterel.kahunas.R
import com.valterel.kahunas.checkIn.checkIns.CheckInsAdapter
import com.valterel.kahunas.supportingFiles.KIOThemeManager
import com.valterel.kahunas.supportingFiles.model.KIOCheckIn

class ClientCheckInsPresenter(
    var controller: ClientCheckInsFragment
) {
    var scrollView: NestedScrollView? = null
    var itemsRecycler: RecyclerView? = null
    var swipeRefreshLayout: SwipeRefreshLayout? = null

    init {
        initUI()

        setTheme()
    }

    fun setTheme() {
        // The tint is applied only when the theme supplies an accent colour; otherwise the
        // layout's own tint stays.
        KIOThemeManager.shared.accentColor()?.let {
            controller.requireView().findViewById<ImageButton>(R.id.back_button).imageTintList = ColorStateList.valueOf(it)
        }
    }

    private fun initUI() {
        controller.requireView().findViewById<TextView>(R.id.title_text_view).setText(R.string.check_ins)

        scrollView = controller.requireView().findViewById(R.id.scroll_view)

        itemsRecycler = controller.requireView().findViewById(R.id.recycler_view)
        itemsRecycler?.adapter = CheckInsAdapter()

        swipeRefreshLayout = controller.requireView().findViewById(R.id.swipe_refresh_layout)
    }

    fun updateList(array: ArrayList<KIOCheckIn>) {
        // If the recycler is missing or holds another adapter type, the as? cast yields null and
        // the update is dropped.
        val adapter = itemsRecycler?.adapter as? CheckInsAdapter

        adapter?.updateItems(array)
    }
}
