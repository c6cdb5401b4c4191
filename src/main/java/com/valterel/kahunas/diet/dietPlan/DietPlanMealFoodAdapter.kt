/*
 * RecyclerView adapter that shows each food of one meal as a row with its name, serving, calories
 * and macro grams, and lets client users tap a row to open an edit screen. updateItems refills the
 * list in place and redraws every row. onBindViewHolder reads each food by position and calls
 * calculateMacros before reading selectedMacros. The tap handler passes the meal index, the food
 * index and the food as JSON to the edit screen.
 */
package com.valterel.kahunas.diet.dietPlan

import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.valterel.kahunas.R
import com.valterel.kahunas.supportingFiles.DataManager
import com.valterel.kahunas.supportingFiles.Extensions.getActivity
import com.valterel.kahunas.supportingFiles.Extensions.navigateTo
import com.valterel.kahunas.supportingFiles.Extensions.toShortString
import com.valterel.kahunas.supportingFiles.Extensions.topNavController
import com.valterel.kahunas.supportingFiles.model.KIODietFood
import com.google.gson.Gson

class DietPlanMealFoodAdapter(
    private var foodList: ArrayList<KIODietFood>?,
    var mealPosition: Int
) : RecyclerView.Adapter<DietPlanMealFoodAdapter.DietPlanMacrosViewHolder>() {

    /**
     * The existing list object is cleared and refilled rather than replaced, so a null foodList
     * stays null and the count stays 0. A null newArray empties the list.
     */
    fun updateItems(newArray: ArrayList<KIODietFood>?) {
        foodList?.clear()
        foodList?.addAll(newArray ?: emptyList())
        notifyDataSetChanged()
    }

    class DietPlanMacrosViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        fun bind(
        ) {

        }
    }

    override fun getItemCount(): Int {
        return foodList?.size ?: 0
    }

    /**
     * Each position gets its own view type, so a holder is reused only for the same position.
     */
    override fun getItemViewType(position: Int): Int {
        return position
    }

    override fun onCreateViewHolder(
        parent: ViewGroup,
        viewType: Int
    ): DietPlanMacrosViewHolder {
        val layoutInflater = LayoutInflater.from(parent.context)
        val view = layoutInflater.inflate(R.layout.item_diet_plan_macros, parent, false)
        return DietPlanMacrosViewHolder(view)
    }

    override fun onBindViewHolder(
        holder: DietPlanMacrosViewHolder,
        position: Int
    ) {
        holder.bind()
        val food = foodList?.get(position)

        // When the name is null or empty, the title keeps whatever text the inflated layout gave
        // it.
        if (!TextUtils.isEmpty(foodList?.get(position)?.name)) {
            val tvtitle = holder.itemView.findViewById<TextView>(R.id.tvtitle)
            tvtitle.text = foodList?.get(position)?.name
        }

        // Amount and description are joined with no separator, and a missing part adds an empty
        // string.
        holder.itemView.findViewById<TextView>(R.id.serving_text_view).text = (food?.selectedAmount() ?: "") + (food?.serving_description ?: "")

        holder.itemView.findViewById<TextView>(R.id.calories_text_view).text = food?.calories
        // This runs before the three macro lines below read selectedMacros.
        food?.calculateMacros()
        // A missing value shows just "g".
        holder.itemView.findViewById<TextView>(R.id.protein_text_view).text = (food?.selectedMacros()?.protein?.toShortString() ?: "") + "g"
        holder.itemView.findViewById<TextView>(R.id.carbs_text_view).text = (food?.selectedMacros()?.carbs?.toShortString() ?: "") + "g"
        holder.itemView.findViewById<TextView>(R.id.fat_text_view).text = (food?.selectedMacros()?.fat?.toShortString() ?: "") + "g"

        // Only clients may open a food for editing
        val user = DataManager.shared.currentUser
        if (user != null && user.isClient) {
            holder.itemView.setOnClickListener {

                val bundle = Bundle().apply {
                    putInt("mealPosition", mealPosition)
                    putInt("foodPosition", position)
                    // Gson turns a null food into the text "null".
                    putString("food", Gson().toJson(food))
                }

                holder.itemView.context?.getActivity()?.topNavController()
                    ?.navigateTo(R.id.updateFoodFragment, bundle)
            }
        }
    }


}
