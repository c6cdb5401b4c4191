/*
 * Shows one client's daily check-ins as tabbed pages: habits, weight, progress photos and data.
 * The client arrives as a JSON user in the "user" argument and is held in the view model's
 * currentUser. An observer copies each new value into the four page fields, and the restore loop
 * and the pager's adapter keep those fields pointed at the page objects in use. When the user
 * carries a uuid but no habit form, it is fetched first, and the tabs are built only after the
 * reply or the failure, so the page count reflects the loaded fields. initUI then wires the pager,
 * the tab titles and the accent theme.
 */
package com.valterel.kahunas.checkIn.viewDailyCheckIns

import android.content.res.ColorStateList
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageButton
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import androidx.viewpager2.adapter.FragmentStateAdapter
import androidx.viewpager2.widget.ViewPager2
import com.valterel.kahunas.R
import com.valterel.kahunas.checkIn.viewDailyCheckIns.habits.ViewDailyHabitsFragment
import com.valterel.kahunas.checkIn.viewDailyCheckIns.photos.ProgressPhotosFragment
import com.valterel.kahunas.checkIn.viewDailyCheckIns.weight.ViewDailyWeightFragment
import com.valterel.kahunas.coach.clientView.data.ClientDataTabFragment
import com.valterel.kahunas.supportingFiles.KIOThemeManager
import com.valterel.kahunas.supportingFiles.model.KIOUser
import com.valterel.kahunas.supportingFiles.network.ApiClient
import com.valterel.kahunas.supportingFiles.network.ApiHelper
import com.valterel.kahunas.supportingFiles.network.ApiResponse
import com.valterel.kahunas.uiUtils.Section
import com.google.android.material.tabs.TabLayout
import com.google.android.material.tabs.TabLayoutMediator
import com.google.gson.Gson

class ViewDailyCheckInsFragment : Fragment() {

    /**
     * Created in onViewCreated; every other member reads the client from its currentUser.
     */
    lateinit var viewModel: ViewDailyCheckInsViewModel
    /**
     * The pages the pager shows: each one it creates or the system restores takes its place here,
     * so the user set in the observer reaches the objects the pager shows.
     */
    var habitsFragment = ViewDailyHabitsFragment()
    var weightFragment = ViewDailyWeightFragment()
    var photosFragment = ProgressPhotosFragment()
    var dataFragment = ClientDataTabFragment()

    /**
     * Found in initUI, so both stay null until the tabs are built; setTheme and the mediator reach
     * them through safe calls.
     */
    var tabLayout: TabLayout? = null
    var viewPager: ViewPager2? = null


    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_view_daily_check_ins, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        viewModel = ViewModelProvider(this).get(ViewDailyCheckInsViewModel::class.java)
        // A missing argument gives a null string, which Gson turns into a null user; the pages
        // then get null and no fetch is made.
        viewModel.currentUser.value =
            Gson().fromJson(arguments?.getString("user"), KIOUser::class.java)
        // Pages restored with this screen are not the instances above; they take the user too.
        childFragmentManager.fragments.forEach {
            when (it) {
                is ViewDailyHabitsFragment -> habitsFragment = it.apply { user = viewModel.currentUser.value }
                is ViewDailyWeightFragment -> weightFragment = it.apply { user = viewModel.currentUser.value }
                is ProgressPhotosFragment -> photosFragment = it.apply { user = viewModel.currentUser.value }
                is ClientDataTabFragment -> dataFragment = it.apply { user = viewModel.currentUser.value }
            }
        }

        // Tied to the view's lifecycle; the value set after the fetch below reaches the pages
        // through here.
        viewModel.currentUser.observe(viewLifecycleOwner) {
            habitsFragment.user = it
            weightFragment.user = it
            photosFragment.user = it
            dataFragment.user = it
        }

