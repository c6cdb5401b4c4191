/*
 * Builds the profile screen's two-tab pager as soon as it is constructed, so the owning fragment's
 * view must already exist. The pager shows the account-details and settings fragment instances
 * held as fields, which lets callers reach them later, and a TabLayoutMediator labels the tabs.
 * When set, the theme's accent colour tints the back button, the selected tab text and the tab
 * indicator.
 */
package com.valterel.kahunas.profile

import android.content.res.ColorStateList
import android.widget.ImageButton
import android.widget.TextView

import androidx.fragment.app.Fragment
import androidx.viewpager2.adapter.FragmentStateAdapter
import androidx.viewpager2.widget.ViewPager2

import com.valterel.kahunas.R
import com.valterel.kahunas.profile.account.AccountDetailsFragment
import com.valterel.kahunas.profile.settings.AccountSettingsFragment
import com.valterel.kahunas.supportingFiles.KIOThemeManager
import com.google.android.material.tabs.TabLayout
import com.google.android.material.tabs.TabLayoutMediator

class ProfilePresenter(var controller: ProfileFragment) {
    var tabLayout: TabLayout? = null
    var viewPager: ViewPager2? = null
    var details = AccountDetailsFragment()
    var settings = AccountSettingsFragment()

    init {
        initUI()
    }

    private fun initUI() {
        tabLayout = controller.requireView().findViewById(R.id.profile_tab_layout)
        viewPager = controller.requireView().findViewById(R.id.view_pager)

        controller.requireView().findViewById<TextView>(R.id.title_text_view).setText(R.string.my_account)


        // Adapter for ViewPager2
        viewPager?.adapter = object : FragmentStateAdapter(controller.childFragmentManager,
            controller.lifecycle) {
            override fun getItemCount(): Int = 2

            // Returns the held instances rather than new ones, so the fragments the provider
            // refreshes are the ones on screen; with an item count of 2, positions beyond 1 never
            // occur.
            override fun createFragment(position: Int): Fragment {
                return when (position) {
                    0 -> details
                    1 -> settings
                    else -> Fragment()
                }
            }
        }

        tabLayout?.let { tabLayout ->
            viewPager?.let { viewPager ->
                TabLayoutMediator(tabLayout, viewPager) { tab, position ->
                    tab.text = when (position) {
                        0 -> "Personal Information"
                        1 -> "Settings"
                        else -> ""
                    }
                }.attach()
            }
        }

        setTheme()
    }

    fun setTheme() {
        val accentColor = KIOThemeManager.shared.accentColor()
        // Nothing is tinted when the theme manager has no accent colour.
        accentColor?.let {
            controller.requireView().findViewById<ImageButton>(R.id.back_button).apply {
                this.imageTintList = ColorStateList.valueOf(it)
            }
            tabLayout?.setTabTextColors(R.color.SecondaryTextColor, accentColor)
            // Resolves the secondary text colour against the fragment's theme, and is skipped when
            // the fragment has no context.
            controller.context?.resources?.getColor(R.color.SecondaryTextColor, controller.context?.theme)?.let { color ->
                tabLayout?.setTabTextColors(color, accentColor)
            }
            tabLayout?.setSelectedTabIndicatorColor(accentColor)
        }
    }
}
