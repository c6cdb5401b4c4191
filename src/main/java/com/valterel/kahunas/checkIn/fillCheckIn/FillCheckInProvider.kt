/*
 * Runs a check-in or Q&A form screen. Construction builds the presenter, attaches the adapter,
 * wires the views according to viewModel.isQnA and fetches the form from the server. The fetched
 * form replaces viewModel.currentCheckIn, and an observer pushes each new value into the
 * presenter. Submitting runs three steps in order: submitPressed validates, submitCheckIn builds
 * multipart params through getParamsMap, and submit adds the form ids and posts. In check-in mode
 * the date and time pickers keep viewModel.selectedDate in "yyyy-MM-dd HH:mm:ss" form, and the
 * selected* fields hold its parts between picks.
 */
package com.valterel.kahunas.checkIn.fillCheckIn

import android.app.DatePickerDialog
import android.app.TimePickerDialog
import android.content.Intent
import android.net.Uri
import android.view.View
import android.widget.Button
import android.widget.ImageButton
import android.widget.LinearLayout
import com.valterel.kahunas.R
import com.valterel.kahunas.supportingFiles.AttachmentsHelper
import com.valterel.kahunas.supportingFiles.DataManager
import com.valterel.kahunas.supportingFiles.Extensions
import com.valterel.kahunas.supportingFiles.KIOThemeManager
import com.valterel.kahunas.supportingFiles.model.KIOCheckInForm
import com.valterel.kahunas.supportingFiles.network.ApiClient
import com.valterel.kahunas.supportingFiles.network.ApiHelper
import com.valterel.kahunas.supportingFiles.network.ApiResponse
import com.valterel.kahunas.supportingFiles.network.ProgressTracker
import com.google.gson.Gson
import io.gleap.Gleap
import okhttp3.RequestBody
import org.joda.time.DateTime
import org.joda.time.format.DateTimeFormat
import java.util.Calendar
import java.util.HashMap

class FillCheckInProvider(var controller: FillCheckInFragment, var viewModel: FillCheckInViewModel) {

    /**
     * Assigned in init before anything else runs, but every use is still safe-called, so a missing
     * presenter turns the view updates into no-ops.
     */
    internal var presenter: FillCheckInPresenter? = null
    var attachmentsHelper: AttachmentsHelper? = AttachmentsHelper(controller)
    private var datePickerDialog: DatePickerDialog? = null
    private var timePickerDialog: TimePickerDialog? = null
    /**
     * These five fields are filled by initDialogs and updated by each picker, so a date pick
     * reuses the last chosen hour and minute, and a time pick reuses the last chosen day.
     * selectedMonth is 1-based, as in Joda.
     */
    private var selectedYear: Int? = null
    private var selectedMonth: Int? = null
    private var selectedDay: Int? = null
    private var selectedHour: Int? = null
    private var selectedMin: Int? = null

    init {
        // The presenter must exist before initTargets and loadData, because both read its views
        // and its loading indicator.
        presenter = FillCheckInPresenter(controller)

        presenter?.recyclerView?.let {
            it.adapter = FillCheckInAdapter(this.viewModel, attachmentsHelper)
        }

        this.initTargets()

        loadData()
    }

