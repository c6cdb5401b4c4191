/*
 * Edits one logged food that arrives as JSON, along with its meal and food indices. Typing an
 * amount sets editedWeight and redraws the macros from selectedMacros. update checks the amount,
 * writes rounded macros and the amount onto the food, puts it back into the current log day's
 * meal, and saves. remove deletes that entry and saves. The food edited here is parsed from the
 * argument, so the log changes only when update stores it back.
 */
package com.valterel.kahunas.diet.dietPlan

import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import com.google.gson.Gson
import com.valterel.kahunas.databinding.FragmentUpdateFoodBinding
import com.valterel.kahunas.supportingFiles.Extensions
import com.valterel.kahunas.supportingFiles.Extensions.floatOrNull
import com.valterel.kahunas.supportingFiles.model.KIODietFood
import java.text.DecimalFormat
import kotlin.math.roundToInt

/**
 * A logged food ("food" at "mealPosition", "foodPosition"): change its amount (the macros rescale)
 * and update it, or remove it from the meal.
 */
class UpdateFoodFragment : Fragment() {

    private var _binding: FragmentUpdateFoodBinding? = null
    private val binding get() = _binding!!
    private var food: KIODietFood? = null
    private var mealPosition = 0
    private var foodPosition = 0

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        _binding = FragmentUpdateFoodBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // A missing "food" argument parses to null, which leaves the fields blank and makes update
        // return at once.
        food = Gson().fromJson(arguments?.getString("food"), KIODietFood::class.java)
        mealPosition = arguments?.getInt("mealPosition", 0) ?: 0
        foodPosition = arguments?.getInt("foodPosition", 0) ?: 0
        // Only the amount can change here: the macro inputs are hidden and the name field is
        // disabled.
        binding.macrosInputView.visibility = View.GONE
        binding.titleInputText.isEnabled = false
        binding.titleInputText.setText(food?.name ?: "")
        binding.amountUnitTextView.text = food?.serving_description ?: ""
        binding.amountInputText.setText(food?.selectedAmount() ?: "")
        binding.amountInputText.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
            override fun afterTextChanged(s: Editable?) {
                // When floatOrNull gives null, the previous editedWeight stays, and the macros are
                // redrawn from it.
                s.toString().floatOrNull()?.let { food?.editedWeight = it }
                showMacros()
            }
        })
        showMacros()
        binding.addButton.setOnClickListener { update() }
        binding.cancelButton.setOnClickListener { remove() }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        _binding = null
    }

    private fun showMacros() {
        val macros = food?.selectedMacros() ?: return
        // "#0.#" shows at most one decimal and keeps the leading zero: 12.34 shows as "12.3" and
        // 5.0 as "5". Calories are rounded to whole numbers instead.
        val format = DecimalFormat("#0.#")
        binding.viewDietMacros.caloriesValueText.text = "${(macros.calories ?: 0f).roundToInt()}kcal"
        binding.viewDietMacros.proteinValueText.text = "${format.format(macros.protein ?: 0f)}g"
        binding.viewDietMacros.carbsValueText.text = "${format.format(macros.carbs ?: 0f)}g"
        binding.viewDietMacros.fatValueText.text = "${format.format(macros.fat ?: 0f)}g"
    }

    /**
     * Null when there is no current log day, the meal index is out of range, or the meal has no
     * foods.
     */
    private fun loggedFoods() =
        KIONutritionLogManager.shared.currentLogDay?.meals?.getOrNull(mealPosition)?.foodMeal

    /** An empty amount or "0" is refused, as when adding a food. */
    private fun update() {
        val amount = binding.amountInputText.text.toString()
        val food = food ?: return
        // Both an empty box and an amount equal to 0 are refused.
        if (amount.isEmpty() || amount.floatOrNull() == 0f) {
            // A non-null error, even an empty one, marks the field with the error icon.
            binding.amountInputText.error = ""
            return
        }
        // The logged macros follow the new amount (as when a food is added).
        val macros = food.selectedMacros()
        // Each macro is stored as a whole-number string, so 12.6 g of protein becomes "13", unlike
        // the one-decimal display.
        food.calories = (macros.calories ?: 0f).roundToInt().toString()
        food.protein = (macros.protein ?: 0f).roundToInt().toString()
        food.carbohydrate = (macros.carbs ?: 0f).roundToInt().toString()
        food.fat = (macros.fat ?: 0f).roundToInt().toString()
        // weight and number_of_units both take the raw amount text.
        food.weight = amount
        food.number_of_units = amount
        // editedWeight is cleared once its value has been written into weight.
        food.editedWeight = null
        // The food is replaced by index. An index past the end leaves the meal unchanged, but the
        // code still saves and leaves the screen.
        loggedFoods()?.let { foods ->
            if (foodPosition < foods.size) foods[foodPosition] = food
        }
        save()
    }

    private fun remove() {
        // Removal by index; an out-of-range index skips it, and save still runs.
        loggedFoods()?.let { foods -> if (foodPosition < foods.size) foods.removeAt(foodPosition) }
        save()
    }

    private fun save() {
        KIONutritionLogManager.shared.saveData()
        // Saves and leaves the screen whether or not the list changed.
        context?.let { Extensions.getActivity(it) }?.let { Extensions.topNavController(it) }?.popBackStack()
    }
}
