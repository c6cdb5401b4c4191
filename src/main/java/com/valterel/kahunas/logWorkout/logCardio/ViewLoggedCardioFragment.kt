/*
 * Shows one logged cardio entry, passed in as a serialized argument, and lets the user go back,
 * edit it or delete it. onViewCreated tints the controls with the theme accent, wires the back
 * button and a two-item popup menu, then fills the layout through setData. setData switches
 * between a steady-state panel and an interval panel by cardio_type, and uses setTime to hide time
 * parts that are zero. Edit forwards the same argument to the log-cardio screen. Delete asks for
 * confirmation, copies the argument into the loggedCardio field and lets deleteLoggedCardio send
 * it to ApiClient, popping back on success.
 */
package com.valterel.kahunas.logWorkout.logCardio

import android.content.res.ColorStateList
import android.os.Bundle
import android.view.LayoutInflater
import android.view.Menu
import android.view.View
import android.view.ViewGroup
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.PopupMenu
import android.widget.ProgressBar
import android.widget.TextView
import androidx.fragment.app.Fragment
import com.valterel.kahunas.R
import com.valterel.kahunas.logWorkout.LogWorkoutViewModel
import com.valterel.kahunas.supportingFiles.Extensions.getActivity
import com.valterel.kahunas.supportingFiles.Extensions.navigateTo
import com.valterel.kahunas.supportingFiles.Extensions.showAlert
import com.valterel.kahunas.supportingFiles.Extensions.showFailureMessage
import com.valterel.kahunas.supportingFiles.Extensions.topNavController
import com.valterel.kahunas.supportingFiles.KIOThemeManager
import com.valterel.kahunas.supportingFiles.model.KIOLoggedCardio
import com.valterel.kahunas.supportingFiles.network.ApiClient
import com.valterel.kahunas.supportingFiles.network.ApiHelper
import com.valterel.kahunas.supportingFiles.network.ApiResponse
import kotlin.math.floor
import kotlin.math.roundToInt

class ViewLoggedCardioFragment : Fragment() {

    /**
     * Stays null until the delete confirmation fills it; while it is null, deleteLoggedCardio does
     * nothing.
     */
    private var loggedCardio: KIOLoggedCardio? = null

