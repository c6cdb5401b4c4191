/*
 * Shows a bottom sheet with a wheel of integers from lowerValue to upperValue, each in the
 * caller's format. The sheet can be dismissed with back or by tapping outside it, and each change
 * of the selected value goes to the optional callback.
 */
package com.valterel.kahunas.supportingFiles

import android.content.Context
import android.os.Bundle
import android.widget.LinearLayout
import com.valterel.kahunas.R
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.shawnlin.numberpicker.NumberPicker

class NumberPickerDialog(context: Context, private val lowerValue: Int, private val upperValue: Int, private val formatter: String, private var callback: NumberPickerValueListener? = null) : BottomSheetDialog(context) {

	interface NumberPickerValueListener {
		fun onValueSelected(value: Int)
	}

	override fun onCreate(savedInstanceState: Bundle?) {
		super.onCreate(savedInstanceState)
		setContentView(R.layout.dialog_number_picker)
		setCancelable(true)
		setCanceledOnTouchOutside(true)
		// The sheet spans the full width and is only as tall as its content.
		window?.setLayout(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT)
		initNumberPicker()
	}


	private fun initNumberPicker(){
		val numberPicker = findViewById<NumberPicker>(R.id.number_picker)
		// If the layout has no view with this id, the sheet opens empty and never calls back.
		if (numberPicker != null) {
			// The wheel shows each value in the caller's format.
			numberPicker.setFormatter(formatter)
			numberPicker.minValue = lowerValue
			numberPicker.maxValue = upperValue
			numberPicker.isFadingEdgeEnabled = true
			numberPicker.wheelItemCount = 5
			// This fires on every step of the wheel, so one scroll can deliver several values.
			numberPicker.setOnValueChangedListener { picker, oldVal, newVal ->
				callback?.onValueSelected(picker.value)
			}
		}
	}
}