    private fun initTargets() {
        // Q&A mode has no date or time, so initDialogs is skipped and the date and time fields get
        // no click listeners. The terms checkbox shown here is then required by submitPressed.
        if (viewModel.isQnA) {
            controller.view?.findViewById<ImageButton>(R.id.back_button)?.visibility = View.GONE
            controller.view?.findViewById<LinearLayout>(R.id.date_time_view)?.visibility = View.GONE
            presenter?.termsView?.visibility = View.VISIBLE
            presenter?.termsButton?.setOnClickListener {
                openTerms()
            }
        } else {
            presenter?.termsView?.visibility = View.GONE
            controller.view?.findViewById<LinearLayout>(R.id.date_time_view)?.visibility = View.VISIBLE
            controller.view?.findViewById<ImageButton>(R.id.back_button)?.setOnClickListener {
                this.controller.activity?.onBackPressed()
            }

            initDialogs()
            presenter?.dateEditText?.setOnClickListener {
                datePickerDialog?.show()
            }
            presenter?.timeEditText?.setOnClickListener {
                timePickerDialog?.show()
            }
            // Both presenter display values come from the same "yyyy-MM-dd HH:mm:ss" string in
            // viewModel.selectedDate.
            val selectedDate = Extensions.changeExtendedToShortFormat(viewModel.selectedDate, viewModel.selectedDate)
            val selectedTime = Extensions.changeExtendedDateToTime(viewModel.selectedDate, viewModel.selectedDate)
            presenter?.selectedDate = selectedDate
            presenter?.selectedTime = selectedTime
        }


        controller.view?.findViewById<Button>(R.id.submit_button)?.setOnClickListener {
            this.submitPressed()
        }

        // The observer is bound to the fragment's view lifecycle. It pushes every value into
        // presenter.data, including the form that loadData assigns.
        this.viewModel.currentCheckIn.observe(controller.viewLifecycleOwner) {
            presenter?.data = it
        }
    }

