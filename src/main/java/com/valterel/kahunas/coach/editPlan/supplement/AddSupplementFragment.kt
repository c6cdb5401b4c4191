/*
 * Lets the user enter a supplement's name, dosage, timings and link, then hands the result back to
 * the previous navigation destination. When the view is created, the supplement comes from the
 * view model if it is already set, otherwise from a JSON "supplement" argument, otherwise a new
 * empty one. setData then fills the four text fields from it, and setTheme applies the accent
 * colour. savePressed checks the title, writes the field text back into that same object and posts
 * it to the previous back-stack entry's saved-state handle before navigating up.
 */
package com.valterel.kahunas.coach.editPlan.supplement

import android.content.res.ColorStateList
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import androidx.navigation.fragment.findNavController
import com.valterel.kahunas.R
import com.valterel.kahunas.supportingFiles.KIOThemeManager
import com.valterel.kahunas.supportingFiles.model.KIOSupplement
import com.valterel.kahunas.supportingFiles.setCursorColor
import com.google.gson.Gson

class AddSupplementFragment : Fragment() {

    private lateinit var viewModel: AddSupplementViewModel

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.add_supplement_fragment, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        viewModel = ViewModelProvider(this).get(AddSupplementViewModel::class.java)

        // Reusing an object the view model already holds means a recreated view keeps the same
        // instance instead of parsing the arguments again.
        if (viewModel.supplement == null) {
            if (arguments?.get("supplement") != null) {
                viewModel.supplement = Gson().fromJson(arguments?.getString("supplement"), KIOSupplement::class.java)
            } else {
                viewModel.supplement = KIOSupplement()
            }
        }

        setData()
        setTheme()

        view.findViewById<Button>(R.id.cancel_button).setOnClickListener {
            activity?.onBackPressed()
        }

        view.findViewById<Button>(R.id.add_button)?.setOnClickListener {
            savePressed()
        }
    }

    fun savePressed() {
        val titleInput = requireView().findViewById<EditText>(R.id.title_input_text)
        // An empty title shows the required-field error and returns before anything is written or
        // navigation happens; dosage, timings and link may be left empty.
        if (titleInput?.text.isNullOrEmpty()) {
            titleInput?.error = getString(R.string.field_is_required)
            return
        }

        // The text is written into the view-model object itself, so the posted supplement is the
        // same instance that was loaded or created.
        viewModel.supplement?.name = requireView().findViewById<EditText>(R.id.title_input_text).text.toString()
        viewModel.supplement?.dosage = requireView().findViewById<EditText>(R.id.dosage_input_text).text.toString()
        viewModel.supplement?.timings = requireView().findViewById<EditText>(R.id.when_to_take_input_text).text.toString()
        viewModel.supplement?.link = requireView().findViewById<EditText>(R.id.link_input_text).text.toString()

        val supplement = viewModel.supplement
        if (supplement != null) {
            // Hand the result back to the screen that opened this one
            val savedStateHandle =
                findNavController().previousBackStackEntry?.savedStateHandle
            // An edit result pairs the supplement with the "position" argument so the caller knows
            // which entry to replace; a missing position reads as 0. Any other action posts under
            // the add key with a fixed 0.
            if (arguments?.getString("action") == "RESULT_FROM_EDIT_SUPPLEMENT") {
                savedStateHandle?.set("RESULT_FROM_EDIT_SUPPLEMENT", Pair(supplement, arguments?.getInt("position")))
            } else {
                savedStateHandle?.set("RESULT_FROM_ADD_SUPPLEMENT", Pair(supplement, 0))
            }
        }

        // Navigation happens even when no supplement was posted.
        findNavController().navigateUp()
    }

    fun setData() {
        requireView().findViewById<EditText>(R.id.title_input_text).setText(viewModel.supplement?.name ?: "")
        requireView().findViewById<EditText>(R.id.dosage_input_text).setText(viewModel.supplement?.dosage ?: "")
        requireView().findViewById<EditText>(R.id.when_to_take_input_text).setText(viewModel.supplement?.timings ?: "")
        // Null fields are shown as empty text rather than "null".
        requireView().findViewById<EditText>(R.id.link_input_text).setText(viewModel.supplement?.link ?: "")
    }

    fun setTheme() {
        // Without an accent colour, every control keeps its layout styling.
        val accentColor = KIOThemeManager.shared.accentColor() ?: return

        requireView().findViewById<Button>(R.id.cancel_button)?.setTextColor(accentColor)
        requireView().findViewById<Button>(R.id.add_button)
            ?.setBackgroundTintList(ColorStateList.valueOf(accentColor))

        requireView().findViewById<EditText>(R.id.title_input_text).setCursorColor(requireContext(), accentColor)
        requireView().findViewById<EditText>(R.id.dosage_input_text).setCursorColor(requireContext(), accentColor)
        requireView().findViewById<EditText>(R.id.when_to_take_input_text).setCursorColor(requireContext(), accentColor)
        requireView().findViewById<EditText>(R.id.link_input_text).setCursorColor(requireContext(), accentColor)
    }
}
