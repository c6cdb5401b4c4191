/*
 * Lets the user edit a diet plan held in the shared view model. The title field writes straight
 * into the plan, and each diet day gets its own EditDietDayFragment, shown as a tabbed page in a
 * ViewPager2. setData rebuilds the page list from plan.diet_days and calls initViewPager. Day
 * pages report back through changeCallback, and addDayPressed appends a day together with its
 * page, so fragments and diet_days must stay aligned index for index.
 */
package com.valterel.kahunas.coach.editPlan.diet

import android.content.res.ColorStateList
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.ImageButton
import androidx.fragment.app.Fragment
import androidx.viewpager2.adapter.FragmentStateAdapter
import androidx.viewpager2.widget.ViewPager2
import com.valterel.kahunas.R
import com.valterel.kahunas.coach.editPlan.EditPlanBaseFragment
import com.valterel.kahunas.supportingFiles.KIOThemeManager
import com.valterel.kahunas.supportingFiles.model.KIODietDay
import com.valterel.kahunas.supportingFiles.model.KIODietPlan
import com.valterel.kahunas.supportingFiles.model.KIOPlan
import com.google.android.material.tabs.TabLayout
import com.google.android.material.tabs.TabLayoutMediator

class EditDietPlanFragment : EditPlanBaseFragment() {
    var tabLayout: TabLayout? = null
    var viewPager: ViewPager2? = null

    /**
     * Position i holds the editor for diet_days[i]. The adapter's item count and createFragment
     * read this list directly, so it must change in step with the plan's day list and with adapter
     * notifications.
     */
    var fragments: ArrayList<Fragment> = ArrayList()
    var tabLayoutMediator: TabLayoutMediator? = null

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View {
        // initUI and initTargets look up save_button, title_input_text, tab_layout, view_pager,
        // back_button and add_day_button in this layout; back_button is looked up without a null
        // check.
        return inflater.inflate(R.layout.fragment_edit_workout, container, false)
    }

    override fun initUI() {
        saveButton = requireView().findViewById(R.id.save_button)
        titleField = requireView().findViewById(R.id.title_input_text)
        notesField = null

        tabLayout = requireView().findViewById(R.id.tab_layout)
        viewPager = requireView().findViewById(R.id.view_pager)
    }

    override fun initTargets() {
        requireView().findViewById<ImageButton>(R.id.back_button).setOnClickListener {
            activity?.onBackPressed()
        }

        saveButton?.setOnClickListener {
            savePlanPressed()
        }

        titleField?.addTextChangedListener(
            object : TextWatcher {
                override fun beforeTextChanged(
                    s: CharSequence?,
                    start: Int,
                    count: Int,
                    after: Int,
                ) {
                }

                override fun onTextChanged(
                    s: CharSequence?,
                    start: Int,
                    before: Int,
                    count: Int,
                ) {
                }

                override fun afterTextChanged(s: Editable?) {
                    // The cast accepts any KIOPlan, and the title is set on the live plan object
                    // without assigning currentPlan again.
                    val plan = viewModel?.currentPlan?.value as? KIOPlan
                    plan?.title = s.toString()
                }
            },
        )

        requireView().findViewById<Button>(R.id.add_day_button)?.setOnClickListener {
            addDayPressed()
        }
    }

    override fun setTheme() {
        super.setTheme()
        // Without an accent color, nothing below runs, and the views keep whatever super.setTheme
        // and the layout gave them.
        val color = KIOThemeManager.shared.accentColor() ?: return
        requireView().findViewById<ImageButton>(R.id.back_button).imageTintList = ColorStateList.valueOf(color)
        requireView().findViewById<Button>(R.id.add_day_button)?.setBackgroundColor(color)

        tabLayout?.run {
            setTabTextColors(
                R.color.SecondaryTextColor,
                color,
            )
            // The unselected tab color is resolved from the resource through the fragment's theme,
            // which needs a context, and replaces the pair set just above.
            this@EditDietPlanFragment.context?.resources?.getColor(
                R.color.SecondaryTextColor,
                this@EditDietPlanFragment.context?.theme,
            )?.let {
                setTabTextColors(
                    it,
                    color,
                )
            }
            setSelectedTabIndicatorColor(color)
        }
    }

