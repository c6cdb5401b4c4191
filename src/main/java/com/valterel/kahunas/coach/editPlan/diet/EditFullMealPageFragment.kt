/*
 * Edits one meal on a page built with the meal, a change callback and the page position.
 * `onViewCreated` fills the title and notes inputs and a read-only list of the meal's food names.
 * It then adds text watchers that write each edit straight into the meal object. Every edit and
 * the delete button report through `changeCallback`, so the owner learns of each change as it
 * happens.
 */
package com.valterel.kahunas.coach.editPlan.diet

import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import androidx.fragment.app.Fragment
import com.valterel.kahunas.R
import com.valterel.kahunas.supportingFiles.model.KIODietMeal

/**
 * One page of the full meal editor: the meal's title, notes and foods. Each change is reported as
 * (meal, position, false); deleting the meal as (null, position, true).
 */
class EditFullMealPageFragment(
    var meal: KIODietMeal?,
    var changeCallback: (KIODietMeal?, Int, Boolean) -> Unit,
    var position: Int
) : Fragment() {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? =
        inflater.inflate(R.layout.edit_full_meal_page_fragment, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val title = view.findViewById<EditText>(R.id.title_input_text)
        val notes = view.findViewById<EditText>(R.id.notes_input_text)
        // The inputs are filled before the watchers are added, so the initial fill reports no
        // change.
        title.setText(meal?.meal_title ?: "")
        notes.setText(meal?.meal_notes ?: "")
        view.findViewById<TextView>(R.id.foods_text_view).text =
            meal?.foods()?.joinToString("\n") { it.name ?: "" } ?: ""
        // With a null meal the setter does nothing, yet the callback still fires with a null meal
        // and false.
        title.addTextChangedListener(watcher { meal?.meal_title = it })
        notes.addTextChangedListener(watcher { meal?.meal_notes = it })
        view.findViewById<Button>(R.id.delete_meal_button).setOnClickListener {
            changeCallback(null, position, true)
        }
    }

    /**
     * Builds a watcher that stores the text through `set`, then reports the meal.
     */
    private fun watcher(set: (String) -> Unit) = object : TextWatcher {
        override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
        override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
        override fun afterTextChanged(s: Editable?) {
            set(s.toString())
            // Fires after every keystroke, not only when editing ends.
            changeCallback(meal, position, false)
        }
    }
}
