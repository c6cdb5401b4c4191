/*
 * Lets the user log a new cardio session or edit an existing one, which is passed in the arguments
 * as a serialized KIOLoggedCardio. onViewCreated first decides between edit and create mode, fills
 * the inputs when editing, then wires the controls and shows the Steady State or HIIT section. The
 * view model's selectedType, selectedDate and selectedTime, together with the fragment's selected
 * date and time fields, are the shared state that the segment control, the pickers and submit read
 * and write. On submit, every input is read and sent through ApiClient.logCardio, and the
 * callbacks show the result and leave the screen.
 */
package com.valterel.kahunas.logWorkout.logCardio

import android.app.DatePickerDialog
import android.app.TimePickerDialog
import android.content.res.ColorStateList
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.ImageButton
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView

import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider

import com.valterel.kahunas.R
import com.valterel.kahunas.logWorkout.LogWorkoutViewModel
import com.valterel.kahunas.supportingFiles.Extensions.changeExtendedDateToTime
import com.valterel.kahunas.supportingFiles.Extensions.changeExtendedToShortFormat
import com.valterel.kahunas.supportingFiles.Extensions.getActivity
import com.valterel.kahunas.supportingFiles.Extensions.showAlert
import com.valterel.kahunas.supportingFiles.Extensions.showFailureMessage
import com.valterel.kahunas.supportingFiles.Extensions.topNavController
import com.valterel.kahunas.supportingFiles.KIOThemeManager
import com.valterel.kahunas.supportingFiles.model.KIOLoggedCardio
import com.valterel.kahunas.supportingFiles.network.ApiClient
import com.valterel.kahunas.supportingFiles.network.ApiHelper
import com.valterel.kahunas.supportingFiles.network.ApiResponse
import com.valterel.kahunas.uiUtils.segmentedbutton.SegmentedButton

import java.util.Calendar

import org.joda.time.DateTime
import org.joda.time.format.DateTimeFormat

class LogCardioFragment : Fragment( ) {

    private lateinit var viewModel: LogCardioViewModel
    /**
     * True whenever any arguments bundle is present, even if it holds no "item_cardio", and it
     * decides which dialogs, segments and navigation are used.
     */
    private var isEditRequest = false
    /**
     * Null on create, or when the "item_cardio" argument is missing or not a KIOLoggedCardio.
     */
    private var loggedCardio: KIOLoggedCardio? = null

    /**
     * Picker state holding a 1-based month, as Joda's monthOfYear is. These fields are filled only
     * by initDialogs in edit mode, so in create mode they stay null.
     */
    private var selectedYear: Int? = null
    private var selectedMonth: Int? = null
    private var selectedDay: Int? = null
    private var selectedHour: Int? = null
    private var selectedMin: Int? = null

    /**
     * Created only in edit mode after the entry's date parses, so otherwise a tap on the date or
     * time field calls show on null and does nothing.
     */
    private var datePickerDialog: DatePickerDialog? = null
    private var timePickerDialog: TimePickerDialog? = null

    override fun onCreateView(
            inflater: LayoutInflater, container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.log_cardio_fragment, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Scoped to this fragment, so selectedType and the selected date and time live as long as
        // this fragment's view model.
        viewModel = ViewModelProvider(this).get(LogCardioViewModel::class.java)
        setTheme()

        // The order matters: populateFields sets viewModel.selectedType before initTargets reads
        // it to choose the segment and before typeChanged shows a section.
        arguments?.let {
            isEditRequest = true
            loggedCardio = it.getSerializable("item_cardio") as? KIOLoggedCardio
            populateFields(loggedCardio)
        } ?: run {
            isEditRequest = false
        }

        initTargets()
        // Brings section visibility in line with selectedType, which may have been set by
        // populateFields or kept by the view model.
        typeChanged()
    }

