/*
 * Edits a macros-only meal passed as JSON in the "meal" argument, with "type", "position" and
 * "destination" read from the arguments too. The inputs are filled from the meal. Add writes them
 * back and recalculates the totals; delete sends a null meal; cancel only navigates up. `finish`
 * stores the result as JSON in the previous back stack entry's saved state, then navigates up.
 */
package com.valterel.kahunas.coach.editPlan.diet

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import androidx.fragment.app.Fragment
import androidx.navigation.fragment.findNavController
import com.valterel.kahunas.R
import com.valterel.kahunas.supportingFiles.model.KIODietMeal
import com.valterel.kahunas.supportingFiles.model.KIODietPlanType
import com.google.gson.Gson

/**
 * Edits a macros-only meal (or a total-for-day plan's one meal): its title and protein, carbs and
 * fat; calories follow from them. Save or delete hands an EditMealResult back to the day page
 * under RESULT_FROM_EDIT_MEAL, as the full meal editor does.
 */
class EditMacrosOnlyMealFragment : Fragment() {

    /**
     * Replaced in `onViewCreated` by the parsed argument or a new meal, so it is not null after
     * that.
     */
    var meal: KIODietMeal? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? =
        inflater.inflate(R.layout.edit_macros_only_meal_fragment, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Without a "meal" argument a blank meal is edited, so saving yields a new one.
        meal = arguments?.getString("meal")?.let { Gson().fromJson(it, KIODietMeal::class.java) } ?: KIODietMeal()
        // A total-for-day plan hides the title and delete button, leaving only the macros.
        val totalForDay = arguments?.getString("type") == KIODietPlanType.TotalForDay.value
        view.findViewById<EditText>(R.id.title_input_text).apply {
            setText(meal?.meal_title ?: "")
            visibility = if (totalForDay) View.GONE else View.VISIBLE
        }
        view.findViewById<EditText>(R.id.protein_input_text).setText(meal?.protein ?: "")
        view.findViewById<EditText>(R.id.carbs_input_text).setText(meal?.carbohydrate ?: "")
        view.findViewById<EditText>(R.id.fat_input_text).setText(meal?.fat ?: "")
        view.findViewById<Button>(R.id.delete_meal_button).apply {
            visibility = if (totalForDay) View.GONE else View.VISIBLE
            setOnClickListener { finish(null) }
        }
        view.findViewById<Button>(R.id.cancel_button).setOnClickListener { findNavController().navigateUp() }
        view.findViewById<Button>(R.id.add_button).setOnClickListener {
            // The hidden title is read too, so a total-for-day meal keeps the title it was filled
            // with.
            meal?.meal_title = view.findViewById<EditText>(R.id.title_input_text).text.toString()
            meal?.protein = view.findViewById<EditText>(R.id.protein_input_text).text.toString()
            meal?.carbohydrate = view.findViewById<EditText>(R.id.carbs_input_text).text.toString()
            meal?.fat = view.findViewById<EditText>(R.id.fat_input_text).text.toString()
            // Called after all three macros are stored, so the totals use the new values.
            meal?.calculateTotalMacros()
            finish(meal)
        }
    }

    /**
     * With no previous entry, no result is stored, but the screen still navigates up.
     */
    private fun finish(result: KIODietMeal?) {
        findNavController().previousBackStackEntry?.savedStateHandle?.set(
            "RESULT_FROM_EDIT_MEAL",
            Gson().toJson(EditMealResult(result, arguments?.getInt("position"), arguments?.getInt("destination")))
        )
        // The result is set before navigating up, so the previous entry holds it when it becomes
        // current again.
        findNavController().navigateUp()
    }
}
