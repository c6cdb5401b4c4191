/*
 * Shows a list of diet meals, each as a card whose tabs hold the main meal and its alternate
 * meals. Binding a card rebuilds its tabs, shows or hides the calorie, protein, carb and fat views
 * from the settings list, applies the theme accent, and fills the card with the main meal. Picking
 * a tab swaps the card's foods and notes to that meal and passes the parent meal and the chosen
 * meal to altMealSelectionCallback. Settings must be stored on the holder before the foods list is
 * built, because the nested food adapter reads them.
 */
package com.valterel.kahunas.diet

import android.text.Html
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.valterel.kahunas.R
import com.valterel.kahunas.supportingFiles.KIOThemeManager
import com.valterel.kahunas.supportingFiles.model.KIODietFood
import com.valterel.kahunas.supportingFiles.model.KIODietMeal
import com.google.android.material.tabs.TabLayout

/**
 * dietShowSettings is read at each bind, so a change shows only after the rows are bound again.
 */
class DetailedMealAdapter(var dietShowSettings: ArrayList<String>? = null, var altMealSelectionCallback: (KIODietMeal, KIODietMeal) -> Unit) : RecyclerView.Adapter<DetailedMealAdapter.DetailedMealViewHolder>() {

    /**
     * The adapter's own list: updateItems copies into it rather than keeping the caller's list.
     */
    var array: ArrayList<KIODietMeal> = ArrayList()

    class DetailedMealViewHolder(itemView: View, var altMealSelectionCallback: (KIODietMeal, KIODietMeal) -> Unit) : RecyclerView.ViewHolder(itemView) {

        var dietShowSettings: ArrayList<String>? = null

        // A null settings list leaves the four macro views with whatever visibility they had
        // before.
        fun bind(item: KIODietMeal, settings: ArrayList<String>?) {
            setupTabs(item)
            dietShowSettings = settings
            settings?.let {
                // For example, settings ["protein", "fats"] show protein_view and fat_view and
                // hide calories_view and carbs_view.
                var isCal: Boolean = it.any {
                    it == "calories"
                }
                var isProtein: Boolean = it.any {
                    it == "protein"
                }
                var isCarb: Boolean = it.any {
                    it == "carbs"
                }
                var isFat: Boolean = it.any {
                    it == "fats"
                }
                itemView.findViewById<TextView>(R.id.calories_view).visibility = if (isCal) View.VISIBLE else View.GONE
                itemView.findViewById<TextView>(R.id.protein_view).visibility = if (isProtein) View.VISIBLE else View.GONE
                itemView.findViewById<TextView>(R.id.carbs_view).visibility = if (isCarb) View.VISIBLE else View.GONE
                itemView.findViewById<TextView>(R.id.fat_view).visibility = if (isFat) View.VISIBLE else View.GONE
            }
            setTheme()
            didSelectMeal(item)
        }

        fun setupTabs(item: KIODietMeal) {
            // A holder can be bound many times, so old tabs and listeners are removed first;
            // otherwise tabs would pile up and one tap would fire several listeners.
            itemView.findViewById<TabLayout>(R.id.tab_layout)?.let { tabLayout ->
                tabLayout.removeAllTabs()
                tabLayout.clearOnTabSelectedListeners()

                tabLayout.addTab(tabLayout.newTab().setText(item.meal_title))

                item.alternate_meals?.forEach {
                    tabLayout.addTab(tabLayout.newTab().setText(it.meal_title))
                }

                tabLayout.addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
                    override fun onTabSelected(tab: TabLayout.Tab?) {
                        // For the main meal the callback gets the same meal as both arguments.
                        if (tab?.position == 0)  {
                            didSelectMeal(item)
                            altMealSelectionCallback(item, item)
                        }
                        else {
                            // If tab is null, pos stays 1 and the first alternate is chosen.
                            var pos = 1
                            if (tab?.position != null) {
                                pos = tab.position
                            }
                            // Tab 0 is the main meal, so alternates start at tab 1
                            item.alternate_meals?.get(pos - 1)?.let { meal ->

                                didSelectMeal(meal)

                                altMealSelectionCallback(item, meal)
                            }
                        }
                    }

                    override fun onTabUnselected(tab: TabLayout.Tab?) = Unit

                    override fun onTabReselected(tab: TabLayout.Tab?) = Unit
                })
            }
        }

        // Each call builds a new DietMacrosAdapter from the holder's current dietShowSettings.
        // Foods come from meal_id.food, then from food, and otherwise the list is empty.
        fun didSelectMeal(item: KIODietMeal) {
            val mealAdapter = DietMacrosAdapter(dietShowSettings)
            mealAdapter.updateItems(item.meal_id?.food ?: item.food ?: arrayListOf<KIODietFood>())

            (itemView.findViewById<RecyclerView>(R.id.foods_recycler_view)).adapter = mealAdapter
            if (item.meal_notes.isNullOrEmpty()) {
                itemView.findViewById<TextView>(R.id.notes_text_view).visibility = View.GONE
            } else {
                itemView.findViewById<TextView>(R.id.notes_text_view).visibility = View.VISIBLE

                // Raw newlines are turned into <br> so that line breaks survive HTML rendering.
                itemView.findViewById<TextView>(R.id.notes_text_view).setText(
                    Html.fromHtml(
                        item.meal_notes?.replace("\n", "<br>") ?: ""
                    )
                )
            }
        }

        fun setTheme() {
            // With no accent color, the tab colors and indicator are left unchanged.
            KIOThemeManager.shared.accentColor()?.let {
                itemView.findViewById<TabLayout>(R.id.tab_layout)?.setTabTextColors(R.color.SecondaryTextColor, it)
                (itemView.context?.resources?.getColor(R.color.SecondaryTextColor, itemView.context?.theme))?.let { color ->
                    itemView.findViewById<TabLayout>(R.id.tab_layout)?.setTabTextColors(color, it)
                }

                itemView.findViewById<TabLayout>(R.id.tab_layout)?.setSelectedTabIndicatorColor(it)

            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): DetailedMealViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.item_detailed_meal, parent, false)
        // Every holder gets the same callback, so tab choices reach the adapter's owner.
        return DetailedMealViewHolder(view, altMealSelectionCallback)
    }

    override fun onBindViewHolder(holder: DetailedMealViewHolder, position: Int) {
        val item = array[position]
        holder.bind(item, dietShowSettings)
    }

    override fun getItemCount(): Int = array.size

    /**
     * Each position gets its own view type, so a holder is only reused at the position it was
     * created for.
     */
    override fun getItemViewType(position: Int): Int {
        return position
    }

    /**
     * A null list clears the adapter, and the whole list is then redrawn.
     */
    fun updateItems(newArray: ArrayList<KIODietMeal>?) {
        array.clear()
        array.addAll(newArray.orEmpty())
        notifyDataSetChanged()
    }
}
