/*
 * Holds one shopping-list food entry; every field is nullable and defaults to null.
 */
package com.valterel.kahunas.supportingFiles.model

data class KIOShoppingFood(var serving_description: String? = null, var amount: Float? = null, var food: String? = null, var unit: String? = null, var day_tag: String? = null, var original_amount: Float? = null, var count: Int? = null) {
}
