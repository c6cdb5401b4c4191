/*
 * A bottom sheet with two number pickers, hours 0 to 23 and minutes 0 to 59, starting at the
 * values given. Done passes the shown values to the callback and closes the sheet; closing it any
 * other way reports nothing.
 */
package com.valterel.kahunas.supportingFiles

import android.content.Context
import android.os.Bundle
import android.widget.Button
import android.widget.LinearLayout
import com.valterel.kahunas.R
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.shawnlin.numberpicker.NumberPicker

/** Picks a duration as hours and minutes; Done reports them to the callback. */
class DurationPickerDialog(context: Context, private val hours: Int, private val mins: Int, private val callback: DurationPickerCallback) : BottomSheetDialog(context) {

    interface DurationPickerCallback {
        fun onDurationSelected(hours: Int, mins: Int)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.dialog_duration_picker)
        // Makes the sheet as wide as the screen and only as tall as its content.
        window?.setLayout(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT)
        // The layout must contain both pickers; the !! throws otherwise.
        val hoursPicker = findViewById<NumberPicker>(R.id.duration_hours_picker)!!
        val minsPicker = findViewById<NumberPicker>(R.id.duration_mins_picker)!!
        hoursPicker.minValue = 0
        hoursPicker.maxValue = 23
        hoursPicker.value = hours
        minsPicker.minValue = 0
        minsPicker.maxValue = 59
        minsPicker.value = mins
        findViewById<Button>(R.id.duration_done_button)?.setOnClickListener {
            callback.onDurationSelected(hoursPicker.value, minsPicker.value)
            dismiss()
        }
    }
}
