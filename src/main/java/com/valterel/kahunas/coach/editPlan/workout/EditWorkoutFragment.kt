/*
 * Edits a workout plan split into days: a title field above a ViewPager2 whose pages, one per
 * entry in the plan's workout_plans list, are EditWorkoutDayFragment instances with matching tabs.
 * setData rebuilds the fragments list from the view model's current plan and installs a fresh
 * adapter that serves those stored instances. Each day fragment reports edits or deletion through
 * one shared callback that writes into the plan and reassigns it to the view model. Adding a day
 * appends a workout and its fragment together, so fragments and workout_plans must stay
 * index-aligned.
 */
package com.valterel.kahunas.coach.editPlan.workout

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
import com.valterel.kahunas.supportingFiles.model.KIOPlan
import com.valterel.kahunas.supportingFiles.model.KIOWorkout
import com.valterel.kahunas.supportingFiles.model.KIOWorkoutPlan
import com.google.android.material.tabs.TabLayout
import com.google.android.material.tabs.TabLayoutMediator

class EditWorkoutFragment :  EditPlanBaseFragment() {
    var tabLayout: TabLayout? = null
    var viewPager : ViewPager2? = null

    /**
     * Position i holds the page for workout_plans[i]; the adapter returns these exact instances
     * rather than creating new ones.
     */
    var fragments = ArrayList<Fragment>()

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_edit_workout, container, false)
    }

    override fun initUI() {
        saveButton = requireView().findViewById<Button>(R.id.save_button)
        titleField = requireView().findViewById<EditText>(R.id.title_input_text)
        // This layout has no notes input, so the inherited field is set to null.
        notesField = null
        tabLayout = requireView().findViewById<TabLayout>(R.id.tab_layout)
        viewPager = requireView().findViewById<ViewPager2>(R.id.view_pager)
    }

    override fun initTargets() {
        requireView().findViewById<ImageButton>(R.id.back_button).setOnClickListener {
            activity?.onBackPressed()
        }

        saveButton?.setOnClickListener {
            savePlanPressed()
        }

        titleField?.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

            }

            // The title is written onto the plan object already held by the view model;
            // currentPlan's value is not reassigned on title edits.
            override fun afterTextChanged(s: Editable?) {
                (viewModel?.currentPlan?.value as? KIOPlan)?.let {
                    it.title = s.toString()
                }
            }
        })

        requireView().findViewById<Button>(R.id.add_day_button)?.setOnClickListener {
            addDayPressed()
        }
    }

    override fun setTheme() {
        super.setTheme()

        KIOThemeManager.shared.accentColor()?.let { accentColor ->
            requireView().findViewById<ImageButton>(R.id.back_button).imageTintList = ColorStateList.valueOf(accentColor)
            requireView().findViewById<Button>(R.id.add_day_button)?.setBackgroundColor(accentColor)
            tabLayout?.setTabTextColors(R.color.SecondaryTextColor, accentColor)
            context?.resources?.let { resources ->
                val secondaryColor = resources.getColor(R.color.SecondaryTextColor, context?.theme)
                // Resolves the secondary text color against the current theme so it can serve as
                // the unselected tab color.
                tabLayout?.setTabTextColors(secondaryColor, accentColor)
            }
            tabLayout?.setSelectedTabIndicatorColor(accentColor)


        }
    }

    // A null workout means the day at the given index was deleted
    private val changeCallback : (KIOWorkout?, Int, Boolean) -> Unit = { workout, index, edited ->
        (viewModel?.currentPlan?.value as? KIOWorkoutPlan)?.let { workoutPlan ->
            if (workout != null) {
                // The index is the position the day fragment was given when it was built, so it
                // must still match its slot in workout_plans.
                workoutPlan.workout_plans?.set(index, workout)
                viewModel?.currentPlan?.value = workoutPlan

                if (edited) {
                    // Saving and restoring currentItem keeps the pager on the page being viewed
                    // after the changed page is refreshed.
                    val current = viewPager?.currentItem ?: 0
                    viewPager?.adapter?.notifyItemChanged(index)
                    viewPager?.setCurrentItem(current, false)
                }
            } else {
                // Removing shifts every later day down by one, which makes the stored indices of
                // those fragments stale.
                workoutPlan.workout_plans?.removeAt(index)
                viewModel?.currentPlan?.value = workoutPlan
                // Rebuilding gives every remaining fragment a fresh index: after deleting day 1 of
                // three days, the old third day would otherwise still write to index 2, which no
                // longer exists.
                setData()
            }
        }
    }

    override fun setData() {
        super.setData()
        fragments = ArrayList<Fragment>()

        // If the plan is not a KIOWorkoutPlan, this returns with fragments emptied and no new
        // adapter installed.
        val workoutPlan = viewModel?.currentPlan?.value as? KIOWorkoutPlan ?: return
        titleField?.setText(workoutPlan.title)

        var index = 0

       // Post-increment hands out indices 0, 1, 2 in list order, matching each workout's position.
       workoutPlan.workout_plans?.forEach {
            val fragment = EditWorkoutDayFragment(
                it,
                workoutPlan,
                changeCallback,
                index++
            )
           fragments.add(fragment)
        }
        initViewPager()
    }

    fun initViewPager() {
        viewPager?.adapter = object : FragmentStateAdapter(childFragmentManager, lifecycle) {
            override fun getItemCount(): Int {
                return fragments.size
            }

            override fun createFragment(position: Int): Fragment {
                return fragments[position]
            }
        }

        val tabs = tabLayout ?: return
        val pager = viewPager ?: return
        // Each tab's title comes from getDayTitle for its page position.
        TabLayoutMediator(tabs, pager) { tab, position ->
            val plan = viewModel?.currentPlan?.value as? KIOWorkoutPlan
            tab.text = plan?.getDayTitle(position)
            viewPager?.setCurrentItem(tab.position, true)
        }.attach()
    }

    private fun addDayPressed() {
        val workoutPlan = viewModel?.currentPlan?.value as? KIOWorkoutPlan ?: return

        if (workoutPlan.workout_plans == null) {
            workoutPlan.workout_plans = ArrayList<KIOWorkout>()
        }

        // The title numbers the new day after the existing ones: with three days already present
        // it becomes "Day 4".
        val title = "Day ${(workoutPlan.workout_plans?.size ?: 0) + 1}"
        val newWorkout = KIOWorkout(
            day = title
        )
        workoutPlan.workout_plans?.add(newWorkout)
        viewModel?.currentPlan?.value = workoutPlan

        // Index of the just-appended workout: a list now holding four days gives index 3.
        val index = (workoutPlan.workout_plans?.size ?: 0) - 1

        val newFragment = EditWorkoutDayFragment(
            newWorkout,
            workoutPlan,
            changeCallback,
            index
        )
        fragments.add(newFragment)

        // The fragment is added before this notification so that getItemCount already reports the
        // new size when the pager handles the insert.
        viewPager?.adapter?.notifyItemInserted(index)
        viewPager?.setCurrentItem(index, true)
    }
}
