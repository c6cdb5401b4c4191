/*
 * Drives the create-client screen by connecting the fragment's views, the view model's current
 * check-in and the API. On construction it gives the presenter's list a check-in form adapter,
 * hooks up the back and submit buttons, and redraws whenever the current check-in changes. After a
 * 500 ms delay it requests packages, initial question-and-answer forms and check-in forms. Each
 * request stores its result in the view model and refreshes the presenter independently, so they
 * may finish in any order. Submit checks required fields, converts the check-in to request params
 * with ids and "1"/"0" flags, and posts it to createClient.
 */
package com.valterel.kahunas.coach.createClient

import android.os.Handler
import android.util.Log
import android.widget.Button
import android.widget.ImageButton
import com.valterel.kahunas.R
import com.valterel.kahunas.checkIn.fillCheckIn.FillCheckInAdapter
import com.valterel.kahunas.supportingFiles.AttachmentsHelper
import com.valterel.kahunas.supportingFiles.Extensions.showAlert
import com.valterel.kahunas.supportingFiles.Extensions.showFailureMessage
import com.valterel.kahunas.supportingFiles.model.KIOCheckInForm
import com.valterel.kahunas.supportingFiles.model.KIOPackage
import com.valterel.kahunas.supportingFiles.network.ApiClient
import com.valterel.kahunas.supportingFiles.network.ApiHelper
import com.valterel.kahunas.supportingFiles.network.ApiResponse
import com.valterel.kahunas.supportingFiles.network.ProgressTracker
import com.google.gson.Gson
import java.util.Locale

/**
 * Build only after the fragment's view exists and on a thread with a looper, because initTargets
 * dereferences controller.view with !! and the init block creates a Handler without a looper
 * argument.
 */
class CreateClientProvider(var controller: CreateClientFragment, var viewModel: CreateClientViewModel) {

    internal var presenter = CreateClientPresenter(controller)
    var attachmentsHelper: AttachmentsHelper?

    init {
        this.attachmentsHelper = AttachmentsHelper(controller)
        // The adapter is assigned through a safe call, so if the presenter has no recyclerView, no
        // adapter is set and nothing fails.
        this.presenter.recyclerView?.adapter = FillCheckInAdapter(viewModel, attachmentsHelper)
        this.initTargets()

        // load the coach's packages and forms after a short delay
        Handler().postDelayed(
            {
                // Runs 500 ms after construction on the constructing thread's looper; the three
                // requests are issued back to back without waiting for each other.
                this.getCoachData()
            }, 500
        )
    }

    // initTargets
    // include all possible events
    private fun initTargets(){
        // Throws a NullPointerException if the fragment's view is not created yet or is already
        // destroyed.
        controller.view!!.findViewById<ImageButton>(R.id.back_button).setOnClickListener {
            controller.activity?.onBackPressed()
        }

        controller.view!!.findViewById<Button>(R.id.submit_button).setOnClickListener {
            this.submitPressed()
        }

        // Observing with viewLifecycleOwner stops updates once the view is destroyed, so setData
        // does not touch dead views.
        viewModel.currentCheckIn.observe(controller.viewLifecycleOwner) {
            presenter?.setData()
        }
    }

    ////////////////
    // submitPressed
    /////////////
    private fun submitPressed() {
        // A null result means no required field is missing, or there is no current check-in at
        // all; in the second case submitCheckIn does nothing, because it also reads the value
        // through a safe call.
        val missedField = viewModel.currentCheckIn.value?.missedField()
        if (missedField != null) {
            // For example, a missing field named Email produces the message "Email" is required,
            // with the quotes kept.
            controller.activity?.showAlert("", "\"${missedField}\" is required")
        } else {
            this.submitCheckIn()
        }
    }

