/*
 * Shows a client's goal, fetched from the server each time the view is created. The user arrives
 * as JSON, and loadData asks ApiClient.viewGoal for that user's goal and stores it in the view
 * model's currentGoal. Its observer redraws the screen through show. Edit and create navigate to
 * GoalEditFragment with the user and goal as JSON, and delete asks first, calls deleteGoal, then
 * clears currentGoal so the create button returns.
 */
package com.valterel.kahunas.goal

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageButton
import android.widget.TextView
import androidx.core.os.bundleOf
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import com.google.gson.Gson
import com.valterel.kahunas.R
import com.valterel.kahunas.databinding.GoalViewFragmentBinding
import com.valterel.kahunas.supportingFiles.Extensions
import com.valterel.kahunas.supportingFiles.model.KIOGoal
import com.valterel.kahunas.supportingFiles.model.KIOUser
import com.valterel.kahunas.supportingFiles.network.ApiClient
import com.valterel.kahunas.supportingFiles.network.ApiHelper
import com.valterel.kahunas.supportingFiles.network.ApiResponse
import com.valterel.kahunas.uiUtils.Section
import org.joda.time.LocalDate
import org.joda.time.format.DateTimeFormat

/**
 * The goal (competition) of the client given as JSON under "user": its name, day and notes, to
 * edit or delete; or, with none yet, a button to create it.
 */
class GoalViewFragment : Fragment() {
    private lateinit var viewModel: GoalViewViewModel
    private var binding: GoalViewFragmentBinding? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        binding = GoalViewFragmentBinding.inflate(inflater, container, false)
        return binding!!.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        viewModel = ViewModelProvider(this).get(GoalViewViewModel::class.java)
        // Set every time, unlike the edit screen, so the arguments replace any user the view model
        // already held.
        viewModel.currentUser.value = Gson().fromJson(arguments?.getString("user"), KIOUser::class.java)
        view.findViewById<TextView>(R.id.title_text_view).text = Section.Goal.title
        view.findViewById<ImageButton>(R.id.back_button).setOnClickListener { activity?.onBackPressed() }
        binding?.createGoalButton?.setOnClickListener { edit(null) }
        binding?.editButton?.setOnClickListener { edit(viewModel.currentGoal.value) }
        binding?.deleteButton?.setOnClickListener { deletePressed() }
        // With viewLifecycleOwner, updates stop once the view is destroyed, and none arrive before
        // the view is started.
        viewModel.currentGoal.observe(viewLifecycleOwner) { show(it) }
        // Starts in the no-goal state; the observer fires only after this call, once the view is
        // started.
        show(null)
        loadData()
    }

    private fun show(goal: KIOGoal?) {
        val binding = binding ?: return
        binding.goalView.visibility = if (goal == null) View.GONE else View.VISIBLE
        binding.createGoalButton.visibility = if (goal == null) View.VISIBLE else View.GONE
        binding.goalTitleTextView.text = goal?.name ?: ""
        // The server's yyyy-MM-dd day is shown as "dd MMM, yyyy"; text that fails to parse is
        // shown unchanged.
        binding.dateTextView.text = goal?.date?.let {
            try { LocalDate.parse(it, DateTimeFormat.forPattern("yyyy-MM-dd")).toString("dd MMM, yyyy") } catch (e: Exception) { it }
        } ?: ""
        binding.notesTextView.text = goal?.notes ?: ""
        // The notes and their separator hide together when the notes are null or empty.
        val hasNotes = !goal?.notes.isNullOrEmpty()
        binding.notesTextView.visibility = if (hasNotes) View.VISIBLE else View.GONE
        binding.notesSeparatorView.visibility = if (hasNotes) View.VISIBLE else View.GONE
    }

    private fun loadData() {
        // Without a user uuid no request is made, and the create button stays.
        val uuid = viewModel.currentUser.value?.uuid ?: return
        ApiClient.viewGoal(uuid, object : ApiHelper.ApiRequestCallback {
            override fun onResponse(response: ApiResponse?) {
                // Null data gives a null goal, which shows the create button.
                viewModel.currentGoal.value = Gson().fromJson(response?.data, KIOGoal::class.java)
            }

            override fun onFailure(code: Int?, message: String?, response: ApiResponse?) {
                // No goal yet: the create button stays.
                viewModel.currentGoal.value = null
                // A message containing "found" in any case is treated as the no-goal case and
                // stays silent; for example, "Not Found" is hidden and "Server error" is shown.
                if (!(message ?: "").contains("found", true)) activity?.let { Extensions.showFailureMessage(it, message) }
            }
        })
    }

    private fun edit(goal: KIOGoal?) {
        // Needs an AppCompatActivity for the nav controller; otherwise the tap does nothing.
        val activity = activity as? androidx.appcompat.app.AppCompatActivity ?: return
        // A null goal puts null under "goal", which the edit screen parses to no goal and titles
        // "Create goal".
        Extensions.navigateTo(Extensions.topNavController(activity), R.id.goalEditFragment,
            bundleOf("user" to Gson().toJson(viewModel.currentUser.value), "goal" to goal?.let { Gson().toJson(it) }))
    }

    private fun deletePressed() {
        // With no loaded goal uuid there is nothing to delete, so no dialog appears.
        val goalUuid = viewModel.currentGoal.value?.uuid ?: return
        val activity = activity ?: return
        Extensions.showAlert(activity, "", "Delete this goal?", "Delete", { dialog, _ ->
            dialog.dismiss()
            ApiClient.deleteGoal(goalUuid, object : ApiHelper.ApiRequestCallback {
                override fun onResponse(response: ApiResponse?) {
                    // Clearing currentGoal goes through the observer and switches back to the
                    // create button.
                    viewModel.currentGoal.value = null
                }

                override fun onFailure(code: Int?, message: String?, response: ApiResponse?) {
                    // The activity is read again when the callback runs, and no message appears if
                    // the fragment has been detached by then.
                    this@GoalViewFragment.activity?.let { Extensions.showFailureMessage(it, message) }
                }
            })
        }, "Cancel", { dialog, _ -> dialog.dismiss() })
    }
}
