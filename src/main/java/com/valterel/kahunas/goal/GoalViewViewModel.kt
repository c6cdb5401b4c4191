/*
 * Builds a three-field form (name, date, notes) from the current goal and publishes it through
 * currentCheckIn, filling each field only where the goal has a value.
 */
package com.valterel.kahunas.goal

import androidx.lifecycle.MutableLiveData

import com.valterel.kahunas.checkIn.fillCheckIn.FillCheckInViewModel
import com.valterel.kahunas.supportingFiles.model.KIOCheckInForm
import com.valterel.kahunas.supportingFiles.model.KIOFormField
import com.valterel.kahunas.supportingFiles.model.KIOGoal
import com.valterel.kahunas.supportingFiles.model.KIOUser

import org.joda.time.DateTime
import org.joda.time.DateTimeZone
import org.joda.time.format.DateTimeFormat

class GoalViewViewModel: FillCheckInViewModel() {
    override var currentCheckIn = MutableLiveData<KIOCheckInForm>()
    var currentUser = MutableLiveData<KIOUser>()
    var currentGoal = MutableLiveData<KIOGoal>()

    /**
     * Runs before any goal can be set, so the first form has empty fields; set currentGoal, then
     * call initForm(force = true) to refill it.
     */
    init {
        initForm()
    }

    fun initForm(force: Boolean = false){

        // Without force, an existing form is kept and goal changes are not reflected.
        if (currentCheckIn.value != null && !force){
            return
        }

        val nameField = KIOFormField(type = "text", name = "name", label = "Goal/Competition name", required = true)
        currentGoal.value?.name?.let {
            nameField.setStringValue(it)
        }
        val dateField = KIOFormField(type = "date", name = "date", label = "Competition date", required = true)
        currentGoal.value?.date?.let {
            try {
                // Reformats a year-month-day string into day, short month name and year for
                // display.
                dateField.setStringValue(DateTime.parse(it, DateTimeFormat.forPattern("yyyy-MM-dd")).withZone(DateTimeZone.getDefault()).toString("dd MMM, yyyy"))
            }catch (e: Exception){
                e.printStackTrace()
            }
        }
        val notesField = KIOFormField(type = "textarea", name = "notes", label = "Notes", required = true)
        currentGoal.value?.notes?.let {
            notesField.setStringValue(it)
        }
        // The order of adding sets the order of the form's fields.
        val fields: ArrayList<KIOFormField> = ArrayList()
        fields.add(nameField)
        fields.add(dateField)
        fields.add(notesField)
        // Uses setValue, so this must run on the main thread.
        currentCheckIn.value = KIOCheckInForm(content = fields)
    }
}