    //////////////////
    // submitCheckIn
    ////////////
    private fun submitCheckIn(){
        val progressTracker = ProgressTracker(controller.requireContext())
        // The params map passed to the callback is changed in place: for the fields below, the
        // entries are overwritten before the request is sent.
        viewModel.currentCheckIn.value?.getParamsMap(controller.requireContext(), progressTracker) { params, mime ->
            viewModel.currentCheckIn.value?.content?.forEach {
                // The field holds a display string; the view model turns it into the id the server
                // expects.
                if (it.name == "checkin_uuid") {
                    val id = viewModel.getCheckInId(it.stringValue)
                    params["checkin_uuid"] = ApiClient.toRequestBody(id)
                }

                if (it.name == "questionnaire_form") {
                    val id = viewModel.getQnAFormId(it.stringValue)
                    params["questionnaire_form"] = ApiClient.toRequestBody(id)
                }

                if (it.name == "package_plan") {
                    val id = viewModel.getPackageId(it.stringValue)
                    params["package_plan"] = ApiClient.toRequestBody(id)
                }

                if (it.name == "allow_competition") {
                    var compete = "0"
                    // The comparison ignores case, so "Yes" or "YES" becomes "1", while "no", any
                    // other text or null becomes "0"; the same rule is repeated for the next two
                    // flags.
                    if ((it.stringValue ?: "").lowercase(Locale.ROOT) == "yes") {
                        compete = "1"
                    }
                    params["allow_competition"] = ApiClient.toRequestBody(compete)
                }

                if (it.name == "allow_exercises") {
                    var showExercises = "0"
                    if ((it.stringValue ?: "").lowercase(Locale.ROOT) == "yes") {
                        showExercises = "1"
                    }
                    params["allow_exercises"] = ApiClient.toRequestBody(showExercises)
                }

                if (it.name == "is_pay") {
                    var pays = "0"
                    if ((it.stringValue ?: "").lowercase(Locale.ROOT) == "yes") {
                        pays = "1"
                    }
                    params["is_pay"] = ApiClient.toRequestBody(pays)
                }
            }

            // Loading indicators are shown only after all params are built, just before the
            // network call starts.
            progressTracker.show()
            presenter.showLoading(true)

            ApiClient.createClient(params, object : ApiHelper.ApiRequestCallback {
                override fun onResponse(response: ApiResponse?) {
                    presenter.showLoading(false)
                    // On success, the user confirms the alert, which dismisses it and navigates
                    // back, leaving the screen.
                    controller.activity?.showAlert("", "Client was successfully created", positiveTitle = "Ok",
                        positiveAction = { dialogInterface, _ ->
                            dialogInterface.dismiss()
                            controller.activity?.onBackPressed()
                        })
                }

                override fun onFailure(code: Int?, message: String?, response: ApiResponse?) {
                    presenter.showLoading(false)

                    // On failure the user stays on the form with their input, so they can submit
                    // again.
                    controller.activity?.showFailureMessage(message)
                }
            })
        }
    }

    /**
     * The three loads are independent; if one fails, the others still fill their lists.
     */
    private fun getCoachData(){
        this.getPackages()
        this.getInitQnAForms()
        this.getCheckInForms()

    }

    private fun getPackages(){

         ApiClient.packageList(object : ApiHelper.ApiRequestCallback {
                override fun onResponse(response: ApiResponse?) {

                    try{
                        // If data is missing, Gson returns null and asList throws; if data is not
                        // an array, asJsonArray throws; both are caught, so the view model keeps
                        // its previous packages.
                        val packages = Gson().fromJson<Array<KIOPackage>>(
                            response?.data?.asJsonArray,
                            Array<KIOPackage>::class.java).asList()
                            // The parsed list is copied into a new ArrayList before reloadPackages
                            // and setData, so the presenter draws from the updated data.
                            viewModel.packages = ArrayList(packages)
                            viewModel.reloadPackages()
                            presenter?.setData()
                    }catch(e:Exception){
                        e.printStackTrace()
                    }

                }

                override fun onFailure(code: Int?, message: String?, response: ApiResponse?) {
                    // Failures are only logged, so the list stays as it was and nothing is shown
                    // to the user.
                    Log.d("API", message ?: "")
                }
            })
    }

    private fun getInitQnAForms(){

        ApiClient.allQnAForms(1, object : ApiHelper.ApiRequestCallback {
            override fun onResponse(response: ApiResponse?) {

                try{
                    val forms = Gson().fromJson<Array<KIOCheckInForm>>(
                        response?.data?.asJsonArray,
                        Array<KIOCheckInForm>::class.java).asList()
                    // Same flow as for packages: a parse failure leaves qnaForms unchanged, and a
                    // success reloads and then redraws.
                    viewModel.qnaForms = ArrayList(forms)
                    viewModel.reloadInitQnAForms()
                    presenter?.setData()
                }catch(e:Exception){
                    e.printStackTrace()
                }

            }

            override fun onFailure(code: Int?, message: String?, response: ApiResponse?) {
                Log.d("API", message ?: "")
            }
        })
    }

    private fun getCheckInForms(){

        ApiClient.allCheckInForms(1, object : ApiHelper.ApiRequestCallback {
            override fun onResponse(response: ApiResponse?) {

                try{
                    val forms = Gson().fromJson<Array<KIOCheckInForm>>(
                        response?.data?.asJsonArray,
                        Array<KIOCheckInForm>::class.java).asList()
                    // Same flow as for packages: a parse failure leaves checkInForms unchanged,
                    // and a success reloads and then redraws.
                    viewModel.checkInForms = ArrayList(forms)
                    viewModel.reloadCheckInForms()
                    presenter?.setData()
                }catch(e:Exception){
                    e.printStackTrace()
                }
            }

            override fun onFailure(code: Int?, message: String?, response: ApiResponse?) {
                Log.d("API", message ?: "")
            }
        })
    }

}
