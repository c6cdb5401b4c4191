/*
 * Edits one exercise's fields and passes the edited exercise back to the previous navigation
 * destination. onViewCreated first makes sure the ViewModel holds an exercise, taken from a JSON
 * "exercise" argument or a blank KIOExercise, then fills the inputs with setData and applies the
 * accent color with setTheme. Saving copies every input back into that exercise, stores it with
 * the positional arguments as JSON in the previous back stack entry's saved state under
 * RESULT_FROM_EDIT_EXERCISE, and navigates up. Cancel only goes back and writes no result.
 */
package com.valterel.kahunas.coach.editPlan.workout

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
import com.valterel.kahunas.supportingFiles.model.KIOExercise
import com.valterel.kahunas.supportingFiles.setCursorColor
import com.google.gson.Gson

class EditExerciseDetailsFragment : Fragment() {

    companion object {
        /**
         * Key for the result in the previous destination's savedStateHandle; the receiving screen
         * must read the same key.
         */
        const val RESULT_FROM_EDIT_EXERCISE = "RESULT_FROM_EDIT_EXERCISE"
    }

    /**
     * Holds the exercise being edited so it outlives a recreated view; it is assigned in
     * onViewCreated before setData, setTheme or savePressed can read it.
     */
    private lateinit var viewModel: EditExerciseDetailsViewModel

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_edit_exercise_details, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        viewModel = ViewModelProvider(this)[EditExerciseDetailsViewModel::class.java]

        // Only fills the exercise when the ViewModel has none yet, so a recreated view keeps the
        // exercise already held instead of parsing the argument again.
        if (viewModel.exercise == null) {
            // The "exercise" argument is read as a JSON string of KIOExercise; without it, a
            // default KIOExercise is edited, so the same screen serves new exercises.
            if (arguments?.get("exercise") != null) {
                viewModel.exercise =
                    Gson().fromJson(arguments?.getString("exercise"), KIOExercise::class.java)
            } else {
                viewModel.exercise = KIOExercise()
            }
        }

        // Must run after the exercise is assigned, or the inputs would show empty values.
        setData()
        setTheme()

        requireView().findViewById<Button>(R.id.cancel_button).setOnClickListener {
            activity?.onBackPressed()
        }

        requireView().findViewById<Button>(R.id.add_button)?.setOnClickListener {
            savePressed()
        }
    }

    /**
     * The title is required: an empty title puts an error on that field and returns before
     * anything is saved or navigated.
     */
    fun savePressed() {
        if (requireView().findViewById<EditText>(R.id.title_input_text)?.text.isNullOrEmpty()) {
            requireView().findViewById<EditText>(R.id.title_input_text)?.error =
                getString(R.string.field_is_required)
            return
        }

        // The title text goes into both exercises and name, matching setData, which shows
        // exercises first and falls back to name.
        viewModel.exercise?.exercises =
            requireView().findViewById<EditText>(R.id.title_input_text).text.toString()
        viewModel.exercise?.name =
            requireView().findViewById<EditText>(R.id.title_input_text).text.toString()
        viewModel.exercise?.sets =
            requireView().findViewById<EditText>(R.id.sets_input_text).text.toString()
        viewModel.exercise?.reps =
            requireView().findViewById<EditText>(R.id.reps_input_text).text.toString()
        viewModel.exercise?.rir =
            requireView().findViewById<EditText>(R.id.rir_input_text).text.toString()
        viewModel.exercise?.rest_period =
            requireView().findViewById<EditText>(R.id.rest_input_text).text.toString()
        viewModel.exercise?.intensity =
            requireView().findViewById<EditText>(R.id.intensity_input_text).text.toString()
        viewModel.exercise?.rpe =
            requireView().findViewById<EditText>(R.id.rpe_input_text).text.toString()
        viewModel.exercise?.tempo =
            requireView().findViewById<EditText>(R.id.tempo_input_text).text.toString()
        viewModel.exercise?.notes =
            requireView().findViewById<EditText>(R.id.notes_input_text).text.toString()

        viewModel.exercise?.let { exercise ->
            val previousBackStackEntry = findNavController().previousBackStackEntry

            // The stored value is a JSON EditExerciseResult with the exercise plus the
            // topPosition, position and destination arguments; Bundle.getInt gives 0 for a missing
            // key, and null arguments give null. With no previous back stack entry nothing is
            // stored, yet the fragment still navigates up.
            previousBackStackEntry?.savedStateHandle?.set(
                RESULT_FROM_EDIT_EXERCISE, Gson()
                    .toJson(
                        EditExerciseResult(
                            exercise,
                            arguments?.getInt("topPosition"),
                            arguments?.getInt("position"),
                            arguments?.getInt("destination")
                        )
                    )
            )
        }

        // Runs after the result is stored so the previous destination can read it once it is shown
        // again.
        findNavController().navigateUp()
    }

    fun setData() {
        // Prefers exercises over name; for example, exercises null and name "Squat" shows "Squat",
        // and both null shows an empty field.
        requireView().findViewById<EditText>(R.id.title_input_text).setText(
            viewModel.exercise?.exercises
                ?: viewModel.exercise?.name ?: ""
        )
        requireView().findViewById<EditText>(R.id.sets_input_text)
            .setText(viewModel.exercise?.sets ?: "")
        requireView().findViewById<EditText>(R.id.reps_input_text)
            .setText(viewModel.exercise?.reps ?: "")
        requireView().findViewById<EditText>(R.id.rir_input_text)
            .setText(viewModel.exercise?.rir ?: "")
        requireView().findViewById<EditText>(R.id.rest_input_text)
            .setText(viewModel.exercise?.rest_period ?: "")
        requireView().findViewById<EditText>(R.id.intensity_input_text)
            .setText(viewModel.exercise?.intensity ?: "")
        requireView().findViewById<EditText>(R.id.rpe_input_text)
            .setText(viewModel.exercise?.rpe ?: "")
        requireView().findViewById<EditText>(R.id.tempo_input_text)
            .setText(viewModel.exercise?.tempo ?: "")
        requireView().findViewById<EditText>(R.id.notes_input_text)
            .setText(viewModel.exercise?.notes ?: "")
    }

    fun setTheme() {
        // When the theme manager gives no accent color, nothing is restyled and the layout's own
        // colors remain.
        KIOThemeManager.shared.accentColor()?.let { color ->
            requireView().findViewById<Button>(R.id.cancel_button)?.setTextColor(color)
            requireView().findViewById<Button>(R.id.add_button)?.backgroundTintList =
                ColorStateList.valueOf(color)
            requireView().findViewById<EditText>(R.id.title_input_text)
                .setCursorColor(requireContext(), color)
            requireView().findViewById<EditText>(R.id.sets_input_text)
                .setCursorColor(requireContext(), color)
            requireView().findViewById<EditText>(R.id.reps_input_text)
                .setCursorColor(requireContext(), color)
            requireView().findViewById<EditText>(R.id.rir_input_text)
                .setCursorColor(requireContext(), color)
            requireView().findViewById<EditText>(R.id.rest_input_text)
                .setCursorColor(requireContext(), color)
            requireView().findViewById<EditText>(R.id.intensity_input_text)
                .setCursorColor(requireContext(), color)
            requireView().findViewById<EditText>(R.id.rpe_input_text)
                .setCursorColor(requireContext(), color)
            requireView().findViewById<EditText>(R.id.tempo_input_text)
                .setCursorColor(requireContext(), color)
            requireView().findViewById<EditText>(R.id.notes_input_text)
                .setCursorColor(requireContext(), color)
        }
    }
}
