/*
 * A diet food entry that stores its nutrition values as strings, keeps the reference serving's
 * macros in the default_* fields, and holds values rescaled to the chosen amount in the edited*
 * fields. calculateMacros reads defaultServing, defaultMacros and selectedAmount, then writes the
 * edited fields. selectedMacros and fixMacros call it first, so their results follow the current
 * amounts. fixMacros then writes the edited values back into the main string fields, and getDict
 * flattens the entry into a map.
 */
package com.valterel.kahunas.supportingFiles.model

import com.valterel.kahunas.supportingFiles.Extensions.floatOrNull
import com.valterel.kahunas.supportingFiles.Extensions.toShortString
import com.google.gson.JsonElement

data class KIODietFood(
    override var fat: String? = null,
    override var protein: String? = null,
    var name: String? = null,
    var number_of_units: String? = null,
    override var calories: String? = null,
    override var carbohydrate: String? = null,
    var serving_description: String? = null,
    var measurement_description: String? = null,
    var id: JsonElement? = null,
    var weight: String? = null,
    var barcode: String? = null,
    var food_api_id: String? = null,
    var uuid: String? = null,

    var editedWeight: Float? = null,
    var editedCalories: Float? = null,
    var editedProtein: Float? = null,
    var editedCarbs: Float? = null,
    var editedFat: Float? = null,
    var default_metric_serving_amount: String? = null,
    var metric_serving_amount: String? = null,
    var default_number_of_units: String? = null,
    var default_food_uuid: String? = null,
    var default_protein: String? = null,
    var default_carbohydrate: String? = null,
    var default_calories: String? = null,
    var default_fat: String? = null,

    var added_type: String? = null
) : KIODietMacrosItem() {

    override val itemTitle: String?
        get() = name

    fun foodId(): String? {
        // Takes uuid first, then default_food_uuid, then the JSON id read as a string.
        return uuid ?: default_food_uuid ?: id?.asString
    }

    fun defaultServingUnit(): String? {
        return serving_description ?: measurement_description
    }

    fun defaultServing(): String? {
        // Default amounts are checked before current ones, so the reference serving stays put
        // after weight or the edited weight changes.
        return default_metric_serving_amount ?: default_number_of_units ?: metric_serving_amount ?: weight ?: number_of_units ?: editedWeight?.toShortString()
    }

    fun selectedAmount(): String? {
        return editedWeight?.toShortString() ?: weight ?: number_of_units
    }

    fun defaultMacros(): KIOMacros {
        val macros = KIOMacros.zero()
        // Each default falls back to the current value, and a parsed NaN becomes null.
        macros.protein = (default_protein ?: protein)?.floatOrNull()?.takeIf { !it.isNaN() }
        macros.carbs = (default_carbohydrate ?: carbohydrate)?.floatOrNull()?.takeIf { !it.isNaN() }
        macros.fat = (default_fat ?: fat)?.floatOrNull()?.takeIf { !it.isNaN() }
        // Unlike the other three macros, calories has no fallback to the current value.
        macros.calories = default_calories?.floatOrNull()?.takeIf { !it.isNaN() }

        return macros
    }

    fun selectedMacros(): KIOMacros {
        val macros = KIOMacros.zero()
        calculateMacros()
        macros.protein = editedProtein ?: protein?.floatOrNull()
        macros.carbs = editedCarbs ?: carbohydrate?.floatOrNull()
        macros.fat = editedFat ?: fat?.floatOrNull()
        macros.calories = editedCalories ?: calories?.floatOrNull()

        return macros
    }

    // Scales the default macros from the default serving to the selected amount
    fun calculateMacros() {
        // A missing or unparsable default serving counts as 1; a zero is replaced by 1 at the
        // divisions below.
        val measureQuantity = this.defaultServing()?.floatOrNull() ?: 1F

        val defMacro = this.defaultMacros()

        val protR = defMacro.protein ?: 0F
        val carbsR = defMacro.carbs ?: 0F
        val fatR = defMacro.fat ?: 0F

        // A missing selected amount counts as 0, so every edited macro becomes 0.
        val measureQuantitySelected = this.selectedAmount()?.floatOrNull() ?: 0F

        // For example, a 100 g default serving with 20 protein and 150 g selected gives 20 * 150 /
        // 100 = 30.
        editedProtein = protR * measureQuantitySelected / if (measureQuantity == 0F) 1F else measureQuantity
        editedCarbs = carbsR * measureQuantitySelected / if (measureQuantity == 0F) 1F else measureQuantity
        editedFat = fatR * measureQuantitySelected / if (measureQuantity == 0F) 1F else measureQuantity
        // Calories are rebuilt from the macros at 4, 4 and 9 per unit and rounded, ignoring
        // default_calories. For example, 30 protein, 10 carbs and 5 fat give 120 + 40 + 45 = 205.
        editedCalories = Math.rint(((editedProtein ?: 0F) * 4 + (editedCarbs ?: 0F) * 4 + (editedFat ?: 0F) * 9).toDouble()).toFloat()
    }

    fun fixMacros() {
        calculateMacros()
        // When computed calories are zero, for example with no selected amount, the strings are
        // left unchanged.
        if ((editedCalories ?: 0F) > 0) {
            // Current macros are saved as defaults before being overwritten, for unit- and
            // weight-based foods alike, but only when the first default is still empty; later
            // calls keep the first saved values.
            default_calories = default_calories ?: this.calories
            default_protein = default_protein ?: this.protein
            default_carbohydrate = default_carbohydrate ?: this.carbohydrate
            default_fat = default_fat ?: this.fat
            calories = editedCalories?.toShortString()
            protein = editedProtein?.toShortString()
            carbohydrate = editedCarbs?.toShortString()
            fat = editedFat?.toShortString()
        }
    }

    /**
     * Uses the same 4/4/9 rounding on the current strings, and each unparsable value counts as 0.
     */
    val caloriesFromMacros: Float
        get() = Math.rint(((this.protein?.floatOrNull() ?: 0F) * 4 + (this.carbohydrate?.floatOrNull() ?: 0F) * 4 + (this.fat?.floatOrNull() ?: 0F) * 9).toDouble()).toFloat()

    fun getDict(): HashMap<String, Any> {
        return hashMapOf<String, Any>().also {
            it["fat"] = this.fat ?: ""
            it["name"] = this.name ?: ""
            // When id is null, foodId fills it, so the same uuid can appear under both keys. Null
            // values are sent as empty strings.
            it["id"] = this.id ?: this.foodId() ?: ""
            it["default_food_uuid"] = this.foodId() ?: ""
            it["carbohydrate"] = this.carbohydrate ?: ""
            it["weight"] = this.weight ?: this.number_of_units ?: ""
            it["protein"] = this.protein ?: ""
            it["serving_description"] = this.serving_description ?: ""
            it["calories"] = this.calories ?: ""
        }
    }
}
