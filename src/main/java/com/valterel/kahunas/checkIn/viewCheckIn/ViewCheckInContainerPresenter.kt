/*
 * Drives the check-in container screen for its fragment. On creation it looks up the header, pager
 * and menu views, hides the user bar and the menu, applies the accent tint and shows the one-time
 * swipe hint. setupPages loads a list of check-ins into the pager, one page fragment each, and
 * keeps the title showing the current page's name, while setUser fills in and reveals the user
 * bar. The menu's delete and complete actions go to the fragment's provider with the pager's
 * current index. The fragment's view must exist and its view model must be set before this is
 * constructed.
 */
package com.valterel.kahunas.checkIn.viewCheckIn

import android.content.res.ColorStateList
import android.view.Menu
import android.view.View
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.PopupMenu
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.viewpager2.adapter.FragmentStateAdapter
import androidx.viewpager2.widget.ViewPager2
import com.bumptech.glide.Glide
import com.valterel.kahunas.R
import com.valterel.kahunas.checkIn.viewCheckIn.viewCheckInPage.ViewCheckInFragment
import com.valterel.kahunas.supportingFiles.DataManager
import com.valterel.kahunas.supportingFiles.Extensions
import com.valterel.kahunas.supportingFiles.KIOThemeManager
import com.valterel.kahunas.supportingFiles.model.KIOCheckIn
import com.valterel.kahunas.supportingFiles.model.KIOUser
import com.valterel.kahunas.supportingFiles.network.ApiHelper
import com.valterel.kahunas.uiUtils.Section

class ViewCheckInContainerPresenter(var controller: ViewCheckInContainerFragment) {

    var viewPager : ViewPager2? = null

    var userView: LinearLayout? = null
    var menuButton: ImageButton? = null
    private var pageCallback: ViewPager2.OnPageChangeCallback? = null

    /**
     * Runs on construction, so the fragment's view and view model must already be in place; the !!
     * lookups throw otherwise.
     */
    init {
        this.initUI()
        this.showSwipeHint()
    }
    private fun initUI() {

        userView = controller.view!!.findViewById(R.id.top_user_view)
        userView?.visibility = View.GONE

        if (controller.viewModel.isQnA) {
            controller.view!!.findViewById<TextView>(R.id.title_text_view).text = Section.InitQnA.title
        }
        else {
            controller.view!!.findViewById<TextView>(R.id.title_text_view).setText(R.string.check_in)
        }

        viewPager = controller.view!!.findViewById(R.id.view_pager)

        menuButton = controller.view!!.findViewById(R.id.menu_button)
        menuButton?.visibility = View.GONE

        menuButton?.setOnClickListener {

            val popup = PopupMenu(controller.context, it)

            // Item ids 1 and 2 select the action below; completing is only offered when the
            // signed-in user is a coach.
            popup.menu.add(Menu.NONE, 1, 1, "Delete Check In")
            if (DataManager.shared.currentUser?.isCoach == true) {
                popup.menu.add(Menu.NONE, 2, 2, "Complete Check In")
            }

            popup.setOnMenuItemClickListener {
                when(it.itemId) {
                    1 -> {
                        viewPager?.let {
                            controller.provider?.deleteCheckInAt(it.currentItem)
                        }
                    }
                    2 -> {
                        viewPager?.let {
                            controller.provider?.completeCheckInPressedAt(it.currentItem)
                        }
                    }
                }

                return@setOnMenuItemClickListener true
            }

            popup.show()
        }

        setTheme()
    }

    fun setupPages(items: ArrayList<KIOCheckIn>?, currentPage: Int, qna: Boolean) {

        // Compared before the adapter is replaced. On the first call the old count is null, so any
        // list, such as one of three items, triggers the jump. A later call with a list of the
        // same size skips the jump and the title change.
        val needsToSet: Boolean = (viewPager?.adapter?.itemCount != items?.size)

        viewPager?.adapter = object : FragmentStateAdapter(controller) {
            // on below line we are creating a method
            // to get item count as size of our list.
            override fun getItemCount(): Int {
                return items?.size ?: 0
            }

            override fun createFragment(position: Int): Fragment {
                return ViewCheckInFragment().apply {
                    // Each page takes the user held by the view model at the moment the page is
                    // created.
                    currentUser = controller.viewModel.currentUser.value

                    this.qna = qna
                    checkIn = items?.get(position)
                }
            }
        }

        if (needsToSet) {
            // Jumps without animation; an empty list has no page to name.
            viewPager?.setCurrentItem(currentPage,  false)
            items?.getOrNull(currentPage)?.checkin_name?.let {
                controller.view!!.findViewById<TextView>(R.id.title_text_view).text = it
            }
        }

        // The callback of an earlier call is removed, so only the current list names the page.
        pageCallback?.let { viewPager?.unregisterOnPageChangeCallback(it) }
        viewPager?.registerOnPageChangeCallback(object : ViewPager2.OnPageChangeCallback() {
            override fun onPageSelected(position: Int) {
                items?.get(position)?.checkin_name?.let {
                    controller.view!!.findViewById<TextView>(R.id.title_text_view).text = it
                }
            }
        }.also { pageCallback = it })

        // Only a non-empty list outside QnA mode makes the menu visible.
        if (!items.isNullOrEmpty() && !qna) {
            menuButton?.visibility = View.VISIBLE
        }
    }

    fun setUser(user: KIOUser) {

        // The avatar URL goes through ApiHelper before Glide loads it into the image view.
        Glide.with(controller.view!!.findViewById<ImageView>(R.id.avatar_image_view).context).load(ApiHelper().getUrlWithHeaders(user.profile)).into(controller.view!!.findViewById(R.id.avatar_image_view))

        controller.view!!.findViewById<TextView>(R.id.user_name_text_view).text = user.fullName

        // Reveals the user bar that initUI hid.
        userView?.visibility = View.VISIBLE
    }

    fun setTheme() {
        // With no accent color, the buttons keep the tint from the layout.
        KIOThemeManager.shared.accentColor()?.let { color ->
            controller.view!!.findViewById<ImageButton>(R.id.back_button).imageTintList = ColorStateList.valueOf(color)
            controller.view!!.findViewById<ImageButton>(R.id.chat_button).imageTintList = ColorStateList.valueOf(color)
            menuButton?.imageTintList = ColorStateList.valueOf(color)
        }
    }

    fun showSwipeHint() {
        val alreadyShown: String? = DataManager.shared.getSavedString("showSwipeHint")

        // Any saved value other than "true", including none, shows the hint.
        if (alreadyShown != "true") {
            controller.activity?.let { activity ->
                with(Extensions) {
                    activity.showAlert(null, "Use swipe gesture to switch between check ins", "Ok", { dialogInterface ,i -> dialogInterface.dismiss() })
                }
            }
            // Saved even when no activity was available to show the alert, so the hint is offered
            // at most once.
            DataManager.shared.saveString("true", "showSwipeHint")
        }
    }
}