    fun initTargets() {
        initDialogs()

        requireView().findViewById<SegmentedButton>(R.id.type_segment_control).invoke {
            if (isEditRequest) {
                // an existing entry keeps its type, so only that segment is offered
                if (viewModel.selectedType == 0) {
                    initWithItems { listOf("Steady State") }
                } else {
                    initWithItems { listOf("HIIT") }
                }
            } else {
                // Only a new entry restores the checked index; in edit mode the single offered
                // segment is the only choice.
                setInitialCheckedIndex(viewModel.selectedType)
                initWithItems { listOf("Steady State", "HIIT") }
            }
            onSegmentChecked { segment ->
                if (segment.text.contains("Steady")) {
                    viewModel.selectedType = 0
                } else {
                    viewModel.selectedType = 1
                }
                typeChanged()
            }
        }

        requireView().findViewById<Button>(R.id.submit_button)?.apply {
            setOnClickListener {
                submitPressed()
            }
        }

        requireView().findViewById<EditText>(R.id.log_cardio_date_input_text)?.apply {
            setOnClickListener {
                datePickerDialog?.show()
            }
        }

        requireView().findViewById<EditText>(R.id.log_cardio_time_input_text)?.apply {
            setOnClickListener {
                 timePickerDialog?.show()
            }
        }

        // The date and time row is shown only when editing, so a new entry is sent with whatever
        // selectedDate the view model already holds.
        if (isEditRequest) {
            //show dates
            requireView().findViewById<LinearLayout>(R.id.log_cardio_date_view).visibility = View.VISIBLE
            loggedCardio?.let { cardio ->
                cardio.date?.let { dateString ->
                    // an edit keeps the entry's date unless a picker changes it
                    viewModel.selectedDate = dateString
                    requireView().findViewById<EditText>(R.id.log_cardio_date_input_text).setText(
                        changeExtendedToShortFormat(dateString, dateString)
                    )
                    requireView().findViewById<EditText>(R.id.log_cardio_time_input_text).setText(
                        changeExtendedDateToTime(dateString, dateString)
                    )

                }
            }
        }
    }

    /**
     * Shows the progress bar before validating, so every path below must hide it again.
     */
    private fun submitPressed( ) {
        requireView().findViewById<ProgressBar>(R.id.progress_view)?.let { item ->
            item.visibility = View.VISIBLE
        }

        // Only the name is required; an empty name hides the progress bar again and no request is
        // sent.
        if (requireView().findViewById<EditText>(R.id.name_input_text)?.text.isNullOrEmpty()) {
            requireView().findViewById<ProgressBar>(R.id.progress_view)?.let { item ->
                item.visibility = View.GONE
            }

            activity?.let {
                showFailureMessage(it, "Please enter \"What cardio did you do?\"")
            }
        } else {
            // In create mode this fragment never assigns selectedDate, so the view model's own
            // value is sent.
            val date: String = viewModel.selectedDate
            // Null for a new entry; when editing it identifies the record being changed.
            val uuid: String? = loggedCardio?.uuid
            val cardioType: Int = viewModel.selectedType
            val cardioLabel: String = requireView().findViewById<EditText>(R.id.name_input_text)?.text.toString()
            val note: String = requireView().findViewById<EditText>(R.id.notes_input_text)?.text.toString()
            // Calories are sent as raw text, while the numeric fields below fall back to 0 when
            // blank or not numeric; for example "45" gives 45 and "4x" or "" gives 0. Both the
            // steady and HIIT fields are read whatever the type, so values in the hidden section
            // are sent too.
            val kcalBurn: String = requireView().findViewById<EditText>(R.id.calories_input_text)?.text.toString()
            val steadyHeartRate: Int = requireView().findViewById<EditText>(R.id.liss_heart_rate_input_text)?.text.toString().toIntOrNull() ?: 0
            val steadyTimeMinutes: Int = requireView().findViewById<EditText>(R.id.liss_minutes_input_text)?.text.toString().toIntOrNull() ?: 0
            val intervalNumberOfRounds: Int = requireView().findViewById<EditText>(R.id.hiit_rounds_input_text)?.text.toString().toIntOrNull() ?: 0
            val intervalRestHeartRate: Int = requireView().findViewById<EditText>(R.id.hiit_heart_rate_input_text)?.text.toString().toIntOrNull() ?: 0
            val intervalRestTimeMinutes: Int = requireView().findViewById<EditText>(R.id.hiit_rest_minutes_input_text)?.text.toString().toIntOrNull() ?: 0
            val intervalRestTimeSeconds: Int = requireView().findViewById<EditText>(R.id.hiit_rest_sec_input_text)?.text.toString().toIntOrNull() ?: 0
            val intervalIntenseHeartRate: Int = requireView().findViewById<EditText>(R.id.hiit_active_heart_rate_input_text)?.text.toString().toIntOrNull() ?: 0
            val intervalIntenseTimeMinutes: Int = requireView().findViewById<EditText>(R.id.hiit_active_minutes_input_text)?.text.toString().toIntOrNull() ?: 0
            val intervalIntenseTimeSeconds: Int = requireView().findViewById<EditText>(R.id.hiit_active_sec_input_text)?.text.toString().toIntOrNull() ?: 0

            ApiClient.logCardio(isEditRequest,
                                    date,
                                    uuid,
                                    cardioType,
                                    cardioLabel,
                                    note,
                                    kcalBurn,
                                    steadyHeartRate,
                                    steadyTimeMinutes,
                                    intervalNumberOfRounds,
                                    intervalRestHeartRate,
                                    intervalRestTimeMinutes,
                                    intervalRestTimeSeconds,
                                    intervalIntenseHeartRate,
                                    intervalIntenseTimeMinutes,
                                    intervalIntenseTimeSeconds,
                                    object : ApiHelper.ApiRequestCallback {
                                        // Runs after the request ends, when the view may already
                                        // be gone, so view and activity are read as nullable here.
                                        override fun onResponse(
                                                response: ApiResponse?
                                        ) {
                                            // This callback may run after the view is gone, so
                                            // the view is not required.
                                            view?.findViewById<ProgressBar>(R.id.progress_view)?.let { item ->
                                                item.visibility = View.GONE
                                            }

                                            activity?.let {
                                                showAlert(requireActivity(), "", "Cardio saved successfully", "Ok",
                                                          { dialog, _ ->
                                                              dialog.dismiss()
                                                              // An edit pops back to workoutLogbookFragment and
                                                              // keeps it on the stack, while a new entry pops just
                                                              // this screen.
                                                              if (isEditRequest) {
                                                                  context?.getActivity()?.topNavController()?.popBackStack(R.id.workoutLogbookFragment , false)
                                                              } else {
                                                                  context?.getActivity()?.topNavController()?.popBackStack()
                                                              }
                                                          }
                                                )
                                            }
                                            // Runs right after the alert is shown, not when Ok is
                                            // tapped, and it runs even when no activity is
                                            // attached.
                                            LogWorkoutViewModel.clearScreenCache()
                                        }

                                        // Leaves every input as it is, so the user can submit
                                        // again after the message.
                                        override fun onFailure(
                                                statusCode: Int?,
                                                message: String?,
                                                response: ApiResponse?
                                        ) {
                                            view?.findViewById<ProgressBar>(R.id.progress_view)?.let { item ->
                                                item.visibility = View.GONE
                                            }

                                            activity?.let {
                                                showFailureMessage(it, message)
                                            }
                                        }
                                    })
        }
    }

