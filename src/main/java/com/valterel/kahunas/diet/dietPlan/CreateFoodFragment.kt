/*
 * Builds a form for defining a custom food and submits it through ApiClient.createFood. Text
 * watchers copy each field's text into the string properties as the user types. textChanged keeps
 * the calories field filled with a value derived from protein, carbs and fat until the user types
 * calories of their own. Editing the amount also scales the macros against the serving size
 * through changeAmount and calculateMacros. Pressing add runs donePressed, which reads every field
 * again, checks the amount and the name, and only then calls callCreateFoodApi; all helpers look
 * views up through requireView, so they may run only while the fragment's view exists.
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
import android.widget.Spinner
import android.widget.TextView
import androidx.fragment.app.Fragment
import com.valterel.kahunas.R
import com.valterel.kahunas.supportingFiles.Extensions
import com.valterel.kahunas.supportingFiles.KIOThemeManager
import com.valterel.kahunas.supportingFiles.setCursorColor
import com.valterel.kahunas.supportingFiles.network.ApiClient
import com.valterel.kahunas.supportingFiles.network.ApiHelper
import com.valterel.kahunas.supportingFiles.network.ApiResponse
import java.lang.Math.rint

class CreateFoodFragment : Fragment() {

    /**
     * Raw text of the form fields, kept as strings and sent as is; each stays null until its
     * watcher or donePressed sets it.
     */
    var weight: String? = null
    var serving_description: String? = null
    private var number_of_units: String? = null
    var calories: String? = null
    var protein: String? = null
    var carbohydrate: String? = null
    var fat: String? = null
    /**
     * Scaled floats written by calculateMacros and textChanged; they start at 0, and
     * callCreateFoodApi sends the string properties rather than these.
     */
    private var editedCalories: Float? = 0.0f
    private var editedProtein: Float? = 0.0f
    private var editedCarbs: Float? = 0.0f
    private var editedFat: Float? = 0.0f
    private var editedWeight: Float? = 0.0f
    // The calories last written from the macros; other text in the field was typed by the user.
    private var computedCalories: String? = null
    /**
     * Set by the title watcher and again by donePressed before it is read; reading it before
     * either has run throws, because it is lateinit.
     */
    lateinit var name: String

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_create_food, container, false)
    }

    /**
     * The three setup calls need the inflated view, which exists only from this point on, so they
     * cannot run in onCreateView.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setTheme()
        setTargets()
        setupWeightUnit()
    }

    private fun setupWeightUnit() {
        val weightSpinner = requireView().findViewById<Spinner>(R.id.serving_spinner)
        // The position reported by the spinner indexes this same list, so the adapter and the
        // listener must share it.
        val weightArray = arrayListOf("g", "oz", "ml", "qty", "cups", "tsp", "tbsp")
        // With no context the adapter stays null and the spinner shows no units.
        val adapter = context?.let { ArrayAdapter(it, R.layout.item_spinner, weightArray) }
        weightSpinner?.adapter = adapter

        weightSpinner?.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {

            override fun onItemSelected(
                adapterView: AdapterView<*>?,
                view: View?,
                position: Int,
                id: Long,
            ) {
                // The label set here is what donePressed later reads back as the unit to send, so
                // the request takes the unit from the label, not from the spinner.
                serving_description = weightArray[position]
                requireView().findViewById<TextView>(R.id.amount_unit_text_view).text = serving_description ?: ""
            }

            override fun onNothingSelected(adapterView: AdapterView<*>?) {

            }
        }
        // Starts the form on the first entry, "g".
        weightSpinner?.setSelection(0)
    }

    /**
     * Wires input limits, both buttons and one watcher per field. Each numeric watcher passes its
     * own EditText to textChanged, which tells the fields apart by comparing it with fresh lookups
     * by id.
     */
    private fun setTargets() {
        // Calories and the three macros pass 1 to Extensions.addDecimalLimiter, while serving size
        // and amount pass 2.
        requireView().findViewById<EditText>(R.id.calories_input_text)
            ?.let { Extensions.addDecimalLimiter(it, digitsToEnter = 1) }
        requireView().findViewById<EditText>(R.id.protein_input_text)
            ?.let { Extensions.addDecimalLimiter(it, digitsToEnter = 1) }
        requireView().findViewById<EditText>(R.id.carbs_input_text)
            ?.let { Extensions.addDecimalLimiter(it, digitsToEnter = 1) }
        requireView().findViewById<EditText>(R.id.fat_input_text)
            ?.let { Extensions.addDecimalLimiter(it, digitsToEnter = 1) }
        requireView().findViewById<EditText>(R.id.serving_size_input_text)
            ?.let { Extensions.addDecimalLimiter(it, digitsToEnter = 2) }
        requireView().findViewById<EditText>(R.id.amount_input_text)
            ?.let { Extensions.addDecimalLimiter(it, digitsToEnter = 2) }

        // clicks
        requireView().findViewById<Button>(R.id.cancel_button)
            .setOnClickListener { activity?.onBackPressed() }
        // Add goes through donePressed, so nothing is sent until its checks pass.
        requireView().findViewById<Button>(R.id.add_button).setOnClickListener { donePressed() }

        // texts
        requireView().findViewById<EditText>(R.id.title_input_text)
            .addTextChangedListener(object : TextWatcher {
                override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
                override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
                override fun afterTextChanged(textView: Editable?) {
                    // Keeps name current while typing, though donePressed reads the field again
                    // before using it.
                    name = textView.toString()
                }
            })

        requireView().findViewById<EditText>(R.id.calories_input_text)
            .addTextChangedListener(object : TextWatcher {
                override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
                override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
                override fun afterTextChanged(textView: Editable?) {
                    // setText on this field from textChanged re-enters here, and the call only
                    // stores the new text, because textChanged skips recomputing when the calories
                    // field is the source.
                    textChanged(
                        requireView().findViewById(R.id.calories_input_text),
                        textView.toString()
                    )
                }
            })

        requireView().findViewById<EditText>(R.id.protein_input_text)
            .addTextChangedListener(object : TextWatcher {
                override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
                override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
                override fun afterTextChanged(textView: Editable?) {
                    textChanged(
                        requireView().findViewById(R.id.protein_input_text),
                        textView.toString()
                    )
                }
            })

        requireView().findViewById<EditText>(R.id.carbs_input_text)
            .addTextChangedListener(object : TextWatcher {
                override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
                override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
                override fun afterTextChanged(textView: Editable?) {
                    textChanged(
                        requireView().findViewById(R.id.carbs_input_text),
                        textView.toString()
                    )
                }
            })

        requireView().findViewById<EditText>(R.id.fat_input_text)
            .addTextChangedListener(object : TextWatcher {
                override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
                override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
                override fun afterTextChanged(textView: Editable?) {
                    textChanged(
                        requireView().findViewById(R.id.fat_input_text),
                        textView.toString()
                    )
                }
            })

        requireView().findViewById<EditText>(R.id.serving_size_input_text)
            .addTextChangedListener(object : TextWatcher {
                override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
                override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
                override fun afterTextChanged(textView: Editable?) {
                    // The new text becomes weight, the base that calculateMacros divides by when
                    // the amount changes.
                    textChanged(
                        requireView().findViewById(R.id.serving_size_input_text),
                        textView.toString()
                    )
                }
            })

        requireView().findViewById<EditText>(R.id.amount_input_text)
            .addTextChangedListener(object : TextWatcher {
                override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
                override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
                override fun afterTextChanged(textView: Editable?) {
                    // Only this field leads on to changeAmount, and only when its text parses as a
                    // number.
                    textChanged(
                        requireView().findViewById(R.id.amount_input_text),
                        textView.toString()
                    )
                }
            })
    }

    /**
     * Checks run in order, and the first failure marks its field and returns without a request: an
     * empty or zero amount, then an empty name.
     */
    private fun donePressed() {
        // Any amount that reads as zero, such as "0", "0.0" or "00", is refused.
        if (requireView().findViewById<EditText>(R.id.amount_input_text).text.isEmpty() || Extensions.floatOrNull(requireView().findViewById<EditText>(
                R.id.amount_input_text
            ).text.toString()) == 0f
        ) {
            requireView().findViewById<EditText>(R.id.amount_input_text).error = ""
            return
        } else {
            // Values come from the views at press time rather than from the watcher copies, so
            // what is sent matches what is shown.
            serving_description =
                requireView().findViewById<TextView>(R.id.amount_unit_text_view).text.toString()

            name = requireView().findViewById<EditText>(R.id.title_input_text).text.toString()
            weight = requireView().findViewById<EditText>(R.id.serving_size_input_text).text.toString()
            calories = requireView().findViewById<EditText>(R.id.calories_input_text).text.toString()
            protein = requireView().findViewById<EditText>(R.id.protein_input_text).text.toString()
            carbohydrate = requireView().findViewById<EditText>(R.id.carbs_input_text).text.toString()
            fat = requireView().findViewById<EditText>(R.id.fat_input_text).text.toString()
            // An empty title marks the title field as required and stops before any request.
            if (name.isEmpty()) {
                requireView().findViewById<EditText>(R.id.title_input_text).error =
                    getString(R.string.field_is_required)
                return
            }
            if (requireView().findViewById<EditText>(R.id.amount_input_text).text.isNullOrEmpty()) {
                requireView().findViewById<EditText>(R.id.amount_input_text).error =
                    getString(R.string.field_is_required)
                return
            }
            // The raw text is stored here, while textChanged stored the parsed float's toString,
            // so "2" is sent as "2" although the watcher had kept "2.0".
            number_of_units =
                requireView().findViewById<EditText>(R.id.amount_input_text).text.toString()
            callCreateFoodApi()
        }
    }

    private fun callCreateFoodApi() {
        // A missing "barcode" argument is sent as an empty string.
        val barcode = arguments?.getString("barcode").orEmpty()
        ApiClient.createFood(
            name = name,
            calories = calories,
            protein_g = protein,
            carbohydrate_g = carbohydrate,
            fat_g = fat,
            weight_g = weight,
            serving_description = serving_description,
            number_of_units = number_of_units,
            barcode = barcode,
            callback = object : ApiHelper.ApiRequestCallback {
                override fun onResponse(response: ApiResponse?) {
                    try {
                        // Only status 1 counts as success. A null response or any other status
                        // falls through to the failure message, which gets a null message when the
                        // response itself is null.
                        if (response != null && response.status == 1) {
                            // activity and context are checked again because the callback can
                            // arrive after the fragment has left its activity, and then no alert
                            // is shown.
                            activity?.let { currentActivity ->
                                Extensions.showAlert(
                                    currentActivity,
                                    "",
                                    "Food Created successfully",
                                    "Ok",
                                    { dialog, which ->
                                        dialog.dismiss()
                                        // Closing the success alert pops the top navigation
                                        // controller's back stack, which leaves the form.
                                        context?.let { ctx ->
                                            Extensions.getActivity(ctx)?.let {
                                                Extensions.topNavController(
                                                    it
                                                )?.popBackStack()
                                            }
                                        }
                                    }
                                )
                            }
                        } else {
                            activity?.let { Extensions.showFailureMessage(it, response?.message) }
                        }
                    } catch (e: Exception) {
                        // An exception thrown while handling the response is printed and not
                        // rethrown, so the user sees no message for it.
                        e.printStackTrace()
                    }
                }

                override fun onFailure(
                    code: Int?,
                    errorMsg: String?,
                    errorResponse: ApiResponse?,
                ) {
                    // A failed request shows errorMsg through the same failure helper as an
                    // unsuccessful response.
                    activity?.let { Extensions.showFailureMessage(it, errorMsg) }
                }
            })
    }

    /**
     * This is shared by all numeric watchers. It copies the text into the matching property, then
     * recomputes calories unless the calories field itself changed or holds calories the user typed.
     */
    fun textChanged(textField: EditText, updatedText: String) {
        // Each branch stores the new text in the property that mirrors that field; a field
        // matching none of them changes no property.
        if (textField == requireView().findViewById<EditText>(R.id.calories_input_text))
            calories = updatedText
        else if (textField == requireView().findViewById<EditText>(R.id.protein_input_text))
            protein = updatedText
        else if (textField == requireView().findViewById<EditText>(R.id.carbs_input_text))
            carbohydrate = updatedText
        else if (textField == requireView().findViewById<EditText>(R.id.fat_input_text))
            fat = updatedText
        else if (textField == requireView().findViewById<EditText>(R.id.serving_size_input_text))
            weight = updatedText
        else if (textField == requireView().findViewById<EditText>(R.id.amount_input_text)) {
            // An amount that does not parse, such as an empty field, leaves number_of_units and
            // the edited values as they were.
            val newAmt = Extensions.floatOrNull(updatedText)
            newAmt?.let {
                // For example, "2" parses to 2.0f and is stored as "2.0" before the macros are
                // scaled.
                number_of_units = it.toString()
                changeAmount(it)
            }
        }


        // Every edit except to the calories field overwrites calories with the value derived from
        // protein, carbs and fat, unless the user typed calories. Editing the calories field itself
        // is skipped so its own watcher does not fire again and loop.
        if (textField != requireView().findViewById<EditText>(R.id.calories_input_text) && (calories.isNullOrEmpty() || calories == computedCalories)) {
            editedCalories = null
            // editedCalories keeps the float total, while computedCalories keeps the text that the
            // comparison above checks against.
            editedCalories = computeCalories()
            computedCalories = Extensions.toShortString(computeCalories())
            requireView().findViewById<EditText>(R.id.calories_input_text).setText(computedCalories)
        }
    }

    // 4 kcal per gram of protein and carbs, 9 kcal per gram of fat
    private fun computeCalories(): Float {
        // Values that are null or do not parse count as 0. rint rounds halves to the even
        // neighbour: fat "0.5" gives 4.5, which becomes 4, while fat "1.5" gives 13.5, which
        // becomes 14.
        return rint(
            ((protein?.let { Extensions.floatOrNull(it) } ?: 0f) * 4 +
                    (carbohydrate?.let { Extensions.floatOrNull(it) } ?: 0f) * 4 +
                    (fat?.let { Extensions.floatOrNull(it) } ?: 0f) * 9).toDouble()
        ).toFloat()
    }

    private fun changeAmount(newAmount: Float) {
        // editedWeight must be set first, because calculateMacros reads the new amount from it.
        editedWeight = newAmount
        calculateMacros()
    }

    private fun calculateMacros() {
        // The base is the serving size text, and number_of_units is used only while weight is
        // still null. Since textChanged has just set number_of_units to the new amount, that
        // fallback gives a ratio of 1, and a base that does not parse counts as 0.
        val baseWeight = (weight ?: number_of_units)?.let { Extensions.floatOrNull(it) } ?: 0f
        val prot = protein?.let { Extensions.floatOrNull(it) } ?: 0f
        val carbs = carbohydrate?.let { Extensions.floatOrNull(it) } ?: 0f
        val fatVal = fat?.let { Extensions.floatOrNull(it) } ?: 0f
        val weightNow = editedWeight ?: 0f

        // Example: weight "100", protein "20", carbs "30", fat "10" and amount 50 give 10, 15 and
        // 5, and editedCalories = rint(40 + 60 + 45) = 145. A base of 0 makes these Float
        // divisions give NaN or infinity rather than throwing.
        editedProtein = weightNow * prot / baseWeight
        editedCarbs = weightNow * carbs / baseWeight
        editedFat = weightNow * fatVal / baseWeight

        editedCalories = rint((4 * (editedProtein ?: 0f) +
                4 * (editedCarbs ?: 0f) +
                9 * (editedFat ?: 0f)).toDouble()).toFloat()
    }

    fun setTheme() {
        // Tinting happens only when KIOThemeManager gives an accent color; otherwise the layout's
        // own colors stay.
        KIOThemeManager.shared.accentColor()?.let { accentColor ->
            requireView().findViewById<Button>(R.id.cancel_button)?.setTextColor(accentColor)
            // The cancel button takes the accent as its text color, while the add button takes it
            // as its fill.
            requireView().findViewById<Button>(R.id.add_button)?.backgroundTintList =
                ColorStateList.valueOf(accentColor)

            requireView().findViewById<EditText>(R.id.title_input_text)
                .setCursorColor(requireContext(), accentColor)

            requireView().findViewById<EditText>(R.id.protein_input_text)
                .setCursorColor(requireContext(), accentColor)
            requireView().findViewById<EditText>(R.id.carbs_input_text)
                .setCursorColor(requireContext(), accentColor)
            requireView().findViewById<EditText>(R.id.fat_input_text)
                .setCursorColor(requireContext(), accentColor)
            requireView().findViewById<EditText>(R.id.serving_size_input_text)
                .setCursorColor(requireContext(), accentColor)
            requireView().findViewById<EditText>(R.id.amount_input_text)
                .setCursorColor(requireContext(), accentColor)
        }
    }
}
