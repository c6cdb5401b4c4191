/*
 * Form screen for creating or editing a client's goal. The user and an optional goal arrive as
 * JSON and are put into GoalViewViewModel only once. FillCheckInAdapter shows the form from that
 * view model. submitPressed stops on a missing required field; otherwise it turns each named field
 * into a RequestBody, converts the date format, adds the goal uuid when editing and the user uuid,
 * and calls ApiClient.saveGoal. The submit button stays disabled until the request answers.
 */
package com.valterel.kahunas.goal

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageButton
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import com.google.gson.Gson
import com.valterel.kahunas.R
import com.valterel.kahunas.checkIn.fillCheckIn.FillCheckInAdapter
import com.valterel.kahunas.databinding.GoalEditFragmentBinding
import com.valterel.kahunas.supportingFiles.Extensions
import com.valterel.kahunas.supportingFiles.model.KIOGoal
import com.valterel.kahunas.supportingFiles.model.KIOUser
import com.valterel.kahunas.supportingFiles.network.ApiClient
import com.valterel.kahunas.supportingFiles.network.ApiHelper
import com.valterel.kahunas.supportingFiles.network.ApiResponse
import okhttp3.RequestBody
import org.joda.time.LocalDate
import org.joda.time.format.DateTimeFormat

/**
 * Creates the goal of the client given under "user", or edits the one given under "goal", with
 * the three-field form GoalViewViewModel builds.
 */
class GoalEditFragment : Fragment() {
    private lateinit var viewModel: GoalViewViewModel
    private var binding: GoalEditFragmentBinding? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        binding = GoalEditFragmentBinding.inflate(inflater, container, false)
        return binding!!.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Scoped to this fragment, so the model survives a configuration change and is not shared
        // with GoalViewFragment.
        viewModel = ViewModelProvider(this).get(GoalViewViewModel::class.java)
        // The null check means arguments are parsed once per view model, so after recreation the
        // user, goal and form state already held are kept.
        if (viewModel.currentUser.value == null) {
            viewModel.currentUser.value = Gson().fromJson(arguments?.getString("user"), KIOUser::class.java)
            // Only an edit calls initForm(true) here; with no "goal" argument, fromJson gives null
            // and this block is skipped.
            Gson().fromJson(arguments?.getString("goal"), KIOGoal::class.java)?.let {
                viewModel.currentGoal.value = it
                viewModel.initForm(true)
            }
        }
        // The title reflects whether a goal is held, not whether the arguments held one.
        view.findViewById<TextView>(R.id.title_text_view).text = if (viewModel.currentGoal.value == null) "Create goal" else "Edit goal"
        view.findViewById<ImageButton>(R.id.back_button).setOnClickListener { activity?.onBackPressed() }
        binding?.formRecyclerView?.adapter = FillCheckInAdapter(viewModel, null)
        binding?.submitButton?.setOnClickListener { submitPressed() }
    }

    private fun submitPressed() {
        val activity = activity ?: return
        val form = viewModel.currentCheckIn.value ?: return
        // A non-null result stops the submit and names that field in the alert.
        form.missedField()?.let {
            Extensions.showAlert(activity, "", "\"$it\" is required")
            return
        }
        val params = HashMap<String, RequestBody>()
        // Fields without a name are skipped.
        form.content?.forEach { field ->
            val name = field.name ?: return@forEach
            // The form shows the day as "dd MMM, yyyy"; the server keeps "yyyy-MM-dd".
            val value = if (name == "date") LocalDate.parse(field.stringValue, DateTimeFormat.forPattern("dd MMM, yyyy")).toString("yyyy-MM-dd") else field.stringValue
            // The date conversion throws IllegalArgumentException for text not in that pattern,
            // before any request is sent; the month name is parsed using the default locale.
            params[name] = ApiClient.toRequestBody(value)
        }
        // The goal's uuid is added only for an existing goal; a new goal is sent without one.
        viewModel.currentGoal.value?.uuid?.let { params["uuid"] = ApiClient.toRequestBody(it) }
        params["user_uuid"] = ApiClient.toRequestBody(viewModel.currentUser.value?.uuid)
        // Disabled until either callback runs, so repeated taps don't send the goal twice.
        binding?.submitButton?.isEnabled = false
        ApiClient.saveGoal(params, object : ApiHelper.ApiRequestCallback {
            override fun onResponse(response: ApiResponse?) {
                binding?.submitButton?.isEnabled = true
                // The screen closes only after the user taps Ok on the alert.
                Extensions.showAlert(activity, "", "Goal saved", "Ok") { dialog, _ ->
                    dialog.dismiss()
                    (activity as? AppCompatActivity)?.let { Extensions.topNavController(it).popBackStack() }
                }
            }

            override fun onFailure(code: Int?, message: String?, response: ApiResponse?) {
                // Re-enabled so the user can retry after the error message.
                binding?.submitButton?.isEnabled = true
                Extensions.showFailureMessage(activity, message)
            }
        })
    }
}
