/*
 * Shows a diet food so the user can set an amount and add it to one meal of the current nutrition
 * log day, or lets them enter a custom food with its own macros. onViewCreated settles which food
 * is edited and which meal it goes to, then themes the views, wires the listeners and fills the
 * fields, in that order. Every text watcher funnels into textChanged, which writes the raw strings
 * into the shared currentFood model. Amount edits go through changeAmount, which has the model
 * recompute its edited values and redraws the macro summary. The add button validates and rounds
 * the values, then appends the food to the meal and navigates back; the flag button asks for
 * confirmation and reports the food through ApiClient.
 */
package com.valterel.kahunas.diet.dietPlan

import android.content.res.ColorStateList
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.Button
import android.widget.EditText
import android.widget.ImageButton
import android.widget.ProgressBar
import android.widget.Spinner
import android.widget.TextView
import androidx.core.view.isGone
import androidx.core.view.isVisible
import androidx.fragment.app.Fragment
import com.valterel.kahunas.R
import com.valterel.kahunas.supportingFiles.Extensions.addDecimalLimiter
import com.valterel.kahunas.supportingFiles.Extensions.floatOrNull
import com.valterel.kahunas.supportingFiles.Extensions.showAlert
import com.valterel.kahunas.supportingFiles.Extensions.showFailureMessage
import com.valterel.kahunas.supportingFiles.Extensions.toShortString
import com.valterel.kahunas.supportingFiles.KIOThemeManager
import com.valterel.kahunas.supportingFiles.model.KIODietFood
import com.valterel.kahunas.supportingFiles.network.ApiClient
import com.valterel.kahunas.supportingFiles.network.ApiHelper
import com.valterel.kahunas.supportingFiles.network.ApiResponse
import com.valterel.kahunas.supportingFiles.setCursorColor
import com.google.gson.Gson
import java.text.DecimalFormat
import kotlin.math.roundToInt

/**
 * Holds one mutable KIODietFood that the watchers, the summary and the add action all read and
 * write in place.
 */
class AddFoodFragment : Fragment() {

    /**
     * May be assigned before the view is created, in which case the "food" argument is ignored;
     * null at setData time switches the screen to custom-food entry.
     */
    var currentFood: KIODietFood? = null
    /**
     * Index into the meals of the current log day that receives the food; it is always re-read
     * from the arguments, defaulting to 0.
     */
    var selectedMealPosition = 0

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_add_food, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Gson returns null for a missing "food" argument, so currentFood stays null and setData
        // later creates a blank food.
        if(currentFood == null) {
            val gson = Gson()
            val foodData: String? = arguments?.getString("food")
            currentFood = gson.fromJson(foodData, KIODietFood::class.java)
        }

        selectedMealPosition = arguments?.getInt("selectedMealPosition", 0) ?: 0

