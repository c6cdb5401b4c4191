/*
 * Builds a shopping list from the view model's current diet plan: every food of every meal of
 * every day becomes one entry, each entry is scaled by its day's multiplier, and the entries are
 * summed into one row per food and unit. A list of days lets the user set each day's multiplier,
 * either with a number picker or with a text field. Both controls report through
 * MultiplierChangeCallback, which rescales that day's entries and sums the rows again. The grouped
 * rows list is the same object the food adapter reads, so totals are updated in place and the
 * adapter is then told to redraw.
 */
package com.valterel.kahunas.diet.shoppingList

import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.valterel.kahunas.R
import com.valterel.kahunas.supportingFiles.Extensions.getActivity
import com.valterel.kahunas.supportingFiles.Extensions.topNavController
import com.valterel.kahunas.supportingFiles.model.KIODietPlan
import com.valterel.kahunas.supportingFiles.model.KIOShoppingFood
import com.shawnlin.numberpicker.NumberPicker
import com.valterel.kahunas.supportingFiles.Extensions.floatOrNull
import java.text.DecimalFormat

/**
 * All work starts in init. The presenter must exist before initTargets and loadData use its views,
 * and the food lists are filled before the adapters that read them are created.
 */
class ShoppingListProvider(var controller: ShoppingListFragment, var viewModel: ShoppingListViewModel)  {

    private var presenter: ShoppingListPresenter? = null
    /**
     * Holds one entry per food, per meal, per day. Each entry keeps original_amount, so rescaling
     * always starts from the unscaled value and never compounds earlier multipliers.
     */
    private var allFoodItems = ArrayList<KIOShoppingFood>()
    /**
     * Holds one row per food and unit. This list object is handed to FoodAdapter and is only
     * filled and changed in place, never reassigned.
     */
    private var groupedFoodItems = ArrayList<KIOShoppingFood>()
    /**
     * Kept as text because it prefills each day's text field as well as its picker.
     */
    private var preFilledMultiplerValue: String? = null
    init {
        presenter = ShoppingListPresenter(controller)
        initTargets()
        loadData()
    }

    private fun initTargets()
    {
        presenter?.titleTextView?.text = "Shopping List"
        presenter?.backButton?.setOnClickListener {
            controller.context?.getActivity()?.topNavController()?.popBackStack()
        }
    }

    private fun loadData()
    {
        // Fills both lists before any adapter is created, so the food adapter starts with the
        // grouped rows already in place.
        fetchingAllFoodItems()
        presenter?.daysRecyclerView?.let { recyclerview ->
            recyclerview.layoutManager = LinearLayoutManager(
                controller.context, LinearLayoutManager.VERTICAL,
                false
            )
            // Each day row reports its day title along with the multiplier, and processGroupedList
            // uses that title to choose which entries to rescale.
            recyclerview.adapter = DaysAdapter(viewModel.currentDietPlan, preFilledMultiplerValue, object : MultiplierChangeCallback{
                override fun onMultiplierChanged(multiplier: Int, dayTitle: String) {
                    processGroupedList(multiplier, dayTitle)
                }

            })
        }
        presenter?.dataRecyclerView?.let { recyclerview ->
            recyclerview.layoutManager = LinearLayoutManager(
                controller.context, LinearLayoutManager.VERTICAL,
                false
            )
            recyclerview.adapter = FoodAdapter(groupedFoodItems)
        }
    }

    private fun fetchingAllFoodItems()
    {
        // A one-day plan is multiplied by 7 by default, otherwise each day counts once
        preFilledMultiplerValue = if(viewModel.currentDietPlan?.numberOfDays == 1) "7" else "1"
        viewModel.currentDietPlan?.diet_days?.forEach { day ->
            day.meals_list?.forEach { meal ->
                meal.foods()?.forEach { food ->

                    val shoppingFood = KIOShoppingFood(food.serving_description, unit = food.defaultServingUnit(), amount = food.selectedAmount()?.floatOrNull(), food = food.name, day_tag = day.diet_plan_day, original_amount = food.selectedAmount()?.floatOrNull(), count = 0)
                    // At this point amount and original_amount are equal, and count is meaningful
                    // only on the grouped rows built later.
                    allFoodItems.add(shoppingFood)
                }
            }
        }
        // For a one-day plan, this scales every entry by 7 before grouping.
        processList(preFilledMultiplerValue?.toInt())
    }

    private fun processList(multiplier : Int?)
    {
        // A null multiplier leaves the amounts unchanged. Otherwise each amount is reset from
        // original_amount, so 50 with multiplier 7 becomes 350.
        multiplier?.let { value ->
            allFoodItems.forEach { food ->
                food.amount = food.original_amount?.times(value)
            }
        }
        // Groups by food name and then by unit, so the same food listed in grams and in cups
        // yields two rows. For example, a food at 50 g on day one and 30 g on day two, with
        // multiplier 1, gives one row of 80 g with count 2.
        allFoodItems.groupBy { it.food }.forEach { (_, sameItemsList) ->
            sameItemsList.groupBy { it.unit }.forEach { (_, sameUnitItemsList) ->
                var newAmount = 0f
                var count = 0
                sameUnitItemsList.forEach { food ->
                    food.amount?.let { newAmount += it }
                    // Entries with a null amount still add to count, even though they add nothing
                    // to the sum.
                    count += 1
                }
                // The grouped row is a copy of the group's first entry, so its total does not
                // count again as that entry's own amount when a day's multiplier changes.
                val foodItem = sameUnitItemsList.first().copy()
                foodItem.amount = newAmount
                foodItem.count = count
                // Rows are appended, never cleared. In the shown code processList runs only once,
                // from fetchingAllFoodItems.
                groupedFoodItems.add(foodItem)
            }
        }
        presenter?.dataRecyclerView?.adapter?.notifyDataSetChanged()
    }