    /**
     * Type 0 shows only the steady section; any other value shows only the HIIT section.
     */
    internal fun typeChanged() {
        if (viewModel.selectedType == 0) {
            requireView().findViewById<LinearLayout>(R.id.steady_view)?.visibility = View.VISIBLE
            requireView().findViewById<LinearLayout>(R.id.hiit_view)?.visibility = View.GONE
        } else {
            requireView().findViewById<LinearLayout>(R.id.steady_view)?.visibility= View.GONE
            requireView().findViewById<LinearLayout>(R.id.hiit_view)?.visibility = View.VISIBLE
        }
    }

    fun setTheme() {
        // The accent color is applied only when the theme manager returns one; otherwise the
        // layout's own colors stay.
        KIOThemeManager.shared.accentColor()?.let { color ->
            requireView().findViewById<ImageButton>(R.id.back_button)?.apply {
                imageTintList = ColorStateList.valueOf(color)
            }

            requireView().findViewById<Button>(R.id.submit_button)?.apply {
                setBackgroundColor(color)
            }
        }

        requireView().findViewById<TextView>(R.id.title_text_view)?.apply {
            text = "Log Cardio"
        }

        // Back goes through the activity's back handling rather than popping this fragment
        // directly.
        requireView().findViewById<ImageButton>(R.id.back_button)?.apply {
            setOnClickListener {
                activity?.onBackPressed()
            }
        }
    }

    /**
     * Works only when an item is given; otherwise the inputs keep their layout defaults.
     */
    private fun populateFields(item: KIOLoggedCardio?) {
        item?.let { cardio ->
            cardio.cardio_type?.toIntOrNull()?.let { cardioType ->
                if (cardioType == 1) {
                    viewModel.selectedType = 0
                } else {
                    viewModel.selectedType = 1
                }
            }
            // One calories input serves both types, so it takes the steady or the interval value
            // according to the type just chosen.
            if (viewModel.selectedType == 0) {
                requireView().findViewById<EditText>(R.id.calories_input_text)?.setText(cardio.steady_kcal_burn ?: "")
            } else {
                requireView().findViewById<EditText>(R.id.calories_input_text)?.setText(cardio.interval_kcal_burn ?: "")
            }

            requireView().findViewById<EditText>(R.id.name_input_text)?.apply {
                setText(cardio.cardio_label ?: "")
            }

            requireView().findViewById<EditText>(R.id.liss_heart_rate_input_text)?.setText(cardio.steady_heart_rate ?: "")
            requireView().findViewById<EditText>(R.id.liss_minutes_input_text)?.setText(cardio.steady_time_minutes ?: "")
            requireView().findViewById<EditText>(R.id.notes_input_text)?.setText(cardio.note ?: "")
            requireView().findViewById<EditText>(R.id.hiit_heart_rate_input_text)?.setText(cardio.interval_rest_heart_rate ?: "")
            requireView().findViewById<EditText>(R.id.hiit_rest_minutes_input_text)?.setText(cardio.interval_rest_time_minutes ?: "")
            requireView().findViewById<EditText>(R.id.hiit_rest_sec_input_text)?.setText(cardio.interval_rest_time_seconds ?: "")
            requireView().findViewById<EditText>(R.id.hiit_active_heart_rate_input_text)?.setText(cardio.interval_intense_heart_rate)
            requireView().findViewById<EditText>(R.id.hiit_active_minutes_input_text)?.setText(cardio.interval_intense_time_minutes)
            requireView().findViewById<EditText>(R.id.hiit_active_sec_input_text)?.setText(cardio.interval_intense_time_seconds ?: "")
            requireView().findViewById<EditText>(R.id.hiit_rounds_input_text)?.setText(cardio.interval_number_of_rounds)
            requireView().findViewById<EditText>(R.id.notes_input_text)?.setText(cardio.note ?: "")
        }
    }

