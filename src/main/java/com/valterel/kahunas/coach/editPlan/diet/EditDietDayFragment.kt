/*
 * Edits one diet day (its title, notes, meal list and macro totals) as one page of a set of pages,
 * writing every change straight into the shared currentDay object and reporting it through
 * changeCallback with this page's pagePosition and a flag. Opening a meal sends the meal as JSON,
 * with the plan type, its index and this page's position, to a meal editor through the top
 * navigation controller. The edited meal comes back as JSON under "RESULT_FROM_EDIT_MEAL" in the
 * back stack entry's saved state. The fragment then replaces or removes that meal and recomputes
 * the totals. onViewCreated runs setTheme, setData, initTargets and initHandlers in that order.
 */
package com.valterel.kahunas.coach.editPlan.diet

import android.os.Bundle
import android.text.Editable
import android.text.Html
import android.text.TextUtils
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.os.bundleOf
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.navigation.fragment.findNavController
import androidx.recyclerview.widget.RecyclerView
import com.valterel.kahunas.R
import com.valterel.kahunas.diet.DietMacrosAdapter
import com.valterel.kahunas.supportingFiles.Extensions
import com.valterel.kahunas.supportingFiles.KIOThemeManager
import com.valterel.kahunas.supportingFiles.model.KIODietDay
import com.valterel.kahunas.supportingFiles.model.KIODietMeal
import com.valterel.kahunas.supportingFiles.model.KIODietPlanType
import com.valterel.kahunas.supportingFiles.setCursorColor
import com.google.gson.Gson

/**
 * currentDay is held by reference, so every edit made here changes the caller's object itself, and
 * changeCallback only announces the change. The Boolean is true on deletion and when the title
 * loses focus, and false for every other change.
 */
class EditDietDayFragment(var currentDay: KIODietDay? = null, var planType: String? = null, var changeCallback: ((KIODietDay?, Int, Boolean) -> Unit)? = null, var pagePosition: Int = 0) : Fragment() {

    /**
     * Receives the day and plan type only when currentDay is non-null; all other code in this
     * class reads currentDay directly.
     */
    private var viewModel: EditDietDayViewModel? = null
    /**
     * Created in setData and null before it; every list refresh goes through its updateItems.
     */
    var mealsAdapter: DietMacrosAdapter? = null

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.edit_diet_day_fragment, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        viewModel = ViewModelProvider(this).get(EditDietDayViewModel::class.java)
        currentDay?.let {
            viewModel?.currentDietDay?.value = it
            viewModel?.dietType = planType
        }

