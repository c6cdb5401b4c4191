/*
 * Runs the daily check-in screen. It builds a presenter from the fragment and restores any cached
 * form through the view model. If nothing was restored, it fetches the current user's habit form
 * from the API. The view model's currentCheckIn LiveData is the shared state: the observer set up
 * in initTargets pushes every assignment to the presenter, so network callbacks only need to set
 * the value. Submitting checks the form, posts it with the selected date, clears the cache and
 * cancels the reminder. The later button schedules a reminder two hours out and leaves the screen.
 */
package com.valterel.kahunas.checkIn.dailyCheckIn

import android.app.DatePickerDialog
import android.widget.ImageButton
import androidx.lifecycle.Observer
import com.valterel.kahunas.R
import com.valterel.kahunas.checkIn.fillCheckIn.FillCheckInAdapter
import com.valterel.kahunas.client.ClientMainFragment
import com.valterel.kahunas.supportingFiles.DataManager
import com.valterel.kahunas.supportingFiles.Extensions
import com.valterel.kahunas.supportingFiles.Extensions.getActivity
import com.valterel.kahunas.supportingFiles.Extensions.topNavController
import com.valterel.kahunas.supportingFiles.localNotificaitons.LocalNotificationsHelper
import com.valterel.kahunas.supportingFiles.model.KIOCheckInForm
import com.valterel.kahunas.supportingFiles.model.KIOFormField
import com.valterel.kahunas.supportingFiles.network.ApiClient
import com.valterel.kahunas.supportingFiles.network.ApiHelper
import com.valterel.kahunas.supportingFiles.network.ApiResponse
import com.google.gson.Gson
import okhttp3.RequestBody
import java.util.Calendar
import java.util.Date
import org.joda.time.DateTime
import org.joda.time.LocalDate
import org.joda.time.format.DateTimeFormat

