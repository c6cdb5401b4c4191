/*
 * Edits one diet meal and its alternate meals as swipeable pages, with one tab per meal. The meal
 * lives in a view model and is loaded once, either from a JSON "meal" argument or as a new empty
 * meal. setData builds one page fragment for the main meal at position 0 and one for each
 * alternate at index+1, then installs a new pager adapter. Pages report edits through
 * changeCallback, which updates the meal, recomputes its macros and calls saveChanges. saveChanges
 * writes the result as JSON into the previous back stack entry, and it also runs before navigating
 * back.
 */
package com.valterel.kahunas.coach.editPlan.diet

import android.content.res.ColorStateList
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageButton
import android.widget.TextView

import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import androidx.navigation.fragment.findNavController
import androidx.viewpager2.adapter.FragmentStateAdapter
import androidx.viewpager2.widget.ViewPager2

import com.valterel.kahunas.R
import com.valterel.kahunas.supportingFiles.KIOThemeManager
import com.valterel.kahunas.supportingFiles.model.KIODietMeal
import com.google.android.material.tabs.TabLayout
import com.google.android.material.tabs.TabLayoutMediator
import com.google.gson.Gson

class EditFullMealFragment : Fragment() {

    /**
     * Holds currentMeal across view recreation, so onViewCreated reads the argument only while it
     * is still null.
     */
    private var viewModel: EditFullMealViewModel? = null
    var tabLayout: TabLayout? = null
    var viewPager: ViewPager2? = null

