/*
 * Shows one day's nutrition log against a diet plan: a date header with previous, next and picker
 * controls, a plan-day selector, macro pie charts, a meal list, and dialogs for notes and for
 * copying foods between dates. All state lives in KIONutritionLogManager.shared. This fragment
 * reads selectedDate, currentDietPlan, currentDay and currentLogDay from it and writes changes
 * back through its methods, calling saveData after note edits. onViewCreated builds the UI in a
 * fixed order and then asks the manager to load the plan. refreshNutritionLog redraws the labels,
 * charts and meal adapter, and the public meal methods take positions that index
 * currentLogDay.meals.
 */
package com.valterel.kahunas.diet.dietPlan

import android.app.AlertDialog
import android.app.DatePickerDialog
import android.app.Dialog
import android.content.Context
import android.content.res.ColorStateList
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.widget.EditText
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.PopupMenu
import android.widget.TextView

import androidx.cardview.widget.CardView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView

import com.valterel.kahunas.R
import com.valterel.kahunas.pieChart.PieChartWithWorkaround
import com.valterel.kahunas.supportingFiles.Extensions
import com.valterel.kahunas.supportingFiles.Extensions.getActivity
import com.valterel.kahunas.supportingFiles.Extensions.navigateTo
import com.valterel.kahunas.supportingFiles.Extensions.showAlert
import com.valterel.kahunas.supportingFiles.Extensions.showInfoMessage
import com.valterel.kahunas.supportingFiles.KIOThemeManager
import com.valterel.kahunas.supportingFiles.model.KIODietFood
import com.valterel.kahunas.supportingFiles.model.KIODietPlan
import com.valterel.kahunas.supportingFiles.model.KIOMacros
import com.valterel.kahunas.supportingFiles.model.KIONutritionLogDay
import com.valterel.kahunas.supportingFiles.model.KIONutritionLogMeal
import com.valterel.kahunas.uiUtils.Section
import com.valterel.kahunas.uiUtils.confetti.Confetti
import com.github.mikephil.charting.data.PieData
import com.github.mikephil.charting.data.PieDataSet
import com.github.mikephil.charting.data.PieEntry
import com.google.android.material.button.MaterialButton
import com.google.gson.Gson

import java.text.SimpleDateFormat
import java.util.ArrayList
import java.util.Calendar
import java.util.Date

import kotlin.math.max
import kotlin.math.roundToInt

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/**
 * Most lookups go through requireView(), which throws IllegalStateException when there is no view.
 * Every method using it must therefore run between onViewCreated and the end of onDestroyView.
 */
class DietPlanFragment: Fragment() {

    /**
     * A new adapter replaces this on each setMealAdapter call. Because it is lateinit, reading it
     * before the first refreshNutritionLog throws.
     */
    lateinit var adapter: DietPlanMealAdapter

    /**
     * Bound to diet_plan_parent_container of the current view. initConfetti recreates it each time
     * a view is created.
     */
    lateinit var confetti: Confetti
    /**
     * Produces the header label: abbreviated weekday, abbreviated month and day of month without a
     * leading zero. No Locale is passed, so the default locale decides the names.
     */
    private var df: SimpleDateFormat = SimpleDateFormat("EEE, MMM d")
    /**
     * Used only to compare calendar days. Formatting two times from the same day gives equal
     * strings whatever the hour, so updateDateUI can detect "today".
     */
    private var sdf: SimpleDateFormat = SimpleDateFormat("dd-MM-yyyy")

    /**
     * Set in onAttach and handed to the meal adapter. The lifecycle attaches the fragment before
     * onViewCreated, so it is set by the time setMealAdapter runs.
     */
    private lateinit var mContext: Context
    /**
     * Cursor for the date controls: previous and next step it by one day, the picker sets it, and
     * each then pushes its time to setDate. It is reassigned only in initCalendar, so it starts
     * from selectedDate each time a view is created.
     */
    private lateinit var cal: Calendar

    /**
     * Assigned in initUI and nullable, so every chart call is skipped when the layout lacks that
     * view. In progress mode each chart shows one macro's consumed-to-target ring. In simple mode
     * only caloriesChart is visible, holding the protein, carbs and fat split.
     */
    private var caloriesChart: PieChartWithWorkaround? = null
    private var proteinChart: PieChartWithWorkaround? = null
    private var carbsChart: PieChartWithWorkaround? = null
    private var fatChart: PieChartWithWorkaround? = null