    /**
     * Runs only in edit mode and seeds both pickers and the selected fields from the entry's
     * "yyyy-MM-dd HH:mm:ss" date.
     */
    private fun initDialogs() {
        if (!isEditRequest) {
            return
        }

        val calendar = Calendar.getInstance()

        // A date that cannot be parsed with this pattern throws, is caught and printed, and leaves
        // both dialogs unset.
        try {
            DateTime.parse(loggedCardio?.date, DateTimeFormat.forPattern("yyyy-MM-dd HH:mm:ss")).apply {
                calendar.time = toDate()

                // Filling hour and minute here is what lets the picker callbacks assert non-null
                // on all five fields, since the dialogs exist only after this runs.
                selectedYear = year
                selectedMonth = monthOfYear
                selectedDay = dayOfMonth
                selectedHour = hourOfDay
                selectedMin = minuteOfHour

                initDatePickerDialog(this)
                initTimePickerDialog(this)
            }

        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    private fun initDatePickerDialog(
            dateTime: DateTime
    ) {
        // Android's date picker uses a 0-based month while Joda uses 1 to 12, so the month is
        // shifted both ways: a stored month 3 opens the dialog at 2, and a callback month of 2 is
        // stored back as 3.
        datePickerDialog = DatePickerDialog(requireContext(), { _, year, month, day ->
            selectedYear = year
            selectedMonth = month + 1
            selectedDay = day
            // Rebuilds the full timestamp from the new day and the last chosen time, so the
            // submitted date keeps the time of day. For example, hour 7 and minute 5 give a time
            // of "07:05".
            viewModel.selectedDate = DateTime(
                    selectedYear!!,
                    selectedMonth!!,
                    selectedDay!!,
                    selectedHour!!,
                    selectedMin!!
            ).toString("yyyy-MM-dd HH:mm:ss")
            viewModel.selectedTime = DateTime(
                    selectedYear!!,
                    selectedMonth!!,
                    selectedDay!!,
                    selectedHour!!,
                    selectedMin!!
            ).toLocalTime().toString("HH:mm")
            // Only the date text is refreshed, because the time of day is unchanged.
            setSelectedDate(viewModel.selectedDate)
        }, dateTime.year, dateTime.monthOfYear - 1, dateTime.dayOfMonth)
    }

    private fun initTimePickerDialog(
            dateTime: DateTime
    ) {
        // The final true opens the picker in 24-hour mode, which matches the "HH:mm" text it
        // writes.
        timePickerDialog = TimePickerDialog(requireContext(), { _, hour, minute ->
            selectedHour = hour
            selectedMin = minute
            // Combines the new hour and minute with the last chosen day, so selectedDate always
            // holds both parts.
            viewModel.selectedDate = DateTime(
                    selectedYear!!,
                    selectedMonth!!,
                    selectedDay!!,
                    selectedHour!!,
                    selectedMin!!
            ).toString("yyyy-MM-dd HH:mm:ss")
            viewModel.selectedTime = DateTime(
                    selectedYear!!,
                    selectedMonth!!,
                    selectedDay!!,
                    selectedHour!!,
                    selectedMin!!
            ).toLocalTime().toString("HH:mm")
            setSelectedTime(viewModel.selectedTime)
        }, dateTime.hourOfDay, dateTime.minuteOfHour, true)
    }

    /**
     * Shows the full timestamp in the short form given by changeExtendedToShortFormat, and shows
     * blank when the date is null or cannot be converted.
     */
    private fun setSelectedDate(
            date: String?
    ) {
        requireView().findViewById<EditText>(R.id.log_cardio_date_input_text)?.apply {
            var newDate: String = ""
            date?.let {
                newDate = changeExtendedToShortFormat(it, date) ?: ""
            }
            setText(newDate)
        }
    }

    private fun setSelectedTime(
            time: String?
    ) {
        // A null time clears the field rather than showing "null".
        requireView().findViewById<EditText>(R.id.log_cardio_time_input_text)?.apply {
            setText(time ?: "")
        }
    }
}