    /**
     * A page's index in this list is its pager position, and the adapter reads it directly, so it
     * must stay in step with alternate_meals.
     */
    var fragments: ArrayList<Fragment> = ArrayList()
    /**
     * A non-null meal replaces the meal at position and a null meal deletes it. shouldUpdate asks
     * for that page to be redrawn.
     */
    private val changeCallback: ((KIODietMeal?, Int, Boolean) -> Unit) = changeCallback@{ meal, position, shouldUpdate: Boolean ->
        try {
            if (position == 0) {
                // The page's meal object is given the current alternates so that replacing the
                // main meal keeps them.
                val alts = viewModel?.currentMeal?.alternate_meals
                meal?.let {
                    it.alternate_meals = alts
                    viewModel?.currentMeal = it
                } ?: run {
                    // Deleting the main meal when there are no alternates leaves no meal, so a
                    // null result is saved before leaving the screen, and nothing more is done.
                    if (alts.isNullOrEmpty()) {
                        viewModel?.currentMeal = null
                        saveChanges()
                        findNavController().navigateUp()
                        return@changeCallback
                    }

                    // The first alternate meal becomes the main meal
                    viewModel?.currentMeal = alts.first()
                    // With alternates [B, C] after the main meal is deleted, B becomes the main
                    // meal, the list becomes [C], and the pages are rebuilt as B then C.
                    alts.removeAt(0)
                    // Reattach the shortened list to the new main meal before the pages are
                    // rebuilt from it.
                    viewModel?.currentMeal?.alternate_meals = alts
                    setData()
                }
            } else {
                if (meal != null) {
                    // Page positions are offset by one from alternates, so page 2 replaces
                    // alternate_meals[1].
                    viewModel?.currentMeal?.alternate_meals?.set(position-1, meal)
                } else {
                    // Removal shifts later alternates down one index, so the pages are rebuilt to
                    // give each fragment its new position.
                    viewModel?.currentMeal?.alternate_meals?.removeAt(position-1)
                    setData()
                }
            }
            // Totals are recomputed after every replacement or deletion.
            viewModel?.currentMeal?.calculateTotalMacros()

            if (shouldUpdate) {
                // The visible page is read before the refresh and restored without animation.
                val currentPage = viewPager?.currentItem ?: 0
                viewPager?.adapter?.notifyItemChanged(position)
                viewPager?.setCurrentItem(currentPage, false)
            }
            saveChanges()
        } catch (e: Exception) {
            // Exceptions are only printed, which also skips saveChanges for that edit.
            e.printStackTrace()
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        return inflater.inflate(R.layout.edit_full_meal_fragment, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initUI()
        viewModel = ViewModelProvider(this)[EditFullMealViewModel::class.java]

        val titleView = requireView().findViewById<TextView>(R.id.title_text_view)
        titleView.text = "Edit Meal"

        if (viewModel?.currentMeal == null) {
            // The presence check uses get, and the value is parsed from the same key as a string.
            arguments?.get("meal")?.let {
                viewModel?.currentMeal = Gson().fromJson(arguments?.getString("meal"), KIODietMeal::class.java)
            } ?: run {
                viewModel?.currentMeal = KIODietMeal()
            }
        }
        setTheme()
        setData()
    }

    fun initUI() {
        tabLayout = requireView().findViewById(R.id.tab_layout)
        viewPager = requireView().findViewById(R.id.view_pager)

        val backButton = requireView().findViewById<ImageButton>(R.id.back_button)
        //navigation setup
        backButton.setOnClickListener {
            saveChanges()
            findNavController().navigateUp()
        }

        val addAltButton = requireView().findViewById<Button>(R.id.add_alt_button)
        addAltButton.setOnClickListener {
            addAltMeal()
        }
    }

    fun setTheme() {
        // Without an accent colour, no theming is applied and the layout's default colours remain.
        val accentColor = KIOThemeManager.shared.accentColor() ?: return

        val backButton = requireView().findViewById<ImageButton>(R.id.back_button)
        backButton.imageTintList = ColorStateList.valueOf(accentColor)

        val addAltButton = requireView().findViewById<Button>(R.id.add_alt_button)
        addAltButton.setBackgroundColor(accentColor)

        tabLayout?.setTabTextColors(R.color.SecondaryTextColor, accentColor)
        // The secondary text colour is resolved for the current theme and used for unselected
        // tabs.
        context?.resources?.getColor(R.color.SecondaryTextColor, context?.theme)?.let { textColor ->
            tabLayout?.setTabTextColors(textColor, accentColor)
        }
        tabLayout?.setSelectedTabIndicatorColor(accentColor)

    }

    fun setData() {
        val currentMeal = viewModel?.currentMeal

        // A new list means new page fragments, which the new adapter created in initViewPager then
        // shows.
        fragments = ArrayList()
        fragments.add(EditFullMealPageFragment(currentMeal, changeCallback, 0))

        viewModel?.currentMeal?.alternate_meals?.forEachIndexed { index, meal ->
            fragments.add(EditFullMealPageFragment(meal, changeCallback, index+1))
        }

        initViewPager()
    }

    fun saveChanges() {
        try {
            val previousBackStackEntry = findNavController().previousBackStackEntry
            val savedStateHandle = previousBackStackEntry?.savedStateHandle
            // Bundle.getInt gives 0 for a missing key, and the value is null only when there are
            // no arguments.
            val result = EditMealResult(viewModel?.currentMeal, arguments?.getInt("position"), arguments?.getInt("destination"))
            // Nothing is stored when there is no previous back stack entry.
            savedStateHandle?.set("RESULT_FROM_EDIT_MEAL", Gson().toJson(result))
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    fun initViewPager() {
        // A new adapter is set on each call, so the tabs and pages are recreated from fragments.
        viewPager?.adapter = object: FragmentStateAdapter(childFragmentManager, lifecycle) {
            override fun getItemCount(): Int {
                return fragments.size
            }

            override fun createFragment(position: Int): Fragment {
                return fragments[position]
            }
        }

        tabLayout?.let { tabLayout ->
            viewPager?.let { viewPager ->
                TabLayoutMediator(tabLayout, viewPager) { tab, position ->
                    if (position == 0) {
                        // Tab titles follow meal_title, the main meal first and then each
                        // alternate in list order.
                        tab.text = viewModel?.currentMeal?.meal_title ?: ""
                    } else {
                        tab.text = viewModel?.currentMeal?.alternate_meals?.get(position-1)?.meal_title ?: ""
                    }

                    this.viewPager?.setCurrentItem(tab.position, true)

                }.attach()
            }
        }
    }

    private fun addAltMeal() {
        if (viewModel?.currentMeal?.alternate_meals.isNullOrEmpty()) {
            viewModel?.currentMeal?.alternate_meals = ArrayList()
        }

        // The number is counted before the add, so with one existing alternate the new meal is
        // titled "Meal 3".
        val meal = KIODietMeal(meal_title = "Meal ${viewModel?.currentMeal?.alternate_meals?.size?.plus(2) ?: 2}")
        viewModel?.currentMeal?.alternate_meals?.add(meal)
        // After the add, the size equals the new page's pager position, so two alternates put it
        // at position 2.
        val position = viewModel?.currentMeal?.alternate_meals?.size ?: 0

        // The fragment is appended before notifyItemInserted so that the adapter's count already
        // includes it.
        fragments.add(EditFullMealPageFragment(meal, changeCallback, position))

        viewPager?.adapter?.notifyItemInserted(position)
        viewPager?.setCurrentItem(position, true)
        saveChanges()
    }
}
