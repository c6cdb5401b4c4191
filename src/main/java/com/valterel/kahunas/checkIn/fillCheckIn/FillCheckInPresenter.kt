/*
 * Finds the fill screen's views in the fragment's view and keeps them in step with three values.
 * Setting selectedDate or selectedTime writes the text into its field. Setting data updates the
 * title, hides submit when the form has no fields and redraws the list. It must be built once the
 * fragment's view exists, since each property calls requireView, which throws before then.
 */
package com.valterel.kahunas.checkIn.fillCheckIn

import android.content.res.ColorStateList
import android.view.View
import android.widget.Button
import android.widget.CheckBox
import android.widget.EditText
import android.widget.ImageButton
import android.widget.ProgressBar
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.valterel.kahunas.R
import com.valterel.kahunas.supportingFiles.KIOThemeManager
import com.valterel.kahunas.supportingFiles.model.KIOCheckInForm

/** The views of the fill screen; built once the fragment's view exists. */
class FillCheckInPresenter(var controller: FillCheckInFragment) {

    /**
     * Looked up once, at construction. If the fragment's view is recreated, a new presenter is
     * needed to reach the new views.
     */
    var recyclerView: RecyclerView? = controller.requireView().findViewById(R.id.recycler_view)
    var termsView: View? = controller.requireView().findViewById(R.id.terms_view)
    var termsButton: View? = controller.requireView().findViewById(R.id.terms_button)
    var termsCheckBox: CheckBox? = controller.requireView().findViewById(R.id.terms_check_box)
    var dateEditText: EditText? = controller.requireView().findViewById(R.id.date_edit_text)
    var timeEditText: EditText? = controller.requireView().findViewById(R.id.time_edit_text)
    var submitButton: Button? = controller.requireView().findViewById(R.id.submit_button)
    var progressBar: ProgressBar? = controller.requireView().findViewById(R.id.progress_view)

    /** The date as shown, "d MMM, yyyy". */
    var selectedDate: String? = null
        set(value) {
            field = value
            dateEditText?.setText(value ?: "")
        }

    /** The time as shown, "HH:mm". */
    var selectedTime: String? = null
        set(value) {
            field = value
            timeEditText?.setText(value ?: "")
        }

    var data: KIOCheckInForm? = null
        set(value) {
            field = value
            controller.requireView().findViewById<TextView>(R.id.title_text_view).text = value?.title ?: ""
            // A null form or empty content counts as nothing to submit.
            submitButton?.visibility = if (value?.content.isNullOrEmpty()) View.GONE else View.VISIBLE
            // The adapter is only told to redraw. With no adapter set yet, the call is skipped.
            recyclerView?.adapter?.notifyDataSetChanged()
        }

    init {
        // With no accent colour, the back button, submit button and terms box keep their layout
        // colours.
        KIOThemeManager.shared.accentColor()?.let { color ->
            controller.requireView().findViewById<ImageButton>(R.id.back_button).imageTintList = ColorStateList.valueOf(color)
            submitButton?.setBackgroundColor(color)
            termsCheckBox?.buttonTintList = ColorStateList.valueOf(color)
        }
    }

    fun showLoading(loading: Boolean) {
        // Submit stays disabled until loading is turned off, so it cannot be pressed again
        // meanwhile.
        submitButton?.isEnabled = !loading
        progressBar?.visibility = if (loading) View.VISIBLE else View.GONE
    }
}