    private fun processGroupedList(multiplier : Int?, dayTitle: String)
    {
        // Only entries whose day_tag equals the reported title are rescaled, again starting from
        // original_amount, so the other days keep their current multiplier. In the 80 g example,
        // setting day one to 3 makes its entry 150 g and the row 180 g.
        multiplier?.let { value ->
            allFoodItems.forEach { food ->
                if(food.day_tag.equals(dayTitle))
                food.amount = food.original_amount?.times(value)
            }
        }
        // Each food/unit row is summed again over every day, so it shows the total across days
        // with the changed day's new amounts.
        groupedFoodItems.forEach { row ->
            row.amount = allFoodItems.filter { it.food == row.food && it.unit == row.unit }.sumOf { (it.amount ?: 0f).toDouble() }.toFloat()
        }
        presenter?.dataRecyclerView?.adapter?.notifyDataSetChanged()
    }

    /**
     * Shows one row for each day of the plan. Each row has a text field and a number picker, and
     * both report a new multiplier for that day through callback.
     */
    class DaysAdapter(val dietPlan: KIODietPlan?, val prefilledValue: String?, val callback: MultiplierChangeCallback?) : RecyclerView.Adapter<DaysAdapter.DaysViewHolder>()
    {
        /**
         * These are the picker's labels. The picker range runs from 1 to this array's size, and
         * value n shows the label at index n minus one, which reads as the same number.
         */
        private val numberPickerData = arrayOf("1","2","3","4","5","6","7")
        class DaysViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
            fun bind(title: String, prefilledValue: String?, numberPickerValues: Array<String>){
                itemView.findViewById<TextView>(R.id.day_name).text = title
                itemView.findViewById<NumberPicker>(R.id.day_number_picker).minValue = 1
                itemView.findViewById<NumberPicker>(R.id.day_number_picker).maxValue = numberPickerValues.size
                itemView.findViewById<NumberPicker>(R.id.day_number_picker).displayedValues =  numberPickerValues
                if(prefilledValue != null) {
                    itemView.findViewById<NumberPicker>(R.id.day_number_picker).value =
                        prefilledValue.toInt()
                }
            }            }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): DaysViewHolder {
            return DaysViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.shopping_list_days_single_item, parent, false))
        }

        /**
         * Returns numberOfDays rows when a plan exists and no rows when the plan is null.
         */
        override fun getItemCount(): Int {
            dietPlan?.let {
                return it.numberOfDays
            }
            return 0
        }

        override fun onBindViewHolder(holder: DaysViewHolder, position: Int) {
            // setText runs after the watcher of an earlier bind is removed and before the watcher
            // below is added, so prefilling does not fire the callback.
            val dayEditText = holder.itemView.findViewById<EditText>(R.id.day_edittext)
            (dayEditText.getTag(R.id.day_edittext) as? TextWatcher)?.let { dayEditText.removeTextChangedListener(it) }
            prefilledValue?.let {
                holder.itemView.findViewById<EditText>(R.id.day_edittext).setText(it)
            }
            // Shows an empty title when the plan is null or gives no title for this position.
            holder.bind(dietPlan?.getDayTitle(position) ?: "", prefilledValue, numberPickerData)
            // The watcher is kept on the view, so the next bind of a recycled row removes it.
            val watcher = object : TextWatcher {
                override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                    s?.let {
                        if(s.isNotEmpty()) {
                            // Fires on every non-empty edit, so typing 12 reports 1 first and then
                            // 12.
                            callback?.onMultiplierChanged(s.toString().toInt(), dietPlan?.getDayTitle(position).toString())
                        }
                    }
                }
                override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) { }

                override fun afterTextChanged(s: Editable?) { }
            }
            dayEditText.addTextChangedListener(watcher)
            dayEditText.setTag(R.id.day_edittext, watcher)
            // This replaces any listener left from an earlier bind of the recycled row, so the day
            // title always comes from the current position.
            holder.itemView.findViewById<NumberPicker>(R.id.day_number_picker).setOnValueChangedListener { picker, oldVal, newVal ->
                callback?.onMultiplierChanged(picker.value, dietPlan?.getDayTitle(position).toString())
            }
        }
    }

    /**
     * Shows each grouped row's food name and its total amount with unit. The list is read at bind
     * time, so changes appear after notifyDataSetChanged.
     */
    class FoodAdapter(val list: ArrayList<KIOShoppingFood>?) : RecyclerView.Adapter<FoodAdapter.FoodViewHolder>()
    {
        class FoodViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
            fun bind(foodTitle: String?, amount: String)
            {
                itemView.findViewById<TextView>(R.id.food_name).text = foodTitle
                itemView.findViewById<TextView>(R.id.food_amount).text = amount
            }
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): FoodViewHolder {
            return FoodViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.shopping_list_food_single_item, parent, false))
        }

        override fun getItemCount(): Int {
            return list?.size ?: 0
        }

        override fun onBindViewHolder(holder: FoodViewHolder, position: Int) {
            val amount = list?.get(position)?.amount
            val foodTitle = list?.get(position)?.food
            val unit = list?.get(position)?.unit
            // Amount and unit are joined with no space, the amount with up to two decimals; a
            // null value is printed as "null".
            holder.bind(foodTitle, "${amount?.let { DecimalFormat("#0.##").format(it) }}$unit")
        }
    }

    /**
     * Implemented in loadData, where every report is passed on to processGroupedList.
     */
    interface MultiplierChangeCallback{
        fun onMultiplierChanged(multiplier: Int, dayTitle: String)
    }
}