    override fun onAttach(context: Context) {
        super.onAttach(context)
        mContext = context
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_diet_plan, container, false)
    }

    /**
     * Order matters. initUI and initTargets need the inflated view. The date listeners use cal,
     * which initCalendar sets before any click can arrive. updateDateUI shows the stored
     * selectedDate before loadData requests fresh data.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // A static reference to this fragment is kept so other code can reach it. It is set before
        // the UI is built and cleared when the view goes.
        instance = this
        initUI()
        initTargets()
        initCalendar()
        initConfetti()
        updateDateUI()
        loadData()
    }

    /**
     * Decides the label by comparing day-level strings. For example, selectedDate at 08:00 and now
     * at 22:30 on the same day both format to the same dd-MM-yyyy text, so the label shows the
     * "today" string. Any other day gets the df form.
     */
    private fun updateDateUI() {
        val date = df.format(KIONutritionLogManager.shared.selectedDate)
        val currentDate = sdf.format(KIONutritionLogManager.shared.selectedDate)
        val today = sdf.format(Date())

        if (today != currentDate) {
            requireView().findViewById<TextView>(R.id.date_text_view)?.text = date
        }
        else {
            requireView().findViewById<TextView>(R.id.date_text_view)?.text = getResources().getString(R.string.today);
        }
    }

    private fun initCalendar() {
        cal = Calendar.getInstance()
        cal.time = KIONutritionLogManager.shared.selectedDate
    }

    /**
     * Any exception while building the effect or its particles is printed and swallowed, leaving
     * confetti unset. The screen then works without the effect.
     */
    private fun initConfetti() {
        try {
            confetti = Confetti(requireContext(),requireView().findViewById<ConstraintLayout>(R.id.diet_plan_parent_container))
            confetti.initParticles()
        } catch (e: java.lang.Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Attaches all click handlers once per view. None of the date handlers call updateDateUI or
     * refreshNutritionLog themselves; they only hand the new date to the manager.
     */
    private fun initTargets() {
        val backButton = requireView().findViewById<ImageButton>(R.id.back_button)
        backButton.setOnClickListener {
            activity?.onBackPressed()
        }

        val oldPlanBtn = requireView().findViewById<ImageView?>(R.id.imgolddietplan)
        oldPlanBtn?.setOnClickListener {
            // Builds a minimal plan carrying only planId and title from the current plan. dietPlan
            // is null when there is no current plan or it has no planId.
            val dietPlan = KIONutritionLogManager.shared.currentDietPlan?.planId?.let { plan ->
                KIODietPlan(planId = plan ,title = KIONutritionLogManager.shared.currentDietPlan?.title)
            };
            // action holds openPlan's Unit result when a plan was serialized, and null when
            // dietPlan was null. Null therefore means there was nothing to open, and the alert is
            // shown instead.
            val action = dietPlan?.let { Gson().toJson(it) }?.let { plan ->
                openPlan(plan, Section.DietPlans)
            }
            if(action == null){
                showNoPlanMessage()
            }

        }

        val previousDateButton = requireView().findViewById<CardView?>(R.id.prev_date_button)
        previousDateButton?.setOnClickListener {
            // Calendar.add rolls over month and year boundaries. For example, stepping back from
            // the 1st of a month lands on the last day of the previous month.
            cal.add(Calendar.DATE , -1 );
            KIONutritionLogManager.shared.setDate(cal.getTime());
        }

        val dateTextView = requireView().findViewById<TextView?>(R.id.date_text_view)
        dateTextView?.setOnClickListener {
            val listener = DatePickerDialog.OnDateSetListener { _, year, monthOfYear, dayOfMonth ->
                cal.set(year, monthOfYear, dayOfMonth);
                KIONutritionLogManager.shared.setDate(cal.getTime());
            }

            // The picker opens on cal's current day. Nothing is shown when context or getActivity
            // gives null.
            context?.getActivity()?.let { it1 ->
                DatePickerDialog(
                    it1,
                    listener,
                    cal.get(Calendar.YEAR),
                    cal.get(Calendar.MONTH),
                    cal.get(Calendar.DAY_OF_MONTH)
                ).show()
            }
        }

        val nextDateButton = requireView().findViewById<CardView?>(R.id.next_date_button)
        nextDateButton?.setOnClickListener {
            cal.add(Calendar.DATE , +1 );
            KIONutritionLogManager.shared.setDate(cal.getTime());
        }

        val daysTextView = requireView().findViewById<TextView?>(R.id.days_text_view)
        daysTextView?.setOnClickListener { view ->
            val dayPopUp = PopupMenu(context, view)

            val dietPlan = KIONutritionLogManager.shared.currentDietPlan
            val days = dietPlan?.diet_days ?: emptyList()
            // Each menu item id is the day's index in diet_days, so currentDayChanged receives
            // that index. A day with a null title becomes an item with empty text.
            for(i in 0 until days.size) {
                dayPopUp.menu.add(0, i, i, dietPlan?.diet_days?.get(i)?.diet_plan_day ?: "")
            }
            // The label is reread from currentDay after the change rather than taken from the item
            // title. It therefore shows whatever day the manager settled on. Returning true marks
            // the click as handled.
            dayPopUp.setOnMenuItemClickListener { item ->
                KIONutritionLogManager.shared.currentDayChanged(item.itemId)
                val days = requireView().findViewById<TextView?>(R.id.days_text_view)
                days?.text = KIONutritionLogManager.shared.currentDay?.diet_plan_day
                true
            }
            dayPopUp.show()
        }

        val addMealTextView = requireView().findViewById<TextView?>(R.id.tv_add_meal)
        // Only adds a meal to the log day. This handler does not rebuild the adapter.
        addMealTextView?.setOnClickListener {
            addMealData()
        }


        val notesButton = requireView().findViewById<ImageView?>(R.id.day_notes_button)
        notesButton?.setOnClickListener {
            editDayNotes()
        }
    }

    /**
     * Public redraw entry point. Each call rebuilds the chart data and the meal adapter, and
     * re-registers the complete-day listener. The mode depends on the day's calorie target:
     * totals.calories above 0 selects progress rings against totals, while 0 or a missing log day
     * selects one pie of consumed macros.
     */
    fun refreshNutritionLog() {
        updateDateUI()

        val totalCalories = KIONutritionLogManager.shared.currentLogDay?.totals?.calories ?: 0f
        if(totalCalories > 0) {
            initProgressChart()

            val consumed = KIONutritionLogManager.shared.currentLogDay?.calculateConsumed() ?: KIOMacros.zero()
            setProgressChartData(consumed, KIONutritionLogManager.shared.currentLogDay?.totals ?: KIOMacros.zero())
        }
        else {
            initSimpleChart()
            val consumed = KIONutritionLogManager.shared.currentLogDay?.calculateConsumed()
            setSimpleChartData(consumed ?: KIOMacros.zero())
        }

        requireView().findViewById<TextView?>(R.id.days_text_view)?.text = KIONutritionLogManager.shared.currentDay?.diet_plan_day

        setMealAdapter()
        // isDayCompleted returns a string flag, and only "1" hides the day options and the
        // complete button. Any other value, including null from a missing log day, shows them.
        if (KIONutritionLogManager.shared.currentLogDay?.isDayCompleted() == "1") {
            requireView().findViewById<LinearLayout>(R.id.day_options_view)?.visibility = View.GONE
            requireView().findViewById<MaterialButton?>(R.id.complete_day_button)?.visibility = View.GONE
        }
        else {
            requireView().findViewById<LinearLayout?>(R.id.day_options_view)?.visibility = View.VISIBLE
            requireView().findViewById<MaterialButton?>(R.id.complete_day_button)?.visibility = View.VISIBLE

            requireView().findViewById<MaterialButton?>(R.id.complete_day_button)?.setOnClickListener {
                // completeDay is called on the log day directly. The buttons stay visible until
                // refreshNutritionLog runs again.
                KIONutritionLogManager.shared.currentLogDay?.completeDay()

                try {
                    // Confetti is started on the main dispatcher because it draws on the view; if
                    // initConfetti failed, confetti was never set and is skipped.
                    CoroutineScope(Dispatchers.Main).launch {
                        if (::confetti.isInitialized) confetti.startConfetti()
                    }
                } catch (e: java.lang.Exception) {
                    e.printStackTrace()
                }
            }
        }
    }

    /**
     * The callback reloads the manager's data, then shows or hides the day selector through
     * setDays. It does not call refreshNutritionLog itself.
     */
    fun loadData() {
        KIONutritionLogManager.shared.loadDietPlan {
            KIONutritionLogManager.shared.reloadData()
            setDays()
        }
    }

    /**
     * The note is saved on dismiss, not through a save button. The dialog is not cancelable, so
     * the close icon is the way out. The dismiss listener copies the text into currentLogDay.notes
     * and calls saveData. With no log day the text is dropped, but saveData still runs.
     */
    private fun editDayNotes() {
        val editNotesDialog = Dialog(requireContext())
        editNotesDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        editNotesDialog.setCancelable(false);

        editNotesDialog.setContentView(R.layout.note_popup);

        val closeImageView = editNotesDialog.findViewById<ImageView>(R.id.imgclose);
        val editText = editNotesDialog.findViewById<EditText>(R.id.edit_note);

        editText.setText(KIONutritionLogManager.shared.currentLogDay?.notes ?: "")

        closeImageView.setOnClickListener {
            editNotesDialog.dismiss()
        }

        editNotesDialog.setOnDismissListener {
            val newNotes = editText.text.toString()

            KIONutritionLogManager.shared.currentLogDay?.notes = newNotes
            KIONutritionLogManager.shared.saveData()
        }

        editNotesDialog.show()

        // Called after show so the full-screen size replaces the window size the dialog was shown
        // with.
        editNotesDialog.window?.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
    }

    /**
     * The OK handler does nothing; the alert only informs.
     */
    private fun showNoPlanMessage() {
        activity?.let {
            it.showAlert(
                null, "No Plan added", "Ok", { _, _ -> }
            )
        }
    }

    /**
     * Sends the section as a Serializable under "plansSection" and the plan JSON under "plan" to
     * viewPlanContainerFragment, so the destination must read these keys. Nothing happens when no
     * activity or top nav controller is found.
     */
    private fun openPlan(planString: String, type: Section) {
        var bundle = Bundle()
        bundle.putSerializable("plansSection", type)
        bundle.putString("plan", planString)

        context?.getActivity()?.let {
            val navController = Extensions.topNavController(it)
            navController?.let { it1 ->
                it1.navigateTo(
                    R.id.viewPlanContainerFragment,
                    bundle
                )
            }
        }
    }

    /**
     * Follows the same dialog flow as editDayNotes, but for one meal and with a context supplied
     * by the caller. On dismiss the text goes to meals[position].notes. position must be a valid
     * index, because only the log day and the list are null-checked and get throws on an
     * out-of-range index.
     */
    fun addNote(context: Context, note: String?, position: Int) {
        val editNotesDialog = Dialog(context)
        editNotesDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        editNotesDialog.setCancelable(false);

        editNotesDialog.setContentView(R.layout.note_popup);

        val closeImageView = editNotesDialog.findViewById<ImageView>(R.id.imgclose);
        val editText = editNotesDialog.findViewById<EditText>(R.id.edit_note);

        editText.setText(note)

        closeImageView.setOnClickListener {
            editNotesDialog.dismiss()
        }

        editNotesDialog.setOnDismissListener {
            val newNotes = editText.text.toString()

            KIONutritionLogManager.shared.currentLogDay?.meals?.get(position)?.notes = newNotes
            KIONutritionLogManager.shared.saveData()
        }

        editNotesDialog.show()

        editNotesDialog.window?.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
    }

    /**
     * Hides the old-plan button on the view being torn down. instance is cleared only if it still
     * points to this fragment, so a newer fragment that has already set it keeps its reference.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        val oldPlanButton = requireView().findViewById<ImageView?>(R.id.imgolddietplan)
        oldPlanButton?.visibility = View.GONE
        if (instance == this) instance = null
    }

    /**
     * Must run before any chart method, since it assigns the four chart fields. setTheme also
     * needs the view. The old-plan button is shown here and hidden again in onDestroyView.
     */
    private fun initUI() {
        val oldPlanButton = requireView().findViewById<ImageView?>(R.id.imgolddietplan)
        oldPlanButton?.visibility = View.VISIBLE

        caloriesChart = requireView().findViewById<PieChartWithWorkaround>(R.id.calories_pie_chart_view)
        proteinChart = requireView().findViewById<PieChartWithWorkaround>(R.id.protein_pie_chart_view)
        carbsChart = requireView().findViewById<PieChartWithWorkaround>(R.id.carbs_pie_chart_view)
        fatChart = requireView().findViewById<PieChartWithWorkaround>(R.id.fat_pie_chart_view)

        setTheme()

        val title = requireView().findViewById<TextView?>(R.id.title_text_view)
        title?.text = "Nutrition Log"
    }


    /**
     * The new meal goes into the manager's log day. With no current log day the call is skipped.
     */
    private fun addMealData() {
        KIONutritionLogManager.shared.currentLogDay?.addMeal()
    }

    /**
     * Hides the day selector when the plan has no diet_days or none are loaded. Otherwise it shows
     * the selector with currentDay's title.
     */
    private fun setDays() {

        val days = KIONutritionLogManager.shared.currentDietPlan?.diet_days

        if(days == null || days.isEmpty() ) {
            requireView().findViewById<TextView?>(R.id.days_text_view)?.visibility = View.GONE
        }
        else {
            requireView().findViewById<TextView?>(R.id.days_text_view)?.visibility = View.VISIBLE
            requireView().findViewById<TextView?>(R.id.days_text_view)?.text = KIONutritionLogManager.shared.currentDay?.diet_plan_day
        }
    }

    /**
     * Uses currentLogDay.meals, or a new empty list when there is no log day. A fresh adapter is
     * created on each call.
     */
    private fun setMealAdapter() {
        adapter = DietPlanMealAdapter(mContext, this, KIONutritionLogManager.shared.currentLogDay?.meals ?: ArrayList())
        requireView().findViewById<RecyclerView?>(R.id.diet_meals_recycler)?.adapter = adapter
    }

    /**
     * Opens food search with the given position under "selectedMealPosition".
     */
    fun addFood(position: Int) {
        var bundle = Bundle()
        bundle.putInt("selectedMealPosition",position)
        context?.getActivity()?.let {
            val navController = Extensions.topNavController(it)
            navController?.let { it1 ->
                it1.navigateTo(
                    R.id.searchFoodFragment,
                    bundle
                )
            }
        }
    }

    /**
     * The food travels as a Gson JSON string together with both positions. Whatever the receiving
     * screen builds from it is a new object, not this instance.
     */
    fun updateFood(food: KIODietFood, mealPosition: Int, foodPosition: Int) {
        var bundle = Bundle()
        bundle.putInt("mealPosition",mealPosition)
        bundle.putInt("foodPosition",foodPosition)
        bundle.putString("food", Gson().toJson(food))

        context?.getActivity()?.let {
            val navController = Extensions.topNavController(it)
            navController?.let { it1 ->
                it1.navigateTo(
                    R.id.updateFoodFragment,
                    bundle
                )
            }
        }
    }

    /**
     * Picks the other date for a copy. The picker opens on the header's cal, but the listener uses
     * its own local Calendar, so the header cursor is not changed. The chosen day is formatted as
     * yyyy-MM-dd, the key passed to loadLoggedData and getSavedDay. openCopyMealPopUp runs only
     * after that load completes. A null positionFood means the whole meal.
     */
    fun openCopyDatePopUp(positionMeal: Int, positionFood: Int?, copyStatus: String) {
        context?.getActivity()?.let { act ->
            val listener = DatePickerDialog.OnDateSetListener { _, year, monthOfYear, dayOfMonth ->
                val cal = Calendar.getInstance()
                cal.set(year, monthOfYear, dayOfMonth)

                val dateString = SimpleDateFormat("yyyy-MM-dd").format(cal.time)

                KIONutritionLogManager.shared.loadLoggedData(dateString) {
                    openCopyMealPopUp(positionMeal, positionFood, dateString, copyStatus)
                }
            }

            DatePickerDialog(
                act,
                listener,
                cal.get(Calendar.YEAR),
                cal.get(Calendar.MONTH),
                cal.get(Calendar.DAY_OF_MONTH)
            ).show()
        }
    }


    /**
     * copyStatus chooses the direction. "to" copies foods from the current day's meal at
     * positionMeal into a meal of the chosen date. "from" copies foods of a chosen-date meal into
     * currentLogDay at positionMeal. A date with no saved day gets a new empty KIONutritionLogDay,
     * which under "to" still offers "+ Add Meal".
     */
    fun openCopyMealPopUp(positionMeal: Int, positionFood: Int?, date: String, copyStatus: String) {
        var meals = ArrayList<KIONutritionLogMeal>()
        var currentDay = KIONutritionLogManager.shared.currentLogDay
        val chosenDay = KIONutritionLogManager.shared.getSavedDay(date) ?: KIONutritionLogDay(date = date)

        if(copyStatus == "to") {
            // Copy targets: meals of the chosen day that are still open, plus an entry for a new meal
            chosenDay.meals?.forEach {
                if (it.completed != "1") {
                    meals.add(it)
                }
            }

            meals.add(KIONutritionLogMeal(title = "+ Add Meal"))
        }
        else {
            // For "from", only meals with at least one food are offered.
            chosenDay.meals?.forEach {
                if (!it.foodMeal.isNullOrEmpty()) {
                    meals.add(it)
                }
            }
        }

        if (meals.isNotEmpty()) {
            val builder = AlertDialog.Builder(context)
            // The title reads "Copy to meal" or "Copy from meal" depending on copyStatus.
            builder.setTitle("Copy $copyStatus meal")

            val titles = meals.map { it.title ?: "" }.toTypedArray()

            builder.setItems(titles) { dialog, position ->
                if(copyStatus == "from") {
                    val mealToCopy = meals[position]
                    val foodsArray = mealToCopy.foodMeal
                    // With positionFood set, only that one food is wrapped in a new list.
                    // Otherwise the whole foodMeal list is passed, or null when the meal has none.
                    var foodsToCopy =  if (positionFood != null && foodsArray != null) arrayListOf(foodsArray[positionFood]) else foodsArray
                    KIONutritionLogManager.shared.copyMeal(foodsToCopy, currentDay, positionMeal)
                }
                else {
                    // The target is the tapped meal's index in chosenDay.meals, and max turns a
                    // not-found -1 into 0. Example: meals A, B (completed), C are listed as A, C,
                    // "+ Add Meal". Tapping C gives index 2, while tapping "+ Add Meal" is matched
                    // by title and gives 3, one past the last meal.
                    var to = max(0, chosenDay.meals?.indexOf(meals[position]) ?: 0)
                    if (titles[position] == "+ Add Meal") {
                            to = chosenDay.meals?.size ?: 0
                    }

                    // The source foods come from currentLogDay's meal at positionMeal. The chosen
                    // day and the target index go to copyMeal.
                    val foodsArray = currentDay?.meals?.get(positionMeal)?.foodMeal
                    var foodsToCopy =  if (positionFood != null && foodsArray != null) arrayListOf(foodsArray[positionFood]) else foodsArray
                    KIONutritionLogManager.shared.copyMeal(foodsToCopy, chosenDay, to)
                }
                dialog.dismiss()
            }

            val dialog = builder.create()
            dialog.show()
        } else {
            activity?.let { it1 ->
                it1.showInfoMessage(
                        null,
                        "Selected day is empty"
                )
            }
        }
    }


    /**
     * Each macro chart gets two slices: the consumed fraction of its target, capped at 1, and the
     * remainder. Example: 90 g eaten of a 150 g protein target gives 0.6 and 0.4, while 200 g
     * gives 1 and 0. A value text size of 0 hides slice labels. All four charts are made visible
     * because simple mode hides three of them.
     */
    private fun setProgressChartData(consumed: KIOMacros, total: KIOMacros) {
        proteinChart?.visibility = View.VISIBLE
        carbsChart?.visibility = View.VISIBLE
        fatChart?.visibility = View.VISIBLE

        requireView().findViewById<TextView?>(R.id.fat_value_text)?.let {
            it.text = "${Extensions.toShortString(consumed.getFat() ?: 0f)} / ${total.getFat()?.roundToInt() ?: 0}g"
        }
        val fatArray = arrayListOf<PieEntry>(
                PieEntry(Math.min(1f, (consumed.getFat() ?: 0f) / (total.getFat() ?: 0f))),
                PieEntry(1f - Math.min(1f, (consumed.getFat() ?: 0f) / (total.getFat() ?: 0f)))
        )
        val fatDataSet =  PieDataSet(fatArray, "")
        try {
            // Colors follow slice order, so the main macro color fills the consumed part and the
            // Back shade fills the rest. Each color lookup and chart update is caught separately,
            // so one failure is printed and the remaining charts still update.
            fatDataSet.setColors(arrayListOf(context?.getActivity()?.let { ContextCompat.getColor(it, R.color.FatColor) }, context?.getActivity()?.let { ContextCompat.getColor(it, R.color.FatColorBack) }))
        }
        catch (exc: Exception) {
            exc.printStackTrace()
        }
        val fatPieData = PieData(fatDataSet).apply {
            setValueTextSize(0f)
        }
        try {
            fatChart?.setData(fatPieData)
            fatChart?.highlightValues(null)
            fatChart?.invalidate()
        }
        catch (exc: Exception) {
            exc.printStackTrace()
        }


        // Calories use the same two-slice scheme; for example, 1500 of 2000 kcal gives 0.75 and
        // 0.25.
        requireView().findViewById<TextView?>(R.id.calories_value_text)?.let {
            it.text = "${Extensions.toShortString(consumed.getCalories() ?: 0f)} / ${total.getCalories()?.roundToInt() ?: 0}kcal"
        }

        val caloriesArray = arrayListOf(
                PieEntry(Math.min(1f, (consumed.getCalories() ?: 0f) / (total.getCalories() ?: 0f))),
                PieEntry(1f - Math.min(1f, (consumed.getCalories() ?: 0f) / (total.getCalories() ?: 0f)))
        )
        val caloriesDataSet = PieDataSet(caloriesArray, "")
        try {
            caloriesDataSet.setColors(arrayListOf(context?.getActivity()?.let { ContextCompat.getColor(it, R.color.CaloriesColor) }, context?.getActivity()?.let { ContextCompat.getColor(it, R.color.CaloriesColorBack) }))
        }
        catch (exc: Exception) {
            exc.printStackTrace()
        }
        val caloriesPieData = PieData(caloriesDataSet).apply {
            setValueTextSize(0f)
        }
        try {
            caloriesChart?.setData(caloriesPieData)
            caloriesChart?.highlightValues(null)
            caloriesChart?.invalidate()
        }
        catch (exc: Exception) {
            exc.printStackTrace()
        }

        requireView().findViewById<TextView?>(R.id.carbs_value_text)?.let {
            it.text = "${Extensions.toShortString(consumed.getCarbs() ?: 0f)} / ${total.getCarbs()?.roundToInt() ?: 0}g"
        }
        val carbsArray = arrayListOf(
                PieEntry(Math.min(1f, (consumed.getCarbs() ?: 0f) / (total.getCarbs() ?: 0f))),
                PieEntry(1f - Math.min(1f, (consumed.getCarbs() ?: 0f) / (total.getCarbs() ?: 0f)))
        )
        val carbsDataSet = PieDataSet(carbsArray, "")
        try {
            carbsDataSet.setColors(arrayListOf(context?.getActivity()?.let { ContextCompat.getColor(it, R.color.CarbsColor) }, context?.getActivity()?.let { ContextCompat.getColor(it, R.color.CarbsColorBack) }))
        }
        catch (exc: Exception) {
            exc.printStackTrace()
        }
        val carbsPieData = PieData(carbsDataSet).apply {
            setValueTextSize(0f)
        }
        try {
            carbsChart?.setData(carbsPieData)
            carbsChart?.highlightValues(null)
            carbsChart?.invalidate()
        }
        catch (exc: Exception) {
            exc.printStackTrace()
        }

        requireView().findViewById<TextView?>(R.id.protein_value_text)?.let {
            it.text = "${Extensions.toShortString(consumed.getProtein() ?: 0f)} / ${total.getProtein()?.roundToInt() ?: 0}g"
        }

        val proteinArray = arrayListOf(
                PieEntry(Math.min(1f, (consumed.getProtein() ?: 0f) / (total.getProtein() ?: 0f))),
                PieEntry(1f - Math.min(1f, (consumed.getProtein() ?: 0f) / (total.getProtein() ?: 0f)))
        )
        val proteinDataSet = PieDataSet(proteinArray, "")
        try {
            proteinDataSet.setColors(arrayListOf(context?.getActivity()?.let { ContextCompat.getColor(it, R.color.ProteinColor) }, context?.getActivity()?.let { ContextCompat.getColor(it, R.color.ProteinColorBack) }))
        }
        catch (exc: Exception) {
            exc.printStackTrace()
        }
        val proteinPieData = PieData(proteinDataSet).apply {
            setValueTextSize(0f)
        }
        try {
            proteinChart?.setData(proteinPieData)
            proteinChart?.highlightValues(null)
            proteinChart?.invalidate()
        }
        catch (exc: Exception) {
            exc.printStackTrace()
        }

    }

    /**
     * Turns off the description, legend, touch and tap highlighting, and makes the holes
     * transparent. Hole radius is a percentage of each chart's radius, so the values from 83.3 for
     * calories down to 61 for fat give rings of different thickness.
     */
    private fun initProgressChart() {

        caloriesChart?.description?.isEnabled = false
        caloriesChart?.setHighlightPerTapEnabled(false)
        caloriesChart?.legend?.isEnabled = false
        caloriesChart?.setTouchEnabled(false)
        caloriesChart?.setHoleRadius(83.3f)
        context?.getActivity()?.let { caloriesChart?.setHoleColor(ContextCompat.getColor(it, R.color.transparent)) }
        caloriesChart?.setTransparentCircleRadius(0f)

        proteinChart?.description?.isEnabled = false
        proteinChart?.setHighlightPerTapEnabled(false)
        proteinChart?.legend?.isEnabled = false
        proteinChart?.setTouchEnabled(false)
        proteinChart?.setHoleRadius(80.7f)
        context?.getActivity()?.let { proteinChart?.setHoleColor(ContextCompat.getColor(it, R.color.transparent)) }
        proteinChart?.setTransparentCircleRadius(0f)

        carbsChart?.description?.isEnabled = false
        carbsChart?.setHighlightPerTapEnabled(false)
        carbsChart?.legend?.isEnabled = false
        carbsChart?.setTouchEnabled(false)
        carbsChart?.setHoleRadius(73f)
        context?.getActivity()?.let { carbsChart?.setHoleColor(ContextCompat.getColor(it, R.color.transparent)) }
        carbsChart?.setTransparentCircleRadius(0f)

        fatChart?.description?.isEnabled = false
        fatChart?.setHighlightPerTapEnabled(false)
        fatChart?.legend?.isEnabled = false
        fatChart?.setTouchEnabled(false)
        fatChart?.setHoleRadius(61f)
        context?.getActivity()?.let { fatChart?.setHoleColor(ContextCompat.getColor(it, R.color.transparent)) }
        fatChart?.setTransparentCircleRadius(0f)
    }

    /**
     * Without a calorie target, the labels show consumed amounts only, and caloriesChart splits
     * the macros by grams. Example: protein 30, carbs 60 and fat 10 give a total of 100 and slices
     * 0.3, 0.6 and 0.1. Calories are left out of the sum. When all three are 0, the entry list
     * stays empty, so there is no division and the pie is empty.
     */
    private fun setSimpleChartData(consumed: KIOMacros) {

        requireView().findViewById<TextView?>(R.id.calories_value_text)?.let {
            it.text = "${Extensions.toShortString(consumed.getCalories() ?: 0f)}kcal"
        }

        requireView().findViewById<TextView?>(R.id.protein_value_text)?.let {
            it.text = "${Extensions.toShortString(consumed.getProtein() ?: 0f)}g"
        }

        requireView().findViewById<TextView?>(R.id.carbs_value_text)?.let {
            it.text = "${Extensions.toShortString(consumed.getCarbs() ?: 0f)}g"
        }

        requireView().findViewById<TextView?>(R.id.fat_value_text)?.let {
            it.text = "${Extensions.toShortString(consumed.getFat() ?: 0f)}g"
        }

        var total = 0f
        total += consumed.getFat() ?: 0f
        total += consumed.getCarbs() ?: 0f
        total += consumed.getProtein() ?: 0f

        var entries = ArrayList<PieEntry>()
        if(total > 0) {
            entries = arrayListOf(
                PieEntry(Math.min(1f, (consumed.getProtein() ?: 0f) / total)),
                PieEntry(Math.min(1f, (consumed.getCarbs() ?: 0f) / total)),
                PieEntry(Math.min(1f, (consumed.getFat() ?: 0f) / total))
            )
        }
        val dataset = PieDataSet(entries, "")
        try {
            dataset.setColors(arrayListOf(context?.getActivity()?.let { ContextCompat.getColor(it, R.color.ProteinColor) }, context?.getActivity()?.let { ContextCompat.getColor(it, R.color.CarbsColor) }, context?.getActivity()?.let { ContextCompat.getColor(it, R.color.FatColor) }))
        }
        catch (exc: Exception) {
            exc.printStackTrace()
        }
        val data = PieData(dataset).apply {
            setValueTextSize(0f)
        }

        try {
            caloriesChart?.setData(data)
            caloriesChart?.highlightValues(null)
            caloriesChart?.invalidate()
        }
        catch (exc: Exception) {
            exc.printStackTrace()
        }

        // The other charts are hidden in this mode; setProgressChartData shows them again.
        proteinChart?.visibility = View.GONE
        carbsChart?.visibility = View.GONE
        fatChart?.visibility = View.GONE
    }

    /**
     * Uses the same settings as initProgressChart, but only for caloriesChart and with a 60
     * percent hole, which gives a thicker ring for the split. The hidden charts are left
     * unconfigured.
     */
    private fun initSimpleChart() {
        caloriesChart?.description?.isEnabled = false
        caloriesChart?.setHighlightPerTapEnabled(false)
        caloriesChart?.legend?.isEnabled = false
        caloriesChart?.setTouchEnabled(false)
        caloriesChart?.setHoleRadius(60f)
        context?.getActivity()?.let { caloriesChart?.setHoleColor(ContextCompat.getColor(it, R.color.transparent)) }
        caloriesChart?.setTransparentCircleRadius(0f)
    }

    /**
     * Applies the accent color only when the theme manager returns one; otherwise the layout's
     * colors stay. It reads views through requireView, so it needs a live view.
     */
    fun setTheme() {

        KIOThemeManager.shared.accentColor()?.let {
            val accentColorStateList = ColorStateList.valueOf(it)

            requireView().findViewById<MaterialButton>(R.id.complete_day_button)?.setBackgroundColor(it)
            requireView().findViewById<ImageButton>(R.id.back_button)?.setImageTintList(accentColorStateList)

            requireView().findViewById<ImageView?>(R.id.day_notes_button)?.setImageTintList(accentColorStateList)
            requireView().findViewById<ImageView>(R.id.imgolddietplan)?.setImageTintList(accentColorStateList)
            requireView().findViewById<ImageView?>(R.id.next_month_image)?.setImageTintList(accentColorStateList)
            requireView().findViewById<ImageView?>(R.id.prev_month_image)?.setImageTintList(accentColorStateList)
            requireView().findViewById<TextView?>(R.id.days_text_view)?.setTextColor(accentColorStateList)
            requireView().findViewById<TextView?>(R.id.tv_add_meal)?.setTextColor(accentColorStateList)
        }
    }

    companion object {
        /**
         * Holds the most recent fragment whose view was created. Readers get null after that
         * fragment's view is destroyed, so they must null-check.
         */
        var instance: DietPlanFragment? = null
    }
}