        // A user handed with its uuid alone (a daily-habits notification) is loaded first, as the
        // tabs follow its form fields.
        val handed = viewModel.currentUser.value
        // For example, a user with a uuid and a null habit_form_id is fetched first; a user with a
        // habit_form_id, or with no uuid, builds the tabs at once.
        if (handed?.uuid != null && handed.habit_form_id == null) {
            ApiClient.client(handed.uuid!!, object : ApiHelper.ApiRequestCallback {
                override fun onResponse(response: ApiResponse?) {
                    if (view == null) return
                    // A reply that does not parse to a user leaves the handed user in place; the
                    // tabs are built either way.
                    Gson().fromJson(response?.data, KIOUser::class.java)?.let { viewModel.currentUser.value = it }
                    initUI()
                }

                // On failure the tabs are built from the handed user, which has no habit form and
                // so shows the photos page alone.
                override fun onFailure(code: Int?, message: String?, response: ApiResponse?) {
                    if (view != null) initUI()
                }
            })
        } else {
            initUI()
        }



        requireView().findViewById<ImageButton>(R.id.back_button).setOnClickListener {
            activity?.onBackPressed()
        }


    }

    private fun initUI() {

        tabLayout = requireView().findViewById(R.id.tab_layout)
        viewPager = requireView().findViewById(R.id.view_pager)


        val title = requireView().findViewById<TextView>(R.id.title_text_view)
        title.text = Section.DailyCheckIns.title

        viewPager?.adapter = object : FragmentStateAdapter(childFragmentManager, lifecycle) {
            override fun getItemCount(): Int {
                // With no habit form the pager has one page; otherwise an allow_graph_data of 1
                // adds the data tab. For example, habit_form_id "5" with allow_graph_data 1 gives
                // 4 pages, and with allow_graph_data 0 or null it gives 3.
                return if (viewModel.currentUser.value?.habit_form_id.isNullOrEmpty()) {
                    1
                } else if (viewModel.currentUser.value?.allow_graph_data != null && viewModel.currentUser.value?.allow_graph_data == 1) {
                    4
                } else {
                    3
                }
            }

            override fun createFragment(position: Int): Fragment {
                // Must agree with getItemCount: with no habit form the single page is the photos
                // fragment, whatever the position. Each call gives a new page, as the pager adds
                // what it returns.
                val user = viewModel.currentUser.value
                return if (viewModel.currentUser.value?.habit_form_id.isNullOrEmpty()) {
                    ProgressPhotosFragment().also { it.user = user; photosFragment = it }
                } else {
                    // Positions follow the tab titles set by the mediator below; the plain
                    // Fragment covers any position past 3.
                    when (position) {
                        0 -> ViewDailyHabitsFragment().also { it.user = user; habitsFragment = it }
                        1 -> ViewDailyWeightFragment().also { it.user = user; weightFragment = it }
                        2 -> ProgressPhotosFragment().also { it.user = user; photosFragment = it }
                        3 -> ClientDataTabFragment().also { it.user = user; dataFragment = it }
                        else -> Fragment()
                    }
                }

            }
        }
        // Tab titles follow the same rule as getItemCount and createFragment, so a single page is
        // titled Progress Photos.
        tabLayout?.let { tabs ->
            viewPager?.let { pager ->
                TabLayoutMediator(tabs, pager) { tab, position ->
                    tab.text = if (viewModel.currentUser.value?.habit_form_id.isNullOrEmpty()) {
                        "Progress Photos"
                    } else {
                        when (position) {
                            0 -> "Daily Habits"
                            1 -> "Weight"
                            2 -> "Progress Photos"
                            3 -> "Data"
                            else -> ""
                        }
                    }

                    viewPager?.setCurrentItem(tab.position, true)
                }.attach()
            }
        }

        setTheme()
    }

    fun setTheme() {
        // With no accent color, the layout's own colors are left as they are.
        val color = KIOThemeManager.shared.accentColor()
        if (color != null) {
            requireView().findViewById<ImageButton>(R.id.back_button).imageTintList =
                ColorStateList.valueOf(color)

            tabLayout?.setTabTextColors(R.color.SecondaryTextColor, color)

            // Unselected tabs get the resolved secondary text color and the selected tab gets the
            // accent; this is the pair the tabs end up with.
            context?.resources?.let {
                tabLayout?.setTabTextColors(
                    it.getColor(R.color.SecondaryTextColor, context?.theme),
                    color
                )
            }

            tabLayout?.setSelectedTabIndicatorColor(color)
        }
    }

}
