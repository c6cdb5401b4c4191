/*
 * Binds each KIONutritionLogMeal to an ItemDietPlanMealBinding row: its title, consumed macros
 * from calculateConsumed, a nested DietPlanMealFoodAdapter for its foods, and a completed icon.
 * Which action icons appear depends on readOnly, on whether a fragment was given and on the meal's
 * completed flag, plus state from KIONutritionLogManager.shared. That manager's current plan day
 * supplies the alternates, and its current log day is what completing and deleting change.
 * Listeners are attached only for a non-read-only row with a fragment; they hand off to the
 * fragment or the manager.
 */
package com.valterel.kahunas.diet.dietPlan

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.PopupMenu
import androidx.recyclerview.widget.RecyclerView
import com.valterel.kahunas.databinding.ItemDietPlanMealBinding
import com.valterel.kahunas.supportingFiles.Extensions
import com.valterel.kahunas.supportingFiles.Extensions.toShortString
import com.valterel.kahunas.supportingFiles.model.KIONutritionLogMeal

/**
 * The meals of a nutrition log day. For the client (with the log fragment) each row has its
 * actions: add a food, edit a food, delete an added meal, copy, notes, alternate meal, complete.
 * Read-only (the coach's view) shows the meals and foods only.
 */
class DietPlanMealAdapter(
    private val context: Context,
    private val fragment: DietPlanFragment?,
    private val meals: ArrayList<KIONutritionLogMeal>,
    private val readOnly: Boolean = false
) : RecyclerView.Adapter<DietPlanMealAdapter.MealHolder>() {

    class MealHolder(val binding: ItemDietPlanMealBinding) : RecyclerView.ViewHolder(binding.root)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MealHolder =
        MealHolder(ItemDietPlanMealBinding.inflate(LayoutInflater.from(parent.context), parent, false))

    override fun getItemCount(): Int = meals.size

    override fun onBindViewHolder(holder: MealHolder, position: Int) {
        val meal = meals[position]
        val binding = holder.binding
        // Completion is stored as the string "1"; any other value, null included, counts as not
        // completed.
        val completed = meal.completed == "1"
        binding.tvMealName.text = meal.title ?: ""
        val consumed = meal.calculateConsumed()
        // Null consumed values display as 0 followed by the unit.
        binding.caloriesView.text = "${(consumed.calories ?: 0f).toShortString()}kcal"
        binding.proteinView.text = "${(consumed.protein ?: 0f).toShortString()}g"
        binding.carbsView.text = "${(consumed.carbs ?: 0f).toShortString()}g"
        binding.fatView.text = "${(consumed.fat ?: 0f).toShortString()}g"
        // The food rows get a copy, since their adapter clears its list in place on update.
        binding.dietFoodsRecyclerView.adapter = DietPlanMealFoodAdapter(ArrayList(meal.foodMeal ?: arrayListOf()), position)
        binding.completedIcon.visibility = if (completed) View.VISIBLE else View.GONE

        val manager = KIONutritionLogManager.shared
        // Takes the plan meal at the same index as the log meal, preferring selected_meals over
        // meals_list. getOrNull gives null when the plan has fewer meals, for example log index 4
        // against a three-meal plan, and then no alternates are shown.
        val planMeal = (manager.currentDay?.selected_meals ?: manager.currentDay?.meals_list)?.getOrNull(position)
        val alternates = planMeal?.alternate_meals.orEmpty()
        // Add-food, edit, delete and alternate actions need an uncompleted meal; copy and notes
        // stay available on completed meals.
        val editable = !readOnly && fragment != null && !completed
        binding.addfoodcontainer.visibility = if (editable) View.VISIBLE else View.GONE
        // Edit needs at least one food to offer in its menu.
        binding.imgEdit.visibility = if (editable && !meal.foodMeal.isNullOrEmpty()) View.VISIBLE else View.GONE
        binding.imgDelete.visibility = if (editable && manager.canDeleteMeal(position)) View.VISIBLE else View.GONE
        binding.refreshImageView.visibility = if (editable && alternates.isNotEmpty()) View.VISIBLE else View.GONE
        binding.copyImageView.visibility = if (!readOnly && fragment != null) View.VISIBLE else View.GONE
        binding.notesImageView.visibility = if (!readOnly && fragment != null) View.VISIBLE else View.GONE
        // Read-only rows and rows without a fragment get no listeners. This return is also what
        // lets fragment be used below without null checks.
        if (readOnly || fragment == null) return

        binding.addFoodTextView.setOnClickListener { fragment.addFood(position) }
        // Completion is written to the manager's current log day by position, not to the meal
        // object bound here.
        binding.completeTextView.setOnClickListener { manager.currentLogDay?.completeMeal(position) }
        binding.notesImageView.setOnClickListener { fragment.addNote(context, meal.notes, position) }
        binding.imgEdit.setOnClickListener { view ->
            val foods = meal.foodMeal ?: return@setOnClickListener
            PopupMenu(context, view).apply {
                // Each menu item's ID is the food's index, so the handler can index foods
                // directly.
                foods.forEachIndexed { i, food -> menu.add(0, i, i, food.name ?: "") }
                setOnMenuItemClickListener { item -> fragment.updateFood(foods[item.itemId], position, item.itemId); true }
            }.show()
        }
        // The confirmation needs an Activity; if the context doesn't resolve to one, a tap does
        // nothing.
        binding.imgDelete.setOnClickListener {
            Extensions.getActivity(context)?.let { activity ->
                Extensions.showAlert(activity, "Delete Meal", "Do you want to delete ${meal.title ?: "this meal"}?", "Delete", { _, _ ->
                    manager.currentLogDay?.let { day ->
                        day.meals?.removeAt(position)
                        // Totals are recomputed after the removal by position, so the saved day no
                        // longer counts the deleted meal.
                        day.calculateTotals()
                        manager.saveData()
                    }
                }, negativeTitle = "Cancel")
            }
        }
        binding.copyImageView.setOnClickListener { view ->
            // Items 0 and 1 copy the meal; then two items a food (to, from).
            PopupMenu(context, view).apply {
                menu.add(0, 0, 0, "Copy meal to another day")
                menu.add(0, 1, 1, "Copy meal from another day")
                // Food i gets menu ID 2 + i. For example, the third food (i = 2) has ID 4, and the
                // handler passes 4 − 2 = 2 back as its index.
                meal.foodMeal?.forEachIndexed { i, food -> menu.add(0, 2 + i, 2 + i, "Copy ${food.name ?: ""} to another day") }
                setOnMenuItemClickListener { item ->
                    when (item.itemId) {
                        // A null food index means the whole meal is copied.
                        0 -> fragment.openCopyDatePopUp(position, null, "to")
                        1 -> fragment.openCopyDatePopUp(position, null, "from")
                        else -> fragment.openCopyDatePopUp(position, item.itemId - 2, "to")
                    }
                    true
                }
            }.show()
        }
        // planMeal!! holds here because this icon is visible only when alternates, read from
        // planMeal, is non-empty.
        binding.refreshImageView.setOnClickListener { view ->
            // The plan meal first, then its alternates.
            val choices = listOf(planMeal!!.copy(alternate_meals = null)) + alternates
            PopupMenu(context, view).apply {
                choices.forEachIndexed { i, choice -> menu.add(0, i, i, choice.meal_title ?: "") }
                // The menu ID indexes choices: ID 0 re-selects the plan meal, stripped of its
                // alternates list, and ID k selects alternates[k − 1].
                setOnMenuItemClickListener { item -> manager.altMealSelected(choices[item.itemId], position); true }
            }.show()
        }
    }
}