class FillDailyCheckInProvider(
    var controller: FillDailyCheckInFragment,
    var viewModel: FillDailyCheckInViewModel
) {
    private  var presenter: FillDailyCheckInPresenter? = null

    init {
        presenter = FillDailyCheckInPresenter(controller)

        presenter?.recyclerView?.adapter = FillCheckInAdapter(viewModel, null)

        // fetchData runs before initTargets and before the emptiness check, so a cached form is
        // already in the LiveData. LiveData hands its current value to a newly active observer, so
        // the presenter still receives the restored form.
        viewModel.fetchData()

        initTargets()

        // Only fetch the form when nothing was restored from the cache
        if (viewModel.currentCheckIn.value?.content.isNullOrEmpty()) {
            loadData()
        }
    }

    private fun initTargets() {
        // The observer is bound to the view lifecycle, so updates stop reaching the presenter once
        // the fragment's view is destroyed.
        viewModel.currentCheckIn.observe(controller.viewLifecycleOwner, Observer {
            presenter?.setData(it)
        })

        // view!! requires the fragment's view to exist already, so this provider must be created
        // after the view is inflated.
        controller.view!!.findViewById<ImageButton>(R.id.back_button).setOnClickListener {
            controller.activity?.onBackPressed()
        }

        presenter?.submitButton?.setOnClickListener {
            submitPressed()
        }

        presenter?.laterButton?.setOnClickListener {
            laterPressed()
        }

        this.initDateInput()

        // The presenter shows either the date restored by fetchData or the view model's default.
        presenter?.selectedDate = viewModel.selectedDate
    }

    /**
     * Replaces the form with an empty one carrying the user's habit form id and title, then fills
     * its fields from the server.
     */
    fun loadData() {
        val currentUser = DataManager.shared.currentUser
        var currentCheckIn = KIOCheckInForm()
        currentCheckIn.uuid = currentUser?.habit_form_id
        currentCheckIn.title = currentUser?.habit_form_title
        // The form is published before the request, so the LiveData holds a form even when uuid is
        // null or the request fails.
        viewModel.currentCheckIn.value = currentCheckIn

        // Without a habit form id no request is made, and the form stays without content.
        currentCheckIn.uuid?.let {uuid ->
            ApiClient.viewDailyCheckInForm(uuid, object: ApiHelper.ApiRequestCallback {
                override fun onResponse(response: ApiResponse?) {
                    val jsonArray = response?.data?.asJsonArray
                    var fields = Gson().fromJson(jsonArray, Array<KIOFormField>::class.java).asList().toCollection(ArrayList())

                    val currentFields = viewModel.currentCheckIn.value?.content

                    // Each fetched field takes the value of a same-named field already in the
                    // LiveData's form. For example, a server field "sleep" keeps a restored
                    // "sleep" value. Fields with no match keep whatever the server sent.
                    for (field in fields) {
                        currentFields?.firstOrNull { it.name == field.name }?.let {
                            field.value = it.value
                        }
                    }

                    currentCheckIn.content = fields
                    viewModel.currentCheckIn.value = currentCheckIn
                }

                override fun onFailure(code: Int?, message: String?, response: ApiResponse?) {
                    // Failure messages containing "found", in any letter case, are not shown to
                    // the user; all others are.
                    if (!(message?:"").contains("found", true)) {
                        controller.activity?.let {
                            Extensions.showFailureMessage(it, message)
                        }
                    }
                }

            })
        }
    }

    private fun submitPressed() {
        // The required-field check runs first. The "at least one field" check only runs when no
        // required field is missing.
        viewModel.currentCheckIn.value?.missedField()?.let {
            controller.activity?.let {ctx ->
                Extensions.showAlert(ctx, "", "\"$it\" is required")
            }
        } ?: run {
            if (viewModel.currentCheckIn.value?.isEmpty() == true) {
                controller.activity?.let {ctx ->
                    Extensions.showAlert(ctx, "", "At least one field must be filled out to submit the form")
                }
            } else {
                this.submitCheckIn()
            }
        }
    }

    private fun submitCheckIn() {

        // If fieldsMap is null, nothing is sent and no loading indicator appears.
        viewModel.currentCheckIn.value?.fieldsMap?.let {fieldsMap ->
            var map = HashMap<String, RequestBody>()

            map["habit_form_id"] = ApiClient.toRequestBody(viewModel.currentCheckIn.value?.uuid)
            map["type"] = ApiClient.toRequestBody("complete")

            // All field values travel as one JSON string in a single "formfields" part, next to
            // the id, type and date parts.
            val formfields = Gson().toJson(fieldsMap)
            map["formfields"] = ApiClient.toRequestBody(formfields)

            map["check-in_date"] = ApiClient.toRequestBody(viewModel.selectedDate)

            presenter?.showLoading(true)
            ApiClient.submitDailyCheckIn(map, object: ApiHelper.ApiRequestCallback {
                override fun onResponse(response: ApiResponse?) {
                    presenter?.showLoading(false)
                    // The cache is cleared after success. When the screen is reopened, fetchData
                    // then restores nothing, the content is empty, and loadData fetches a fresh
                    // form.
                    controller.completed = true
                    FillDailyCheckInViewModel.clearScreenCache()
                    controller.activity?.let {ctx ->
                        Extensions.showAlert(ctx, "", "Sent successfully", "Ok") { dialog, which ->
                            dialog.dismiss()
                            controller.context?.let {
                                it.getActivity()?.let {
                                    it.topNavController()?.popBackStack()
                                }
                            }
                        }
                    }
                    // The client main screen reloads only if an instance of it currently exists.
                    ClientMainFragment.instance?.let {
                        it.provider?.loadData()
                    }

                    val ctx = controller.context?.getActivity()

                    // The same id is used by the remind-later path, so this cancels any
                    // pending reminder once today's check-in is in.
                    LocalNotificationsHelper.shared.removeScheduledNotification(ctx, LocalNotificationsHelper.DailyCheckInNotificationId)
                }

                override fun onFailure(code: Int?, message: String?, response: ApiResponse?) {
                    presenter?.showLoading(false)
                    controller.activity?.let {ctx ->
                        Extensions.showFailureMessage(ctx, message)
                    }
                }
            })
        }

    }

    fun laterPressed() {
        // Swaps any pending daily reminder for a new one two hours from now, confirms this to the
        // user, then leaves the screen.
        val ctx = controller.context?.getActivity()

        // Removing first keeps at most one reminder under this id; pressing later twice
        // reschedules rather than stacking.
        LocalNotificationsHelper.shared.removeScheduledNotification(ctx, LocalNotificationsHelper.DailyCheckInNotificationId)
        val calendar = Calendar.getInstance()
        calendar.time = Date()
        // The time is measured from the moment of the press, so pressing at 14:30 schedules the
        // reminder for 16:30.
        calendar.add(Calendar.HOUR, 2)

        LocalNotificationsHelper.shared.scheduleNotification(ctx,
            "Time for your daily checkin",
            "Checkin each day for more accurate tracking of your progress",
            LocalNotificationsHelper.DailyCheckInNotificationId,
            calendar.timeInMillis
        )

        ctx?.let {
            // The back-stack pop waits until the user dismisses the alert.
            Extensions.showAlert(ctx, "", "Ok, we will remind you in 2 hours", "Ok") { dialog, which ->
                dialog.dismiss()
                controller.context?.let {
                    it.getActivity()?.let {
                        it.topNavController()?.popBackStack()
                    }
                }
            }
        }
    }

    /**
     * Opens a date picker seeded from the stored selected date and writes the chosen day back to
     * both the view model and the presenter.
     */
    fun initDateInput() {
        presenter?.dateEditText?.setOnClickListener {
            val calendar = Calendar.getInstance()

            var date = LocalDate()
            // If selectedDate is not in the "yyyy-MM-dd HH:mm:ss" form, parsing throws and the
            // picker starts on today.
            try {
                viewModel.selectedDate.let {
                    date = LocalDate.parse(
                        it,
                        DateTimeFormat.forPattern("yyyy-MM-dd HH:mm:ss")
                    ) ?: LocalDate()
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }

            // LocalDate.toDate() gives midnight, so the hour and minute read in the callback below
            // are 0. A chosen day is stored as "yyyy-MM-dd 00:00:00".
            calendar.time = date.toDate()

            val picker = DatePickerDialog(
                controller.requireContext(),
                { view, year, monthOfYear, dayOfMonth ->
                    var transformedDate = DateTime(
                        year,
                        monthOfYear + 1,
                        dayOfMonth,
                        calendar.get(Calendar.HOUR_OF_DAY),
                        calendar.get(Calendar.MINUTE)
                    )
                    viewModel.selectedDate = transformedDate.toString("yyyy-MM-dd HH:mm:ss")
                    presenter?.selectedDate = viewModel.selectedDate
                },
                calendar.get(Calendar.YEAR),
                calendar.get(Calendar.MONTH),
                calendar.get(Calendar.DATE)
            )
            // Days after today cannot be picked.
            picker.datePicker.maxDate = Date().time
            picker.show()
        }
    }

}
