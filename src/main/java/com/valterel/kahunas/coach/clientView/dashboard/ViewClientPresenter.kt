/*
 * Builds the client dashboard screen from the fragment's views, which must already exist because
 * requireView is called during construction. The init block hides the parts of the reused client
 * card that do not apply here and binds the section list to an adapter. Each later user update
 * arrives through setUser, which rebinds the card, fills the check-in day, package and total-weeks
 * labels, and rebuilds the visible sections. The adapter calls back into the fragment for
 * subtitles, taps and long presses, so the list holds no user state of its own.
 */
package com.valterel.kahunas.coach.clientView.dashboard

import android.view.View
import android.widget.ImageButton
import android.widget.LinearLayout
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.valterel.kahunas.R
import com.valterel.kahunas.coach.home.ClientViewHolder
import com.valterel.kahunas.supportingFiles.model.KIOUser
import com.valterel.kahunas.uiUtils.Section
import com.valterel.kahunas.uiUtils.SectionsAdapter

class ViewClientPresenter(var controller: ViewClientFragment) {

    var clientView: ClientViewHolder? = null
    /**
     * Template order for the section list; checkSections copies it on each call, so removals never
     * change this list.
     */
    val defaultSections = arrayListOf(Section.DailyCheckIns, Section.CheckIns,
        Section.InitQnA, Section.DietPlans, Section.WorkoutPlans, Section.Cardio, Section.SupplementPlans,
        Section.Notes, Section.Goal, Section.Vault, Section.Calendar)
    var sections: ArrayList<Section> = arrayListOf()
    var sectionsRecyclerView: RecyclerView? = null
    var sectionsAdapter: SectionsAdapter? = null
    /**
     * Written by the provider after each client fetch and read by its delayed goal check.
     */
    var isClientHasGoalCountDown: Boolean = false
    var goalCountDownView: View? = null

    init {
        initUI()
    }

    private fun initUI() {
        val clientViewContainer = controller.requireView().findViewById<View>(R.id.client_view)
        clientView = ClientViewHolder(clientViewContainer)
        // The card is the home list's client row, so its view button, separator and check-in day
        // strip are hidden on this screen.
        clientView?.itemView?.findViewById<ImageButton>(R.id.view_button)?.visibility = View.GONE
        clientView?.itemView?.findViewById<View>(R.id.separator_view)?.visibility = View.GONE
        clientView?.itemView?.findViewById<LinearLayout>(R.id.check_in_day_view)?.visibility = View.GONE

        sectionsRecyclerView = controller.requireView().findViewById(R.id.sections_recycler)
        // Starts empty, and the first setUser fills it. The first lambda reads the user held in
        // the view model when a row asks for its subtitle, so it yields null while no user is
        // loaded; the second lambda opens the tapped section.
        sectionsAdapter = SectionsAdapter(arrayListOf(),
            { section ->
                controller.viewModel.currentUser.value?.subtitleForSection(section)
            },
            { section ->
                controller.navigateToSection(section)
            }
        )

        // A long press on a plan section or the check-in form picks another one from the library.
        sectionsAdapter?.onLongClick = { section -> controller.changePlan(section) }
        sectionsRecyclerView?.adapter = sectionsAdapter

        goalCountDownView = controller.requireView().findViewById(R.id.view_client_goal_countdown_view)
    }


    fun setUser(user: KIOUser?) {
        user?.let { clientView?.bind(it) }
        checkSections(user)
        // The labels are looked up on every call; if anything throws, such as requireView after
        // the view is gone, the trace is printed and the remaining labels are skipped.
        try {
            controller.requireView()
                .findViewById<TextView>(R.id.check_in_day_text_view)?.text = user?.check_in_day ?: ""
            controller.requireView()
                .findViewById<TextView>(R.id.package_text_view)?.text = user?.user_package ?: ""
            controller.requireView()
                .findViewById<TextView>(R.id.total_weeks_text_view)?.text = user?.totalWeeks ?: ""
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    private fun checkSections(user: KIOUser?) {
        // Rebuilt from the template each time, so a section removed for one user comes back when a
        // later user qualifies.
        sections = ArrayList(defaultSections)

        // Goal stays only when allow_competition equals "1"; a null user also loses it.
        if (user?.allow_competition != "1") {
            sections.remove(Section.Goal)
        }

        // VideoLib is appended after Calendar, and the contains check keeps it from appearing
        // twice.
        if (user?.allow_exercises == "1" && !sections.contains(Section.VideoLib)) {
            sections.add(Section.VideoLib)
        }

        // Diet plans need both an id and a name, so for example an id with an empty name still
        // removes the section.
        if (!user?.diet_plan_id.isNullOrEmpty() && !user?.dietplanName.isNullOrEmpty()) {
            // all ok
        } else {
            sections.remove(Section.DietPlans)
        }

        if (user?.currentWorkoutPlan == null) {
            sections.remove(Section.WorkoutPlans)
        }

        if (!user?.supplement_plan_id.isNullOrEmpty() && !user?.supplementplanName.isNullOrEmpty()) {
            // all ok
        } else {
            sections.remove(Section.SupplementPlans)
        }

        // sectionsAdapter is set in initUI during init, so by the time setUser runs it is not
        // null.
        sectionsAdapter?.updateItems(sections)
    }
}