    override fun setData() {
        super.setData()
        // The day pages are rebuilt from scratch, so each one gets an index that matches its
        // current place in diet_days. After a deletion, for example, the old day at index 2 comes
        // back as index 1.
        fragments = arrayListOf()
        val plan = viewModel?.currentPlan?.value as? KIODietPlan

        if (plan != null) {
            titleField?.setText(plan.title)
            // Create a fragment for each item in the list
            if (plan.diet_days != null) {
                for ((index, item) in plan.diet_days!!.withIndex()) {
                    fragments.add(
                        EditDietDayFragment(
                            item,
                            plan.type,
                            changeCallback,
                            index,
                        ),
                    )
                }
            }

            initViewPager()
        }
    }

    /**
     * dayNumber is the index the day page was built with. A non-null dietDay replaces that entry.
     * A null dietDay removes it and forces a full rebuild, because every later day moves down one
     * index.
     */
    private val changeCallback: (dietDay: KIODietDay?, dayNumber: Int, isSave: Boolean) -> Unit = { dietDay, dayNumber, isSave ->
        val plan = viewModel?.currentPlan?.value as? KIODietPlan
        if (plan != null) {
            if (dietDay != null) {
                plan.diet_days?.set(dayNumber, dietDay)
                viewModel?.currentPlan?.value = plan
                if (isSave == true) {
                    // The visible page is saved before notifyItemChanged and restored afterwards
                    // without animation.
                    val currentTab = viewPager?.currentItem ?: 0
                    viewPager?.adapter?.notifyItemChanged(dayNumber)
                    viewPager?.setCurrentItem(currentTab, false)
                }
            } else {
                plan.diet_days?.removeAt(dayNumber)
                viewModel?.currentPlan?.value = plan
                // A rebuild, rather than notifyItemRemoved, gives every remaining page its new
                // index for later callbacks.
                setData()
            }
        }
    }

    fun initViewPager() {
        viewPager?.adapter =
            object : FragmentStateAdapter(childFragmentManager, lifecycle) {
                override fun getItemCount(): Int {
                    return fragments.size
                }

                override fun createFragment(position: Int): Fragment {
                    return fragments[position]
                }
            }

        tabLayout?.run {
            viewPager?.let {
                // Tab titles come from the plan by position, so they follow the day order in
                // diet_days. The mediator of an earlier call is detached first, so its tab and
                // page listeners do not pile up.
                tabLayoutMediator?.detach()
                tabLayoutMediator = TabLayoutMediator(this, it) { tab, position ->
                    val plan = viewModel?.currentPlan?.value as? KIODietPlan
                    // Titles are read from the plan when the tabs are bound. If the plan is not a
                    // KIODietPlan, the tab text is null.
                    tab.text = plan?.getDayTitle(position)
                    viewPager?.currentItem = tab.position
                }
                tabLayoutMediator?.attach()
            }
        }
    }

    private fun addDayPressed() {
        val plan = viewModel?.currentPlan?.value as? KIODietPlan
        if (plan != null) {
            if (plan.diet_days == null) {
                plan.diet_days = ArrayList()
            }
            // The title numbers the day by the new count: with two days already present, it
            // becomes "Day 3".
            val title = "Day ${((plan.diet_days ?: emptyList<KIODietDay>()).size + 1)}"
            val newDay = KIODietDay(null, null, null, null, null, null, null, null, title)
            plan.diet_days?.add(newDay)
            viewModel?.currentPlan?.value = plan
            // This is the new day's position (three days gives index 2), and the page is built
            // with the same index so its callbacks write to that entry.
            val index = (plan.diet_days ?: emptyList<KIODietDay>()).size - 1
            fragments.add(EditDietDayFragment(newDay, plan.type, changeCallback, index))
            // The page was already added to fragments, so the adapter's count includes it when the
            // insert is announced. The pager then scrolls to it with animation.
            viewPager?.adapter?.notifyItemInserted(index)
            viewPager?.setCurrentItem(index, true)
        }
    }
}
