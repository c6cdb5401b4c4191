/*
 * RecyclerView adapter that draws KIODietMacrosItem rows through ItemDietMacrosBinding.
 * updateItems swaps in a copy of the caller's list and redraws every row. onBindViewHolder fills
 * in the title, a serving line for food items and four macro values, then hides each macro column
 * that dietShowSettings leaves out. onClick receives the row's adapter position at tap time, which
 * callers use as an index into their own list.
 */
package com.valterel.kahunas.diet

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.valterel.kahunas.databinding.ItemDietMacrosBinding
import com.valterel.kahunas.supportingFiles.model.KIODietFood
import com.valterel.kahunas.supportingFiles.model.KIODietMacrosItem

/**
 * Meals or foods a row each, with their macros. The columns are those the plan's settings name
 * ("calories", "protein", "carbs", "fats"); with no settings every column shows.
 */
class DietMacrosAdapter(var dietShowSettings: ArrayList<String>? = null, var onClick: ((Int) -> Unit)? = null) :
    RecyclerView.Adapter<DietMacrosAdapter.MacrosHolder>() {

    /**
     * updateItems copies its argument into a new list, so later changes to the caller's list don't
     * appear until updateItems runs again.
     */
    var array: ArrayList<KIODietMacrosItem> = ArrayList()

    class MacrosHolder(val binding: ItemDietMacrosBinding) : RecyclerView.ViewHolder(binding.root)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MacrosHolder =
        MacrosHolder(ItemDietMacrosBinding.inflate(LayoutInflater.from(parent.context), parent, false))

    override fun getItemCount(): Int = array.size

    override fun onBindViewHolder(holder: MacrosHolder, position: Int) {
        val item = array[position]
        val binding = holder.binding
        binding.titleTextView.text = item.itemTitle ?: ""
        // Only KIODietFood items get a serving line: the amount and the unit are joined with no
        // separator, so "100" and "g" give "100g". A null part is dropped, and any non-food item
        // gets "".
        binding.servingTextView.text = (item as? KIODietFood)?.let { food ->
            listOfNotNull(food.selectedAmount(), food.defaultServingUnit()).joinToString("")
        } ?: ""
        // An empty serving line is set to GONE so it takes no space under the title.
        binding.servingTextView.visibility = if (binding.servingTextView.text.isEmpty()) View.GONE else View.VISIBLE
        // A null macro string displays as "0".
        binding.caloriesTextView.text = item.calories ?: "0"
        binding.proteinTextView.text = item.protein ?: "0"
        binding.carbsTextView.text = item.carbohydrate ?: "0"
        binding.fatTextView.text = item.fat ?: "0"
        binding.caloriesTextView.visibility = columnVisibility("calories")
        binding.proteinTextView.visibility = columnVisibility("protein")
        binding.carbsTextView.visibility = columnVisibility("carbs")
        binding.fatTextView.visibility = columnVisibility("fats")
        // The checkbox and the verified icon are hidden on every row this adapter binds.
        binding.checkbox.visibility = View.GONE
        binding.verifiedCheckmarkIcon.visibility = View.GONE
        // bindingAdapterPosition is read when the row is tapped, so the index follows moved rows;
        // it is RecyclerView.NO_POSITION (-1) while a row is being removed.
        holder.itemView.setOnClickListener { onClick?.invoke(holder.bindingAdapterPosition) }
    }

    /**
     * "!= false" makes a null settings list show every column: null?.contains gives null, and null
     * != false is true. With settings ["protein"], "calories" gives false, so that column is GONE.
     */
    private fun columnVisibility(setting: String): Int =
        if (dietShowSettings?.contains(setting) != false) View.VISIBLE else View.GONE

    fun updateItems(items: List<KIODietMacrosItem>) {
        array = ArrayList(items)
        // Refreshes the whole list, so no per-row change animations run.
        notifyDataSetChanged()
    }
}