        setTheme()
        // Listeners are attached before setData fills the fields, so the setText calls in setFood
        // already reach the watchers; for example, setting the amount text runs textChanged and
        // changeAmount.
        setTargets()
        setData()
    }

    private fun setTargets() {
        requireView().findViewById<EditText>(R.id.calories_input_text)?.addDecimalLimiter(1)
        requireView().findViewById<EditText>(R.id.protein_input_text)?.addDecimalLimiter(1)
        requireView().findViewById<EditText>(R.id.carbs_input_text)?.addDecimalLimiter(1)
        requireView().findViewById<EditText>(R.id.fat_input_text)?.addDecimalLimiter(1)
        requireView().findViewById<EditText>(R.id.serving_size_input_text)?.addDecimalLimiter(2)
        requireView().findViewById<EditText>(R.id.amount_input_text)?.addDecimalLimiter(2)

        requireView().findViewById<Button>(R.id.cancel_button).setOnClickListener {
            activity?.onBackPressed()
        }
        requireView().findViewById<Button>(R.id.add_button).setOnClickListener {
            donePressed(currentFood)
        }
        // Evaluated before setData, so a blank custom food, whose currentFood is still null here,
        // keeps the flag hidden; any food without a non-empty foodId hides it as well.
        requireView().findViewById<ImageButton>(R.id.add_food_flag).isGone =
            currentFood?.foodId().isNullOrEmpty()

        requireView().findViewById<ImageButton>(R.id.add_food_flag).setOnClickListener {
            flagFood()
        }
        requireView().findViewById<EditText>(R.id.title_input_text).addTextChangedListener(object :
            TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}

            // Writes the name on every keystroke; donePressed later reads the field again anyway.
            override fun afterTextChanged(s: Editable?) {
                currentFood?.name = s.toString()
            }
        })
        requireView().findViewById<EditText>(R.id.calories_input_text).addTextChangedListener(object :
            TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}

            override fun afterTextChanged(s: Editable?) {
                textChanged(
                    requireView().findViewById<EditText>(R.id.calories_input_text),
                    s.toString()
                )
            }
        })
        requireView().findViewById<EditText>(R.id.protein_input_text).addTextChangedListener(object :
            TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}

            override fun afterTextChanged(s: Editable?) {
                textChanged(
                    requireView().findViewById<EditText>(R.id.protein_input_text),
                    s.toString()
                )
            }
        })
        requireView().findViewById<EditText>(R.id.carbs_input_text).addTextChangedListener(object :
            TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}

            override fun afterTextChanged(s: Editable?) {
                textChanged(
                    requireView().findViewById<EditText>(R.id.carbs_input_text),
                    s.toString()
                )
            }
        })
        requireView().findViewById<EditText>(R.id.fat_input_text).addTextChangedListener(object :
            TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}

            override fun afterTextChanged(s: Editable?) {
                textChanged(
                    requireView().findViewById<EditText>(R.id.fat_input_text),
                    s.toString()
                )
            }
        })
        requireView().findViewById<EditText>(R.id.serving_size_input_text)
            .addTextChangedListener(object : TextWatcher {
                override fun beforeTextChanged(
                    s: CharSequence?,
                    start: Int,
                    count: Int,
                    after: Int
                ) {
                }

                override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}

                override fun afterTextChanged(s: Editable?) {
                    textChanged(
                        requireView().findViewById<EditText>(R.id.serving_size_input_text),
                        s.toString()
                    )
                }
            })
        requireView().findViewById<EditText>(R.id.amount_input_text).addTextChangedListener(object :
            TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}

            override fun afterTextChanged(s: Editable?) {
                textChanged(
                    requireView().findViewById<EditText>(R.id.amount_input_text),
                    s.toString()
                )
            }
        })

    }

    /**
     * Tells the fields apart by comparing against the view looked up by id, so the chain runs top
     * to bottom on each edit; a field that matches no branch still reaches the calorie fallback
     * below.
     */
    fun textChanged(textField: EditText, updatedText: String) {
        if (textField == this.requireView().findViewById<EditText>(R.id.calories_input_text)) {
            // Each macro field writes the same raw text into both the current value and its
            // default_ counterpart, so the two cannot diverge through this screen.
            this.currentFood?.calories = updatedText
            this.currentFood?.default_calories = updatedText
        } else if (textField == this.requireView().findViewById<EditText>(R.id.protein_input_text)) {
            this.currentFood?.protein = updatedText
            this.currentFood?.default_protein = updatedText
        } else if (textField == this.requireView().findViewById<EditText>(R.id.carbs_input_text)) {
            this.currentFood?.carbohydrate = updatedText
            this.currentFood?.default_carbohydrate = updatedText
        } else if (textField == this.requireView().findViewById<EditText>(R.id.fat_input_text)) {
            this.currentFood?.fat = updatedText
            this.currentFood?.default_fat = updatedText
        } else if (textField == this.requireView().findViewById<EditText>(R.id.serving_size_input_text)) {
            // The serving-size box updates the stored weight but does not call changeAmount; only
            // the amount box drives the recalculated summary.
            this.currentFood?.weight = updatedText
            this.currentFood?.default_metric_serving_amount = updatedText
        } else if (textField == this.requireView().findViewById<EditText>(R.id.amount_input_text)) {
            // Text that floatOrNull cannot turn into a number, such as an empty box, leaves
            // editedWeight and the summary unchanged.
            val newAmount = updatedText.floatOrNull()
            if (newAmount != null) {
                this.changeAmount(newAmount)
            }
        }

        // Runs for every field except calories, including amount edits. Only when both calories
        // and default_calories fail to parse, or parse to zero, is caloriesFromMacros written back into
        // the calorie box. That setText fires the calorie watcher, which goes through this
        // function again, but the guard skips the fallback so it cannot recurse.
        if (textField != this.requireView().findViewById<EditText?>(R.id.calories_input_text)) {
            // Only when no calorie value could be parsed does the computed value take over
            if ((this.currentFood?.calories?.floatOrNull() ?: this.currentFood?.default_calories?.floatOrNull()
                    ?: 0f
                        ) == 0f
            ) {
                // editedCalories is cleared first, so a null caloriesFromMacros leaves it null instead of
                // keeping the previous computed value.
                this.currentFood?.editedCalories = null
                this.currentFood?.editedCalories = this.currentFood?.caloriesFromMacros
                // This text goes through the calorie watcher, which copies it into calories and
                // default_calories; once it parses to a nonzero number, later macro edits leave
                // the calorie box alone.
                this.requireView().findViewById<EditText>(R.id.calories_input_text).setText(
                    this.currentFood?.caloriesFromMacros?.toShortString() ?: ""
                )
            }
        }
    }

    /**
     * Picks the mode from whether a food exists: an existing food shows the read-only macro view
     * with a locked title, while a new one shows the editable macro inputs and the unit picker.
     */
    fun setData() {
        if(currentFood == null) {
            // The blank food must exist before setupWeightUnit, because the spinner listener
            // writes serving_description into it.
            currentFood = KIODietFood()
            requireView().findViewById<View>(R.id.view_diet_macros).isGone = true
            requireView().findViewById<View>(R.id.macros_input_view).isVisible = true
            requireView().findViewById<EditText>(R.id.title_input_text).isEnabled = true
            setupWeightUnit()
        } else {
            requireView().findViewById<View>(R.id.view_diet_macros).isVisible = true
            requireView().findViewById<View>(R.id.macros_input_view).isGone = true
            requireView().findViewById<EditText>(R.id.title_input_text).isEnabled = false
        }

        setFood()
    }

    /**
     * Only used for custom foods; picking an entry stores its label as serving_description and
     * shows it next to the amount, so position 1, for example, gives "oz".
     */
    private fun setupWeightUnit() {
        val spinner = requireView().findViewById<Spinner>(R.id.serving_spinner)
        val items = arrayListOf("g", "oz", "ml", "qty", "cups", "tsp", "tbsp")
        spinner?.adapter = context?.let { ArrayAdapter(it, R.layout.item_spinner, items) }

        spinner?.onItemSelectedListener = object :
            AdapterView.OnItemSelectedListener {
            override fun onItemSelected(
                parent: AdapterView<*>?, selectedView: View?, position: Int, id: Long
            ) {
                val item = items[position]
                currentFood?.serving_description = item
                requireView().findViewById<TextView>(R.id.amount_unit_text_view).text =
                    currentFood?.serving_description ?: ""
            }

            override fun onNothingSelected(parent: AdapterView<*>?) {
            }
        }

        spinner?.setSelection(0)
    }

    private fun setFood() {
        // Fires the title watcher, which writes the same name back into currentFood.
        requireView().findViewById<EditText>(R.id.title_input_text).setText(currentFood?.name ?: "")

        requireView().findViewById<TextView>(R.id.amount_unit_text_view).text =
            currentFood?.serving_description ?: ""

        // weight takes precedence over number_of_units, so a food with weight "100" and
        // number_of_units "1" shows 100.
        requireView().findViewById<EditText>(R.id.amount_input_text).setText(
            currentFood?.weight ?: currentFood?.number_of_units ?: ""
        )

        (currentFood?.weight ?: currentFood?.number_of_units)?.floatOrNull()?.let { changeAmount(it) }
    }

    /**
     * editedWeight must be set before calculateMacros, because the summary reads only the edited
     * values that the model holds afterwards.
     */
    private fun changeAmount(newAmount: Float) {
        this.currentFood?.editedWeight = newAmount
        this.currentFood?.calculateMacros()
        setMacrosView()
    }

    /**
     * Missing values display as zero; calories are rounded to whole numbers, so 152.6 shows as
     * "153kcal", and macros keep at most one decimal, so 12.34 shows as "12.3g" and 5.0 as "5g".
     */
    private fun setMacrosView() {
        val format = DecimalFormat("#0.#")
        requireView().findViewById<TextView?>(R.id.calories_value_text)?.text =
            "${this.currentFood?.editedCalories?.roundToInt() ?: 0}kcal"
        requireView().findViewById<TextView>(R.id.protein_value_text).text = "${format.format(
            this.currentFood?.editedProtein ?: 0f
        )}g"
        requireView().findViewById<TextView>(R.id.carbs_value_text).text = "${format.format(
            this.currentFood?.editedCarbs ?: 0f
        )}g"
        requireView().findViewById<TextView>(R.id.fat_value_text).text = "${format.format(
            this.currentFood?.editedFat ?: 0f
        )}g"
    }

    /**
     * Nothing is tinted when the theme manager has no accent colour, leaving the layout's own
     * colours in place.
     */
    fun setTheme() {
        KIOThemeManager.shared.accentColor()?.let { color ->
            requireView().findViewById<Button?>(R.id.cancel_button)?.setTextColor(color)
            requireView().findViewById<Button?>(R.id.add_button)?.backgroundTintList =
                ColorStateList.valueOf(color)

            requireView().findViewById<EditText>(R.id.title_input_text)?.setCursorColor(
                requireContext(), color
            )
            requireView().findViewById<EditText>(R.id.protein_input_text)?.setCursorColor(
                requireContext(), color
            )
            requireView().findViewById<EditText>(R.id.carbs_input_text)?.setCursorColor(
                requireContext(), color
            )
            requireView().findViewById<EditText>(R.id.fat_input_text)?.setCursorColor(
                requireContext(), color
            )
            requireView().findViewById<EditText>(R.id.serving_size_input_text)
                ?.setCursorColor(requireContext(), color)
            requireView().findViewById<EditText>(R.id.amount_input_text)?.setCursorColor(
                requireContext(), color
            )
        }
    }

    /**
     * Blocks an empty amount or one that reads as zero, such as "0", "0.0" or "00".
     */
    private fun donePressed(food: KIODietFood?) {
        if (requireView().findViewById<EditText>(R.id.amount_input_text).text.isNullOrEmpty() || requireView().findViewById<EditText>(
                R.id.amount_input_text
            ).text.toString().floatOrNull() == 0f
        ) {
            // Marks the amount field with an error and returns, so nothing is rounded or added.
            requireView().findViewById<EditText>(R.id.amount_input_text).error = ""
        } else {
            if (food != null) {
                food.name = requireView().findViewById<EditText>(R.id.title_input_text).text.toString()
                // Prefers the edited amount, rounded: editedWeight 2.6 becomes "3". Without it,
                // the stored text must be a whole number, so "2.5" fails toIntOrNull and becomes
                // "0".
                food.weight = (food.editedWeight?.roundToInt() ?: run {
                    (food.weight ?: food.number_of_units ?: "0").toIntOrNull() ?: 0
                }).toString()
                // The same rule applies to each macro: editedCalories 152.6 is saved as "153",
                // while with no edited value a stored "98.5" is saved as "0". These writes happen
                // before the name check below, so they stay on the food even when that check
                // returns early.
                food.calories = (food.editedCalories?.roundToInt() ?: (food.calories ?: "0").toIntOrNull() ?: 0).toString()
                food.protein = (food.editedProtein?.roundToInt() ?: (food.protein ?: "0").toIntOrNull() ?: 0).toString()
                food.carbohydrate = (food.editedCarbs?.roundToInt() ?: (food.carbohydrate ?: "0").toIntOrNull() ?: 0).toString()
                food.fat = (food.editedFat?.roundToInt() ?: (food.fat ?: "0").toIntOrNull() ?: 0).toString()

                // The title box is re-read above, so clearing it after choosing a food still trips
                // this check.
                if (food.name.isNullOrEmpty()) {
                    requireView().findViewById<EditText>(R.id.title_input_text).error =
                        requireContext().getString(R.string.field_is_required)
                    return
                }

                if (food.weight.isNullOrEmpty()) {
                    requireView().findViewById<EditText>(R.id.amount_input_text).error =
                        requireContext().getString(R.string.field_is_required)
                    return
                }
            }

            callAddFoodApi(food)
        }
    }

    /**
     * Only reachable while the flag button is visible, which setTargets ties to the food having a
     * non-empty foodId; dismissing the dialog makes no request.
     */
    private fun flagFood() {
        showAlert(requireActivity(),
            title = "Flag Food",
            message = "Do you want to flag this food as incorrect?",
            rightBtnText = "Flag",
            rightBtnCallback = { _, _ ->
                callFlagFoodApi()
            },
            leftBtnText = "Cancel",
            leftBtnCallback = { dialog, _ ->
                dialog.dismiss()
            })
    }

    private fun callFlagFoodApi() {
        // The flag button is disabled and the progress bar shown until either callback runs, so a
        // second request cannot start while one is pending.
        requireView().findViewById<ImageButton?>(R.id.add_food_flag)?.isEnabled = false
        requireView().findViewById<ProgressBar?>(R.id.progress_view)?.isVisible = true
        ApiClient.flagFood(this.currentFood?.foodId(), object : ApiHelper.ApiRequestCallback {
            override fun onResponse(response: ApiResponse?) {
                // The view and activity are null-checked, as the user may have left before the
                // response arrives; then nothing is shown.
                view?.findViewById<ImageButton?>(R.id.add_food_flag)?.isEnabled = true
                // Success and failure both restore the button and hide the progress bar before
                // showing any dialog.
                view?.findViewById<ProgressBar?>(R.id.progress_view)?.isGone = true
                // Confirming the thank-you dialog also leaves the screen, because the flagged food
                // should not be added.
                activity?.let { currentActivity -> showAlert(currentActivity,
                    title = "Flag Food",
                    message = "Thank you, this food has been removed from the search results and will be verified by one of the team",
                    rightBtnText = "Ok",
                    rightBtnCallback = { dialog, _ ->
                        dialog.dismiss()
                        requireActivity().onBackPressed()
                    }) }
            }

            override fun onFailure(code: Int?, message: String?, response: ApiResponse?) {
                view?.findViewById<ImageButton?>(R.id.add_food_flag)?.isEnabled = true
                view?.findViewById<ProgressBar?>(R.id.progress_view)?.isGone = true

                // A failure after leaving shows nothing.
                activity?.let { context ->
                    showFailureMessage(context, message)
                }
            }
        }, )
    }

    /**
     * No network request is made here: the food is appended in memory to the meal at
     * selectedMealPosition of the current log day, and the screen closes right after.
     */
    private fun callAddFoodApi(food: KIODietFood?) {
        requireView().findViewById<Button?>(R.id.add_button)?.isEnabled = false
        requireView().findViewById<ProgressBar?>(R.id.progress_view)?.isVisible = true

        if (food != null) {
            try {
                // If there is no current log day or no meals, the safe calls skip the add, but the
                // screen still navigates back.
                KIONutritionLogManager.shared.currentLogDay?.meals?.get(this.selectedMealPosition)
                    ?.addFood(food)
                activity?.onBackPressed()
            } catch (ex: Exception) {
                ex.printStackTrace()
            }
        }
    }
}
