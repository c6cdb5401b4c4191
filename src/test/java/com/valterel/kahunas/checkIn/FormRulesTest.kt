/*
 * Unit tests for KIOFormField and KIOCheckInForm that need no screen. They cover how an answer is
 * stored and read back, which field missedField reports, when a form counts as empty, and which
 * request parts getParamsMap builds.
 */
package com.valterel.kahunas.checkIn

import com.google.gson.Gson
import com.google.gson.JsonPrimitive
import com.valterel.kahunas.AppTestCase
import com.valterel.kahunas.supportingFiles.model.KIOCheckInForm
import com.valterel.kahunas.supportingFiles.model.KIOFormField
import com.valterel.kahunas.supportingFiles.network.ProgressTracker
import okio.Buffer
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test

/** The rules of a form's answers: their values, what is missing, and the params sent. */
class FormRulesTest : AppTestCase() {
    private fun form(vararg fields: KIOFormField) = KIOCheckInForm(content = arrayListOf(*fields))

    @Test
    fun answersReadAsTextNumbersOrLists() {
        val weight = KIOFormField(type = "number", unit = "kg").apply { setStringValue("80,5") }
        // A comma decimal is stored with a point: 80,5 reads back as 80.5.
        assertEquals("80.5", weight.stringValue)
        val days = KIOFormField(type = "checkbox").apply { setStringArrayValue(arrayListOf("Mon", "Fri")) }
        // A list answer has no string value; it is read back with getArrayValue.
        assertNull(days.stringValue)
        assertEquals(listOf("Mon", "Fri"), days.getArrayValue())
        assertTrue(days.hasData())
        // An empty string counts as no data.
        assertFalse(KIOFormField(type = "text").apply { setStringValue("") }.hasData())
    }

    @Test
    fun theFirstRequiredEmptyFieldIsMissedAndAnEmptyFormIsEmpty() {
        val form = form(
            KIOFormField(name = "a", label = "Optional"),
            KIOFormField(name = "b", label = "Needed", required = true),
            KIOFormField(name = "c", dvalue = "Also needed", optional = true)
        )
        // The optional field a is skipped and the required field b is reported by its label.
        assertEquals("Needed", form.missedField())
        // isEmpty is true while no field has data, and false once b is set.
        assertTrue(form.isEmpty())
        form.content!![1].setStringValue("x")
        // Field c is flagged optional yet is reported once b is filled, named by its dvalue.
        assertEquals("Also needed", form.missedField())
        assertFalse(form.isEmpty())
    }

    @Test
    fun paramsCarryEachAnswerByNameAndListsAsJson() {
        val form = form(
            KIOFormField(name = "weight", type = "number", value = JsonPrimitive("80.5")),
            KIOFormField(name = "days", type = "checkbox", value = Gson().toJsonTree(listOf("Mon", "Wed"))),
            KIOFormField(name = "notes", type = "textarea")
        )
        var params: Map<String, okhttp3.RequestBody>? = null
        // getParamsMap answers through a callback, so the test polls until the callback has run.
        form.getParamsMap(context, ProgressTracker(context)) { p, errors ->
            assertNull(errors)
            params = p
        }
        waitFor("the params") { params != null }
        // Writes one RequestBody into an okio Buffer and reads it back as UTF-8 text.
        fun text(key: String) = Buffer().also { params!![key]!!.writeTo(it) }.readUtf8()
        // notes has no value and gets no key, and the checkbox list is sent as a JSON array.
        assertEquals(setOf("weight", "days"), params!!.keys)
        assertEquals("80.5", text("weight"))
        assertEquals("[\"Mon\",\"Wed\"]", text("days"))
    }
}
