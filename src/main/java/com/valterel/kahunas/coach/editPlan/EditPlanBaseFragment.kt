/*
 * Base screen for creating or editing a plan. onViewCreated gets a fragment-scoped view model,
 * fills it from the arguments, then runs the hooks initUI, setTheme, initTargets and setData in
 * that order. setTheme styles only the fields already assigned, so subclasses set them in initUI.
 * Saving goes from savePlanPressed to savePlan, which disables the save button until the view
 * model's callback returns.
 */
package com.valterel.kahunas.coach.editPlan

import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.TextView

import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider

import com.anggrayudi.storage.extension.toInt
import com.valterel.kahunas.R
import com.valterel.kahunas.supportingFiles.Extensions
import com.valterel.kahunas.supportingFiles.KIOThemeManager
import com.valterel.kahunas.supportingFiles.model.KIOPlan
import com.valterel.kahunas.supportingFiles.setCursorColor
import com.valterel.kahunas.uiUtils.Section

open class EditPlanBaseFragment : Fragment() {

    var viewModel: EditPlanViewModel? = null
    var titleField: EditText? = null
    var saveButton: Button? = null
    var notesField: EditText? = null

    fun savePlanPressed() {
        // A null or empty title marks the field with an error and stops before any save.
        if (titleField?.text.isNullOrEmpty()) {
            titleField?.error = getString(R.string.field_is_required)
            return
        }

        // A missing view model counts as not for a client, so the plan saves without the notify
        // prompt.
        if (viewModel?.forClient == true) {
            activity?.let { activity ->
                Extensions.showAlert(activity,
                    "Edit Plan",
                    "Do you want to notify your client that this plan has been updated?",
                    "Yes",
                    { _, _ -> savePlan(true) },
                    null,
                    null,
                    "No",
                    { _, _ -> savePlan(false) }
                )
            }
        } else {
            savePlan(false)
        }
    }

    open fun initTargets() {
    }

    open fun setData() {
        // A null planId means a new plan. A null view model or a value that is not a KIOPlan also
        // shows "Create plan".
        when ((viewModel?.currentPlan?.value as? KIOPlan)?.planId) {
            null -> {
                view?.findViewById<TextView>(R.id.title_text_view)?.text = "Create plan"
            }

            else -> {
                view?.findViewById<TextView>(R.id.title_text_view)?.text = "Edit plan"
            }
        }
    }

    fun savePlan(notify: Boolean) {
        setLoading(true)

        // The callback treats a null or empty error as success and closes the screen. Loading ends
        // either way.
        viewModel?.savePlan(requireContext(), notify.toInt()) { error ->
            setLoading(false)
            if (!error.isNullOrEmpty()) {
                activity?.let { activity ->
                    Extensions.showFailureMessage(activity, error)
                }
            } else {
                activity?.onBackPressed()
            }
        }
    }

    open fun initUI() {}

    open fun setTheme() {
        // With no accent colour, nothing is themed.
        KIOThemeManager.shared.accentColor()?.let { color ->
            titleField?.setCursorColor(requireContext(), color)
            notesField?.setCursorColor(requireContext(), color)
            saveButton?.setTextColor(color)
        }
    }

    fun setLoading(loading: Boolean) {
        // Disabling the button blocks a second save while one is running.
        saveButton?.isEnabled = !loading
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        viewModel = ViewModelProvider(this)[EditPlanViewModel::class.java]
        viewModel?.type = arguments?.getSerializable("type") as? Section
        viewModel?.forClient = arguments?.getBoolean("forClient") ?: false

        // The JSON is parsed only when the view model has no plan yet, so a recreated view keeps
        // the plan already loaded.
        if (viewModel?.currentPlan?.value == null) {
            arguments?.getString("plan")?.let { plan ->
                viewModel?.setCurrentPlanFromJson(plan)
            }
        }

        initUI()
        setTheme()
        initTargets()
        setData()
    }
}
