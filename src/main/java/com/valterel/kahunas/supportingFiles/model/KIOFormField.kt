/*
 * Holds one form field's answer as a Gson JsonElement, which may be a single primitive or a string
 * array, and gives accessors that read or write it in either shape. Each reader returns null when
 * the element holds the other shape or is missing. hasData draws on these readers and on
 * attachmentsToUpload to decide whether the field is filled.
 */
package com.valterel.kahunas.supportingFiles.model

import com.google.gson.Gson
import com.google.gson.JsonElement
import com.google.gson.JsonPrimitive

data class KIOFormField(
    var value: JsonElement? = null,
    var label: String? = null,
    var attachments: ArrayList<String>? = null,
    var attachmentsThumb: ArrayList<String>? = null,
    var option: JsonElement? = null,
    var type: String? = null,
    var name: String? = null,
    var unit: String? = null,
    var required: Boolean? = null,
    var attachmentsToUpload: ArrayList<KIOAttachment>? = null,
    // The create-client form's own keys: dvalue is its label, optional marks a field that must be
    // filled, and default is the answer it starts with.
    var optional: Boolean? = null,
    var dvalue: String? = null,
    var default: JsonElement? = null
) {

    /**
     * Arrays give null here, so array answers are read only through getArrayValue; with a unit set
     * or a number type, "3,5" reads as "3.5".
     */
    val stringValue: String? get() {
        return if (value == null || value!!.isJsonNull) {
            null
        } else if (value!!.isJsonArray) {
            null
        } else if (!unit.isNullOrEmpty() || type == KIOInputType.number.value) {
            // Numeric values use a dot as the decimal separator
            value?.asString?.replace(",", ".")
        } else {
            value?.asString
        }
    }

    /**
     * A null stringValue yields "" rather than null, and a trailing dot is dropped, so "12,"
     * becomes "12." and then "12".
     */
    fun getNumberStringValue(): String? {
        val value = stringValue.orEmpty().replace(",", ".")
        return if (value.endsWith(".")) value.dropLast(1) else value
    }

    /**
     * Each array element is decoded by Gson as a String.
     */
    fun getArrayValue(): ArrayList<String>? {
        return if (value == null || value!!.isJsonNull) {
            null
        } else if (!value!!.isJsonArray) {
            null
        } else Gson().fromJson(
            value?.asJsonArray,
            Array<String>::class.java
        ).toCollection(ArrayList())
    }

    /**
     * Same rules as getArrayValue, applied to option.
     */
    fun getArrayOption(): ArrayList<String>? {
        return if (option == null || option!!.isJsonNull) {
            null
        } else if (!option!!.isJsonArray) {
            null
        } else Gson().fromJson(
            option?.asJsonArray,
            Array<String>::class.java
        ).toCollection(ArrayList())
    }

    fun setStringValue(stringValue: String?) {
        // A null argument clears the value.
        value = stringValue?.let { JsonPrimitive(it) }
    }

    /**
     * Gson turns a null list into JsonNull, which the readers treat as no value.
     */
    fun setStringArrayValue(arrayValue: ArrayList<String>?) {
        value = Gson().toJsonTree(arrayValue)
    }

    /**
     * Does nothing when the list is null; an out-of-range index throws.
     */
    fun deleteAttachment(index: Int) {
        attachmentsToUpload?.removeAt(index)
    }

    /**
     * An empty string or empty array counts as no data.
     */
    fun hasData(): Boolean {
        return if (stringValue.isNullOrEmpty()) {
            if (getArrayValue().isNullOrEmpty()) {
                if (attachmentsToUpload.isNullOrEmpty()) {
                    false
                } else true
            } else true
        } else true
    }

}
