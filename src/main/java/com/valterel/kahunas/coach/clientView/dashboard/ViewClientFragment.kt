/*
 * Shows one client to the coach and routes each section to its screen. The client is parsed from
 * the "user" argument into a ViewModel scoped to this fragment, so a rebuilt view keeps the same
 * client. The header is then filled and `ViewClientProvider` is built with the fragment and the
 * ViewModel. `changePlan` and `navigateToSection` are called with a `Section`; both serialise the
 * current client back to JSON for the destination's "user" argument. `onDestroyView` stops the
 * provider's goal status.
 */
package com.valterel.kahunas.coach.clientView.dashboard

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageButton
import android.widget.TextView
import androidx.core.os.bundleOf
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import com.valterel.kahunas.R
import com.valterel.kahunas.supportingFiles.Extensions.getActivity
import com.valterel.kahunas.supportingFiles.Extensions.navigateTo
import com.valterel.kahunas.supportingFiles.Extensions.topNavController
import com.valterel.kahunas.supportingFiles.model.KIOCheckIn
import com.valterel.kahunas.supportingFiles.model.KIOUser
import com.valterel.kahunas.uiUtils.Section
import com.google.gson.Gson

/**
 * The coach's view of one client (argument "user", the client as JSON): the client's header and
 * sections; each section opens its screen for this client.
 */
class ViewClientFragment : Fragment() {

    /**
     * Assigned in `onViewCreated`; calling `changePlan` or `navigateToSection` before that throws.
     */
    lateinit var viewModel: ViewClientViewModel
    private var provider: ViewClientProvider? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.fragment_view_client, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        viewModel = ViewModelProvider(this).get(ViewClientViewModel::class.java)
        // The argument is parsed only while the ViewModel is empty; if "user" is missing, Gson
        // returns null and the header shows an empty name.
        if (viewModel.currentUser.value == null) {
            viewModel.currentUser.value = Gson().fromJson(arguments?.getString("user"), KIOUser::class.java)
        }
        view.findViewById<ImageButton>(R.id.back_button).setOnClickListener { activity?.onBackPressed() }
        view.findViewById<TextView>(R.id.title_text_view).text = viewModel.currentUser.value?.name ?: ""
        // Built after the ViewModel holds the client, so the provider sees it from the start.
        provider = ViewClientProvider(this, viewModel)
    }

    override fun onDestroyView() {
        // Stops the provider's client goal status before the view goes.
        provider?.stopClientGoalStatus()
        super.onDestroyView()
    }

    /** Opens the plans library of the section to assign one of its plans (or forms) to this client. */
    fun changePlan(section: Section) {
        // Only these four sections have a library to pick from; any other section returns without
        // navigating.
        if (section !in listOf(Section.DietPlans, Section.WorkoutPlans, Section.SupplementPlans, Section.CheckIns)) return
        // A missing context, activity or controller skips the navigation silently.
        context?.getActivity()?.topNavController()?.navigateTo(
            R.id.plansListFragment,
            bundleOf("plansSection" to section, "user" to Gson().toJson(viewModel.currentUser.value))
        )
    }

    fun navigateToSection(section: Section) {
        val user = viewModel.currentUser.value
        val userJson = Gson().toJson(user)
        // Without a controller nothing happens, not even for the plan sections the provider opens.
        val navController = context?.getActivity()?.topNavController() ?: return
        // Sections not listed fall to the empty else branch and do nothing.
        when (section) {
            // The three plan sections are opened by the provider rather than through the
            // controller here.
            Section.DietPlans -> provider?.openDietPlan()
            Section.WorkoutPlans -> provider?.openWorkoutPlan()
            Section.SupplementPlans -> provider?.openSupplementPlan()
            Section.DailyCheckIns -> navController.navigateTo(R.id.viewDailyCheckInsFragment, bundleOf("user" to userJson))
            Section.CheckIns -> navController.navigateTo(R.id.clientCheckInsFragment, bundleOf("user" to userJson))
            // The QnA screen gets a check-in that carries only the client's uuid, plus the "isQnA"
            // flag.
            Section.InitQnA -> navController.navigateTo(
                R.id.viewCheckInContainerFragment,
                bundleOf("checkIn" to Gson().toJson(KIOCheckIn(user_uuid = user?.uuid)), "user" to userJson, "isQnA" to true)
            )
            Section.Goal -> navController.navigateTo(R.id.goalViewFragment, bundleOf("user" to userJson))
            // Notes and Cardio pass the note text itself instead of the client JSON; only Cardio
            // also passes its section as "type".
            Section.Notes -> navController.navigateTo(
                R.id.textViewFragment,
                bundleOf("text" to user?.coach_notes, "title" to Section.Notes.title)
            )
            Section.Cardio -> navController.navigateTo(
                R.id.textViewFragment,
                bundleOf("text" to user?.cardio_notes, "title" to Section.Cardio.title, "type" to Section.Cardio)
            )
            Section.Calendar -> navController.navigateTo(R.id.calendarMainFragment, bundleOf("user" to userJson))
            // Vault and the video library open without arguments, so they do not depend on this
            // client.
            Section.Vault -> navController.navigateTo(R.id.vaultViewFragment)
            Section.VideoLib -> navController.navigateTo(R.id.videoLibFragment)
            else -> {}
        }
    }
}