    fun loadData() {
        presenter?.showLoading(true)

        // A request is made only when the current form has a uuid; the same callback handles both
        // the Q&A endpoint and the check-in endpoint.
        this.viewModel.currentCheckIn.value?.uuid?.let { formId ->
            val callback = object : ApiHelper.ApiRequestCallback {
                override fun onResponse(response: ApiResponse?) {
                    presenter?.showLoading(false)
                    try {
                        // A parse failure is caught below and only printed, so the local form
                        // stays in place.
                        val field = Gson().fromJson(response?.data?.asJsonObject, KIOCheckInForm::class.java)

                        // Carry over the values already entered locally
                        viewModel.currentCheckIn.value?.content?.let { localContent ->
                            field.content?.forEach { remoteContent ->
                                localContent.firstOrNull { it.name == remoteContent.name }?.let { localField ->
                                    remoteContent.value = localField.value
                                }
                            }
                        }

                        // The whole form is replaced, so fields that exist only locally are
                        // dropped. Fields matched by name keep the local value; for example, a
                        // local "weight" of "80" overwrites the server's "weight". Server fields
                        // with no local match keep the server value.
                        viewModel.currentCheckIn.value = field

                        if (viewModel.isQnA) {
                            // This is stored so that playWelcomeVideo can use it after a
                            // successful Q&A submit.
                            viewModel.welcomeVideo = response?.data?.asJsonObject?.get("welcome_video")?.asString
                        }
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                }

                override fun onFailure(code: Int?, message: String?, response: ApiResponse?) {
                    presenter?.showLoading(false)
                    // Messages containing "found" in any letter case, such as "Not found", are not
                    // shown. A null message counts as empty, so a generic failure is shown for it.
                    if (!(message?: "").contains("found", ignoreCase = true)) {
                        controller.activity?.let {
                            Extensions.showFailureMessage(it, message)
                        }
                    }
                }
            }
            if (this.viewModel.isQnA) {
                ApiClient.viewQnAForm(formId, callback)
            } else {
                ApiClient.viewCheckInForm(formId, callback)
            }
        }
    }

    private fun submitPressed() {
        // A non-null result is taken as a field name and shown in quotes in the alert; no further
        // check runs.
        val invalidField = this.viewModel.currentCheckIn.value?.missedField()
        if (invalidField != null) {
            this.controller.activity?.let {
                Extensions.showAlert(it, "", "\"$invalidField\" is required")
            }
        } else {
            // The emptiness rule applies only to check-ins. Q&A forms rely on missedField and the
            // terms checkbox.
            if (!this.viewModel.isQnA && this.viewModel.currentCheckIn.value?.isEmpty() == true) {
                this.controller.activity?.let { context ->
                    Extensions.showAlert(context, "", "At least one field must be filled out to submit the form")
                }
                return
            }

            if (this.viewModel.isQnA) {
                // If the checkbox is missing, it counts as unchecked and blocks the submit.
                var readAgree = presenter?.termsCheckBox?.isChecked?: false
                if (!readAgree) {
                    this.controller.activity?.let { context ->
                        Extensions.showAlert(context, "", "Please indicate that you have read and agree to the Terms & Conditions")
                    }
                    return
                }
            }

            this.submitCheckIn()
        }
    }

    private fun submitCheckIn() {
        // A new tracker is created for each attempt and shown only right before submit is called.
        val loadingDialog = ProgressTracker(this.controller.requireContext())

        presenter?.showLoading(true)
        this.viewModel.currentCheckIn.value?.let { checkInForm ->
            checkInForm.getParamsMap(this.controller.requireContext(), loadingDialog) { params, errors ->
                if (!params.isNullOrEmpty()) {
                    // Empty params end in a failure message. Non-empty params with errors let the
                    // user choose: "Submit without photo/video" posts the same params that
                    // getParamsMap returned.
                    if (!errors.isNullOrEmpty()) {
                        presenter?.showLoading(false)
                        this.controller.activity?.let { context ->
                            Extensions.showAlert(context, "Submit", errors, "Contact support", { di, i ->
                                Gleap.getInstance().open()
                            }, "Cancel", { di, i ->
                                di.dismiss()
                            }, "Submit without photo/video", { di, i ->
                                loadingDialog.show()
                                this.submit(params)
                            })
                        }
                    } else {
                        loadingDialog.show()
                        this.submit(params)
                    }
                } else {
                    presenter?.showLoading(false)
                    this.controller.activity?.let {
                        Extensions.showFailureMessage(it, "Unable to submit\nPlease contact support for help")
                    }
                }
            }
        }
    }

    /**
     * The caller's map is changed in place. Q&A adds "initialqafid", while check-ins add
     * "checkinid" and "check-in_date" with the raw selectedDate string.
     */
    fun submit(map: HashMap<String, RequestBody>) {
        presenter?.showLoading(true)

        if (this.viewModel.isQnA) {
            map["initialqafid"] = ApiClient.toRequestBody(this.viewModel.currentCheckIn.value?.uuid)
        } else {
            map["checkinid"] = ApiClient.toRequestBody(this.viewModel.currentCheckIn.value?.uuid)
            map["check-in_date"] = ApiClient.toRequestBody(viewModel.selectedDate)
        }
        ApiClient.submitForm(this.viewModel.isQnA, map, object : ApiHelper.ApiRequestCallback {
            override fun onResponse(response: ApiResponse?) {
                presenter?.showLoading(false)
                // The completion flag is set and the screen cache cleared before the alert, so
                // they hold even if the user never taps Ok.
                controller.completed = true
                FillCheckInViewModel.clearScreenCache()
                controller.activity?.let {
                    Extensions.showAlert(it, "", "Sent successfully", "Ok", { di, i ->
                        di.dismiss()
                        controller.context?.let { context ->
                            Extensions.getActivity(context)?.let { activity ->
                                Extensions.topNavController(activity)?.popBackStack()
                            }
                        }
                        // The video plays after the back stack has been popped, using the URL
                        // saved by loadData.
                        if (viewModel.isQnA)
                            playWelcomeVideo()
                    })
                }
            }

            override fun onFailure(code: Int?, message: String?, response: ApiResponse?) {
                presenter?.showLoading(false)
                if (!viewModel.isQnA) {
                    // A failed check-in is saved right away. "Save for later" saves it again and
                    // leaves the screen.
                    viewModel.saveData()
                    this@FillCheckInProvider.controller.activity?.let { context ->
                        Extensions.showAlert(context, null, message, "Save for later", { di, i ->
                            viewModel.saveData()
                            controller.context?.let { ctx ->
                                Extensions.getActivity(ctx)?.let { activity ->
                                    Extensions.topNavController(activity)?.popBackStack()
                                }
                            }
                            di.dismiss()
                        }, "Cancel", { di, i ->
                            di.dismiss()
                        }, "Try again", { di, i ->
                            submitCheckIn()
                            di.dismiss()
                        })
                    }
                } else {
                    this@FillCheckInProvider.controller.activity?.let {
                        Extensions.showFailureMessage(it, message)
                    }
                }
            }
        })
    }

    fun playWelcomeVideo() {
        var url = this.viewModel.welcomeVideo
        url?.let {
            if (it.isNotEmpty()) {
                controller.activity?.let {activity ->
                    AttachmentsHelper.playVideo(it.replace("http://", "https://"), activity)
                }
            }
        }
    }

    fun openTerms() {
        var intent = Intent(Intent.ACTION_VIEW)
        var urlStr = KIOThemeManager.shared.appTerms

        // The generic terms address is swapped for a coach-specific page only when the current
        // user has a non-empty coach_uuid; any other address opens unchanged.
        if (urlStr == "https://coaching.example/terms-conditions") {
            if (DataManager.shared.currentUser?.coach_uuid.isNullOrEmpty() == false) {
                urlStr = "https://coaching.example/client/termsandconditions/" + (DataManager.shared.currentUser?.coach_uuid ?: "")
            }
        }
        intent.data = Uri.parse(urlStr)
        controller.startActivity(intent)
    }

    private fun initDialogs() {
        val calendar: Calendar = Calendar.getInstance()
        // The string must match this pattern exactly, or Joda throws here and the pickers are
        // never created.
        val dateTime = DateTime.parse(this.viewModel.selectedDate, DateTimeFormat.forPattern("yyyy-MM-dd HH:mm:ss"))
        calendar.time = dateTime.toDate()
        selectedYear = dateTime.year
        selectedMonth = dateTime.monthOfYear
        selectedDay = dateTime.dayOfMonth
        selectedHour = dateTime.hourOfDay
        selectedMin = dateTime.minuteOfHour

        initDatePickerDialog(dateTime)
        initTimePickerDialog(dateTime)
    }

    private fun initDatePickerDialog(dateTime: DateTime) {
        datePickerDialog = DatePickerDialog(controller.requireContext(),
            DatePickerDialog.OnDateSetListener { view, year, month, dayOfMonth ->
                selectedYear = year
                // DatePickerDialog reports months from 0, so picking March gives month 2, which is
                // stored as 3. This is why the initial month passed below is monthOfYear - 1.
                selectedMonth = month + 1
                selectedDay = dayOfMonth
                // The force-unwraps depend on initDialogs having filled the hour and minute before
                // this listener fires.
                val picked = DateTime(selectedYear!!, selectedMonth!!, selectedDay!!, selectedHour!!, selectedMin!!)
                this.viewModel.selectedDate = picked.toString("yyyy-MM-dd HH:mm:ss")
                // selectedTime is kept as "HH:mm" alongside the full timestamp, so both stay in
                // sync after each pick.
                this.viewModel.selectedTime = picked.toLocalTime().toString("HH:mm")
                this.presenter?.selectedDate = Extensions.changeExtendedToShortFormat(viewModel.selectedDate, viewModel.selectedDate)
            }, dateTime.year, dateTime.monthOfYear - 1, dateTime.dayOfMonth)
    }

    private fun initTimePickerDialog(dateTime: DateTime) {
        // The last constructor argument is true, so the picker uses a 24-hour clock, matching the
        // "HH" patterns stored in the view model.
        timePickerDialog = TimePickerDialog(controller.requireContext(),
            TimePickerDialog.OnTimeSetListener { view, hourOfDay, minute ->
                selectedHour = hourOfDay
                selectedMin = minute
                // The latest date parts are combined with the new time; for example, day
                // 2024-03-05 with a pick of 14:30 gives "2024-03-05 14:30:00".
                val picked = DateTime(selectedYear!!, selectedMonth!!, selectedDay!!, selectedHour!!, selectedMin!!)
                this.viewModel.selectedDate = picked.toString("yyyy-MM-dd HH:mm:ss")
                this.viewModel.selectedTime = picked.toLocalTime().toString("HH:mm")
                this.presenter?.selectedTime = this.viewModel.selectedTime
            }, dateTime.hourOfDay, dateTime.minuteOfHour, true)
    }

}