        // setData runs before initTargets, so the initial setText calls happen before the text
        // watchers exist and loading a day does not fire changeCallback. It also means
        // mealsAdapter already exists when the add button refreshes the list.
        setTheme()
        setData()
        initTargets()
        initHandlers()
    }


    fun initTargets() {
        val mealButton = requireView().findViewById<Button>(R.id.add_item_button)
        mealButton?.setOnClickListener {
            if (currentDay?.meals_list == null) {
                currentDay?.meals_list = arrayListOf()
            }
            // The title counts the meals before the new one is added. With two meals it is "Meal
            // 3", and selectedMealIndex then becomes 2, which opens the editor on the new meal.
            val newMeal = KIODietMeal(meal_title = "Meal ${(currentDay?.meals_list ?: listOf()).count() + 1}")
            currentDay?.meals_list?.add(newMeal)
            val selectedMealIndex = (currentDay?.meals_list ?: listOf()).count() - 1
            currentDay?.meals_list?.let { list ->
                mealsAdapter?.updateItems(list)
            }
            mealItemClicked(selectedMealIndex)
            changeCallback?.invoke(currentDay, pagePosition, false)
        }

        val deleteBtn = requireView().findViewById<Button>(R.id.delete_day_button)

        deleteBtn?.setOnClickListener {
            activity?.let { myActivity ->
                Extensions.showAlert(
                    myActivity,
                    "Delete this day",
                    null,
                    "Delete",
                    {  dialogInterface, _ ->
                        dialogInterface.dismiss()
                        // A null day with true asks the owner to remove the page at pagePosition.
                        changeCallback?.invoke(null, pagePosition, true)
                    },
                    "Cancel", { dialogInterface, _ -> dialogInterface.dismiss()}
                )
            }
        }

        val titleInput = requireView().findViewById<EditText>(R.id.title_input_text)
        titleInput?.addTextChangedListener(object: TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                // Runs on every keystroke, so the owner receives one callback per change.
                currentDay?.diet_plan_day = s.toString()
                changeCallback?.invoke(currentDay, pagePosition, false)
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }
        })
        // Losing focus closes the keyboard and sends a final report with the true flag.
        titleInput?.onFocusChangeListener =
            View.OnFocusChangeListener { _, hasFocus ->
                if (!hasFocus) {
                    val act = activity
                    if (act != null) {
                        Extensions.closeSoftKeyboard(act, requireView().findViewById<EditText>(R.id.title_input_text))
                    }
                    changeCallback?.invoke(currentDay, pagePosition, true)
                }
            }

        val notesInput = requireView().findViewById<EditText>(R.id.notes_input_text)
        notesInput?.addTextChangedListener(object: TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                // Notes are stored as HTML, escaped and with "<br>" instead of newlines. setData
                // reads them back through Html.fromHtml, so a note typed as "a\nb" is stored as
                // "a<br>b" and shows again on two lines.
                currentDay?.notes = TextUtils.htmlEncode(s.toString()).replace("\n", "<br>")
                changeCallback?.invoke(currentDay, pagePosition, false)
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }
        })
    }

    fun initHandlers() {
        // Without a current back stack entry no meal results are ever handled for this page.
        val currentBackStackEntry = findNavController().currentBackStackEntry ?: return
        val savedStateHandle = currentBackStackEntry.savedStateHandle
        // Observed for this page's view only, so a view made again after the meal editor closes
        // does not add a second observer that handles the same result again.
        savedStateHandle.getLiveData<String>("RESULT_FROM_EDIT_MEAL")?.observe(
            viewLifecycleOwner, Observer<String> { json ->
                savedStateHandle.remove<String>("RESULT_FROM_EDIT_MEAL")
                // Bad JSON, or a position outside meals_list in removeAt or set, is caught here
                // and only printed, and the day is left as it was.
                try {
                    val result = Gson().fromJson(json, EditMealResult::class.java)
                    // destination is the pagePosition that opened the editor. A result for another
                    // page is dropped here, after its key has already been removed.
                    if (result.destination != pagePosition) return@Observer
                    // A null position changes no meal, but the totals and the callback below still
                    // run. With position 1, a meal replaces item 1, while a missing meal removes
                    // it and moves later meals down by one.
                    result.position?.let {
                        // A result without a meal means the meal was deleted
                        if (result.meal == null) {
                            currentDay?.meals_list?.removeAt(it)
                        }
                        result.meal?.let { meal ->
                            currentDay?.meals_list?.set(it, meal)
                        }
                        currentDay?.meals_list?.let {list ->
                            mealsAdapter?.updateItems(list)
                        }
                    }
                    setTotalMacros()
                    changeCallback?.invoke(currentDay, pagePosition, false)
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            })
    }

    fun setTheme() {
        // With no accent colour, the layout's default colours stay.
        val accentColor = KIOThemeManager.shared.accentColor()

        if (accentColor != null) {
            requireView().findViewById<Button>(R.id.add_item_button)?.apply {
                setBackgroundColor(accentColor)
            }
            requireView().findViewById<Button>(R.id.edit_macros_button)?.apply {
                setBackgroundColor(accentColor)
            }
            requireView().findViewById<EditText>(R.id.title_input_text)?.apply {
                setCursorColor(this, requireContext(), accentColor)
            }
            requireView().findViewById<EditText>(R.id.notes_input_text)?.apply {
                setCursorColor(this, requireContext(), accentColor)
            }
        }
    }

    private fun setData() {
        requireView().findViewById<EditText?>(R.id.title_input_text)?.apply {
            setText(currentDay?.diet_plan_day ?: "")
        }
        requireView().findViewById<EditText?>(R.id.notes_input_text)?.apply {
            // Stored newlines are turned into "<br>" first because Html.fromHtml treats a bare
            // newline as plain whitespace, which would join the lines.
            setText(
                Html.fromHtml(
                    currentDay?.notes?.replace("\n", "<br>") ?: "")
            )
        }

        setTotalMacros()
        // A row tap passes its index to mealItemClicked, which opens the editor for that meal.
        mealsAdapter = DietMacrosAdapter { mealItemClicked(it) }
        currentDay?.meals_list?.let { list ->
            mealsAdapter?.updateItems(list)
        }
        requireView().findViewById<RecyclerView?>(R.id.meals_recycler)?.apply {
            adapter = mealsAdapter
        }
        // In TotalForDay one meal holds the whole day's macros. The meal list is hidden, and the
        // edit macros button always opens meal 0, so a placeholder meal with an empty title is
        // made when the day has none. The placeholder is added after the adapter was filled, but
        // the list is hidden anyway.
        if (planType == KIODietPlanType.TotalForDay.value) {
            if (currentDay?.meals_list.isNullOrEmpty()) {
                currentDay?.meals_list = arrayListOf(KIODietMeal(meal_title = ""))
            }
            requireView().findViewById<LinearLayout?>(R.id.meals_view)?.apply {
                visibility = View.GONE
            }
            requireView().findViewById<Button?>(R.id.edit_macros_button)?.apply {
                visibility = View.VISIBLE
            }
            requireView().findViewById<Button?>(R.id.edit_macros_button)?.apply {
                setOnClickListener {
                    mealItemClicked(0)
                }
            }
        }
        else {
            requireView().findViewById<LinearLayout?>(R.id.meals_view)?.apply {
                visibility = View.VISIBLE
            }
            requireView().findViewById<Button?>(R.id.edit_macros_button)?.apply {
                visibility = View.GONE
            }
        }
    }

    /**
     * position must be an index inside meals_list, or list[position] throws. Nothing happens when
     * meals_list is null.
     */
    private fun mealItemClicked(position: Int) {
        currentDay?.meals_list?.let { list ->
            list[position]?.let {
                val bundle = bundleOf(
                    "meal" to Gson().toJson(it),
                    "type" to planType,
                    "position" to position,
                    "destination" to pagePosition
                )
                // Full meals open editFullMealFragment, while MacrosOnly and TotalForDay both open
                // editMacrosOnlyMealFragment. Any other or null planType opens nothing.
                if (planType == KIODietPlanType.Full.value) {
                    context?.let { ctx ->
                        Extensions.getActivity(ctx)?.let { act ->
                            Extensions.topNavController(act)?.apply {
                                Extensions.navigateTo(
                                    this,
                                    R.id.editFullMealFragment,
                                    bundle)
                            }
                        }
                    }
                }
                else if (planType == KIODietPlanType.MacrosOnly.value) {
                    context?.let { ctx ->
                        Extensions.getActivity(ctx)?.let { act ->
                            Extensions.topNavController(act)?.apply {
                                Extensions.navigateTo(
                                    this,
                                    R.id.editMacrosOnlyMealFragment,
                                    bundle)
                            }
                        }
                    }
                }
                else if (planType == KIODietPlanType.TotalForDay.value) {
                    context?.let { ctx ->
                        Extensions.getActivity(ctx)?.let { act ->
                            Extensions.topNavController(act)?.apply {
                                Extensions.navigateTo(
                                    this,
                                    R.id.editMacrosOnlyMealFragment,
                                    bundle)
                            }
                        }
                    }
                }
            }
        }
    }

    override fun onResume() {
        super.onResume()
        // Totals are refreshed each time the page comes back into view, for example after the meal
        // editor closes.
        setTotalMacros()
    }

    private fun setTotalMacros() {
        // Totals always cover every meal, because selected_meals is pointed at the whole
        // meals_list before refreshSelectedMacros recomputes the selected_ values.
        currentDay?.selected_meals = currentDay?.meals_list
        currentDay?.refreshSelectedMacros()
        // refreshSelectedMacros keeps the old totals for an empty day, so a day without meals
        // shows zeros here.
        if (currentDay?.meals_list.isNullOrEmpty()) return setTotalValues(0, 0, 0, 0)
        setTotalValues(currentDay?.selected_calories, currentDay?.selected_protein, currentDay?.selected_carbs, currentDay?.selected_fat)
    }

    /**
     * A null value is shown as 0 and units are appended with no space, for example 1850 calories
     * becomes "1850kcal" and 120 protein becomes "120g". The method uses view rather than
     * requireView, so when called with no view it does nothing instead of throwing.
     */
    private fun setTotalValues(calories: Int?, protein: Int?, carbs: Int?, fat: Int?) {
        view?.findViewById<TextView?>(R.id.calories_value_text)?.apply {
            text = (calories ?: 0).toString() + "kcal"
        }
        view?.findViewById<TextView?>(R.id.protein_value_text)?.apply {
            text = (protein ?: 0).toString() + "g"
        }
        view?.findViewById<TextView?>(R.id.carbs_value_text)?.apply {
            text = (carbs ?: 0).toString() + "g"
        }
        view?.findViewById<TextView?>(R.id.fat_value_text)?.apply {
            text = (fat ?: 0).toString() + "g"
        }
    }
}
