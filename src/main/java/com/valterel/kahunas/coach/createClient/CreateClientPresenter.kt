/*
 * Binds to the create-client fragment's existing view, sets its title, and tints the back button
 * and submit button with the theme's accent colour. It exposes the form's RecyclerView. `setData`
 * redraws the whole list, and `showLoading` switches the submit button between its busy and idle
 * look. It must be built after the fragment's `onCreateView`, because `requireView` throws before
 * then.
 */
package com.valterel.kahunas.coach.createClient

import android.content.res.ColorStateList
import android.view.View
import android.widget.ImageButton
import android.widget.TextView
import com.valterel.kahunas.R
import com.valterel.kahunas.databinding.FragmentCreateClientBinding
import com.valterel.kahunas.supportingFiles.KIOThemeManager

/** The views of the create-client screen; built once the fragment's view exists. */
class CreateClientPresenter(var controller: CreateClientFragment) {
    /**
     * Binds the already inflated view rather than inflating a new one.
     */
    private val binding = FragmentCreateClientBinding.bind(controller.requireView())

    var recyclerView = binding.recyclerView

    init {
        controller.requireView().findViewById<TextView>(R.id.title_text_view).text = "Create client"
        // With no accent colour, both buttons keep the layout's colours.
        KIOThemeManager.shared.accentColor()?.let {
            controller.requireView().findViewById<ImageButton>(R.id.back_button).imageTintList = ColorStateList.valueOf(it)
            binding.submitButton.setBackgroundColor(it)
        }
    }

    /** Draws the form again, as its fields or their options changed. */
    fun setData() {
        // Redraws every row; with no adapter set, nothing happens.
        recyclerView.adapter?.notifyDataSetChanged()
    }

    fun showLoading(loading: Boolean) {
        binding.submitButton.isEnabled = !loading
        // Example: loading true disables the button at half opacity; false enables it at full
        // opacity.
        binding.submitButton.alpha = if (loading) 0.5f else 1f
        // The scroll view is made visible whether loading starts or ends.
        binding.scrollView.visibility = View.VISIBLE
    }
}