    companion object {

        /**
         * The same key is used both to read this screen's argument and to build the bundle handed
         * to the edit screen, so the edit screen must read it under this name too.
         */
        const val ARG_LOGGED_CARDIO = "item_cardio"

        /**
         * Preferred way to build the fragment, because onViewCreated and the menu handlers expect
         * the item under ARG_LOGGED_CARDIO; the model must be Serializable for putSerializable to
         * accept it.
         */
        fun newInstance(item: KIOLoggedCardio): ViewLoggedCardioFragment {
            val fragment = ViewLoggedCardioFragment()
            val args = Bundle()

            args.putSerializable(ARG_LOGGED_CARDIO, item)
            fragment.arguments = args
            return fragment
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_view_logged_cardio, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        setTheme()

        // The menu icon is made visible from code, so it appears only once this screen wires its
        // click handler.
        requireView().findViewById<ImageView>(R.id.dot_menu)?.visibility = View.VISIBLE

        requireView().findViewById<ImageView>(R.id.dot_menu)?.setOnClickListener {
            val dotMenu = requireView().findViewById<ImageView>(R.id.dot_menu)
            // The menu is built fresh on each tap, anchored to the icon, with item ids 1 and 2
            // that the when below matches on.
            val popupMenu = PopupMenu(requireContext(), dotMenu)

            // Add menu items
            popupMenu.menu.add(Menu.NONE, 1, 1, "Edit")
            popupMenu.menu.add(Menu.NONE, 2, 2, "Delete")

            // Set click listener
            popupMenu.setOnMenuItemClickListener { item ->
                when (item.itemId) {
                    // Edit re-reads the raw argument rather than the field, because the field is
                    // only set when a delete is confirmed.
                    1 -> {

                        // The item is passed on unchanged for the edit screen to prefill.
                        val loggedCardio = arguments?.getSerializable(ARG_LOGGED_CARDIO)

                        val bundle = Bundle()
                        bundle.putSerializable(ARG_LOGGED_CARDIO, loggedCardio)
                        context?.let {

                            it.getActivity()?.topNavController()?.navigateTo(
                                R.id.logCardioFragment,
                                bundle,
                                false
                            )
                        }
                    }
                    2 -> {
                        // The positive handler runs only when the user confirms; Cancel just
                        // closes the dialog and leaves the entry untouched.
                        requireActivity().showAlert(
                            "",
                            "Delete cardio log?",
                            "Delete",
                            { dialog, which ->

                                val loggedCardio = requireArguments()
                                    .getSerializable(ARG_LOGGED_CARDIO) as KIOLoggedCardio

                                // deleteLoggedCardio reads the item from this field, not from the
                                // arguments, so it must be assigned before that call. The hard
                                // cast above throws if the argument is missing or of another type.
                                this.loggedCardio = loggedCardio

                                deleteLoggedCardio()
                                dialog.dismiss()
                            },
                            "Cancel",
                            { dialog, _ -> dialog.dismiss() }
                        )
                    }

                }
                // Returning true marks every menu click as handled, including ids that match
                // neither branch.
                true
            }

            // Show the menu
            popupMenu.show()
        }


        // Back pops the activity's top navigation controller; if the context or controller is
        // unavailable the tap does nothing.
        requireView().findViewById<ImageButton>(R.id.back_button)?.setOnClickListener {
            this@ViewLoggedCardioFragment.context?.getActivity()?.topNavController()?.popBackStack()
        }

        // A safe cast, so a missing or mismatched argument yields null; setData is then skipped
        // and the layout keeps its default content.
        val loggedCardio = arguments?.getSerializable(ARG_LOGGED_CARDIO) as? KIOLoggedCardio

        loggedCardio?.let {

            setData(it)

        }

    }

    private fun setTheme() {

        // Without an accent colour the early return leaves the tints defined in the layout.
        val accentColor = KIOThemeManager.shared.accentColor()
        if (accentColor == null)
            return

        requireView().findViewById<ImageButton>(R.id.back_button)?.imageTintList =
            ColorStateList.valueOf(accentColor)


        requireView().findViewById<ImageView>(R.id.dot_menu)?.imageTintList =
            ColorStateList.valueOf(accentColor)

        requireView().findViewById<ProgressBar>(R.id.progress_bar)?.indeterminateTintList =
            ColorStateList.valueOf(accentColor)

    }

    /**
     * Fills every label from the item. Hidden sections are set to GONE, and a blank or "0" value
     * counts as absent for heart rate and calories.
     */
    fun setData(item: KIOLoggedCardio) {

        // Set data
        requireView().findViewById<TextView>(R.id.title_text_view)?.text =
            item.cardio_label ?: ""

        requireView().findViewById<TextView>(R.id.time_text_view)?.text =
            item.dateTime?.toString("d MMM, yyyy HH:mm") ?: ""

        // A null or empty note hides the whole notes block instead of showing an empty label.
        if (item.note.isNullOrEmpty()) {

            requireView().findViewById<LinearLayout>(R.id.notes_view).visibility = View.GONE

        } else {

            requireView().findViewById<TextView>(R.id.notes_text_view).text =
                item.note ?: ""

            requireView().findViewById<LinearLayout>(R.id.notes_view).visibility = View.VISIBLE
        }

        // Only the exact string "1" selects the steady-state layout; any other value, null
        // included, falls through to interval training.
        if (item.cardio_type == "1") {

            requireView().findViewById<TextView>(R.id.type_text_view)?.text = "Steady State"

            requireView().findViewById<LinearLayout>(R.id.liss_view).visibility = View.VISIBLE
            requireView().findViewById<LinearLayout>(R.id.hiit_view).visibility = View.GONE

            if (item.steady_heart_rate.isNullOrEmpty() ||
                item.steady_heart_rate == "0"
            ) {
                requireView().findViewById<LinearLayout>(R.id.liss_heart_rate_view).visibility =
                    View.GONE
            } else {
                requireView().findViewById<LinearLayout>(R.id.liss_heart_rate_view).visibility =
                    View.VISIBLE

                requireView().findViewById<TextView>(R.id.liss_heart_rate_text).text =
                    item.steady_heart_rate ?: ""
            }

            requireView().findViewById<TextView>(R.id.liss_time_text).text =
                item.steady_time_minutes ?: ""

            // calories_view is shared by both branches, each filling it from its own kcal field.
            if (item.steady_kcal_burn.isNullOrEmpty() || item.steady_kcal_burn == "0") {
                requireView().findViewById<LinearLayout>(R.id.calories_view).visibility = View.GONE
            } else {
                requireView().findViewById<LinearLayout>(R.id.calories_view).visibility =
                    View.VISIBLE

                requireView().findViewById<TextView>(R.id.calories_text).text =
                    item.steady_kcal_burn ?: ""
            }

        } else {

            requireView().findViewById<TextView>(R.id.type_text_view)?.text = "Interval Training"

            requireView().findViewById<LinearLayout>(R.id.liss_view).visibility = View.GONE
            requireView().findViewById<LinearLayout>(R.id.hiit_view).visibility = View.VISIBLE

            requireView().findViewById<TextView>(R.id.hiit_rounds_text).text =
                item.interval_number_of_rounds ?: ""
            requireView().findViewById<TextView>(R.id.hiit_rest_heart_rate_text).text =
                item.interval_rest_heart_rate ?: ""
            requireView().findViewById<TextView>(R.id.hiit_active_heart_rate_text).text =
                item.interval_intense_heart_rate ?: ""

            // Unparsable or missing numbers become 0, which setTime then hides, so a blank field
            // shows no value or unit.
            val restTimeSeconds: Int = item.interval_rest_time_seconds?.toIntOrNull() ?: 0
            val restTimeMinutes: Int = item.interval_rest_time_minutes?.toIntOrNull() ?: 0
            // Example: 1 minute and 30 seconds of rest gives 90 seconds.
            val restTimeInSeconds: Int = restTimeMinutes * 60 + restTimeSeconds

            setTime(
                restTimeMinutes,
                requireView().findViewById<TextView>(R.id.hiit_rest_time_min_text),
                requireView().findViewById<TextView>(R.id.hiit_rest_time_min_unit_text)
            )

            setTime(
                restTimeSeconds,
                requireView().findViewById<TextView>(R.id.hiit_rest_time_sec_text),
                requireView().findViewById<TextView>(R.id.hiit_rest_time_sec_unit_text)
            )

            val activeTimeSeconds: Int = item.interval_intense_time_seconds?.toIntOrNull() ?: 0
            val activeTimeMinutes: Int =
                item.interval_intense_time_minutes?.toIntOrNull() ?: 0
            val activeTimeInSeconds: Int = activeTimeMinutes * 60 + activeTimeSeconds

            setTime(
                activeTimeMinutes,
                requireView().findViewById<TextView>(R.id.hiit_active_time_min_text),
                requireView().findViewById<TextView>(R.id.hiit_active_time_min_unit_text)
            )

            setTime(
                activeTimeSeconds,
                requireView().findViewById<TextView>(R.id.hiit_active_time_sec_text),
                requireView().findViewById<TextView>(R.id.hiit_active_time_sec_unit_text)
            )

            // Total time is rounds times one rest-plus-active cycle. Example: 8 rounds of 90 s
            // rest and 30 s active gives 8 × 120 = 960 s.
            val rounds: Int = item.interval_number_of_rounds?.toIntOrNull() ?: 0
            val totalTimeInSeconds: Int = rounds * (restTimeInSeconds + activeTimeInSeconds)
            // floor of the minutes is taken before rounding, so partial minutes are cut off, not
            // rounded up. 150 s gives 2.5, then 2, with 30 s left by the modulo below; 960 s gives
            // 16 minutes and 0 seconds, and the zero seconds part is hidden.
            val totalTimeMinutes: Int = floor((totalTimeInSeconds / 60f)).roundToInt()
            val totalTimeSeconds: Int = totalTimeInSeconds % 60

            setTime(
                totalTimeMinutes,
                requireView().findViewById<TextView>(R.id.hiit_total_time_min_text),
                requireView().findViewById<TextView>(R.id.hiit_total_time_min_unit_text)
            )

            setTime(
                totalTimeSeconds,
                requireView().findViewById<TextView>(R.id.hiit_total_time_sec_text),
                requireView().findViewById<TextView>(R.id.hiit_total_time_sec_unit_text)
            )

            if (item.interval_kcal_burn.isNullOrEmpty() || item.interval_kcal_burn == "0") {
                requireView().findViewById<LinearLayout>(R.id.calories_view).visibility = View.GONE
            } else {
                requireView().findViewById<LinearLayout>(R.id.calories_view).visibility =
                    View.VISIBLE

                requireView().findViewById<TextView>(R.id.calories_text).text =
                    item.interval_kcal_burn ?: ""
            }
        }

    }

    /**
     * Shows the progress bar, then sends every field of the stored entry to
     * ApiClient.deleteLogCardio, with numbers parsed from their strings and 0 or "" used when
     * parsing fails or a value is null.
     */
    private fun deleteLoggedCardio() {

        this.loggedCardio?.let { loggedCardio ->

            requireView().findViewById<ProgressBar>(R.id.progress_bar)?.visibility = View.VISIBLE

            // Only one kcal value goes out, picked by type. Here the type is compared as a parsed
            // integer, so a value like "01" also counts as steady state.
            val kcal: String? =
                if (loggedCardio.cardio_type?.toIntOrNull() == 1) loggedCardio.steady_kcal_burn else loggedCardio.interval_kcal_burn

            ApiClient.deleteLogCardio(
                loggedCardio.uuid,
                loggedCardio.cardio_type?.toIntOrNull() ?: 0,
                loggedCardio.cardio_label ?: "",
                loggedCardio.note ?: "",
                kcal ?: "",
                loggedCardio.steady_heart_rate?.toIntOrNull() ?: 0,
                loggedCardio.steady_time_minutes?.toIntOrNull() ?: 0,
                loggedCardio.interval_number_of_rounds?.toIntOrNull() ?: 0,
                loggedCardio.interval_rest_heart_rate?.toIntOrNull() ?: 0,
                loggedCardio.interval_rest_time_minutes?.toIntOrNull() ?: 0,
                loggedCardio.interval_rest_time_seconds?.toIntOrNull() ?: 0,
                loggedCardio.interval_intense_heart_rate?.toIntOrNull() ?: 0,
                loggedCardio.interval_intense_time_minutes?.toIntOrNull() ?: 0,
                loggedCardio.interval_intense_time_seconds?.toIntOrNull() ?: 0,
                object : ApiHelper.ApiRequestCallback {
                    // On success it calls clearScreenCache on LogWorkoutViewModel, then leaves
                    // this screen by popping the navigation stack.
                    override fun onResponse(response: ApiResponse?) {

                        // Runs in a network callback; the fragment's view may be gone by the time
                        // the reply arrives.
                        view?.findViewById<ProgressBar>(R.id.progress_bar)?.visibility =
                            View.GONE

                        LogWorkoutViewModel.clearScreenCache()

                        this@ViewLoggedCardioFragment.context?.getActivity()?.topNavController()?.popBackStack()
                    }

                    // On failure the spinner is hidden and the server's response text is shown,
                    // but only if the fragment is still attached to an activity; the screen stays
                    // open so the user can retry.
                    override fun onFailure(responseCode: Int?, responseString: String?, errorResponse: ApiResponse?) {

                        view?.findViewById<ProgressBar>(R.id.progress_bar)?.visibility =
                            View.GONE

                        this@ViewLoggedCardioFragment.activity?.let { showFailureMessage(it, responseString) }
                    }
                }
            )
        }
    }

    /**
     * Zero or negative values hide both the number and its unit. A hidden label keeps whatever
     * text it had before, since only the visible branch writes text.
     */
    fun setTime(value: Int, valueLabel: TextView, unitLabel: TextView) {
        if (value > 0) {
            valueLabel.text = value.toString()

            valueLabel.visibility = View.VISIBLE
            unitLabel.visibility = View.VISIBLE
        } else {
            valueLabel.visibility = View.GONE
            unitLabel.visibility = View.GONE
        }
    }
}
