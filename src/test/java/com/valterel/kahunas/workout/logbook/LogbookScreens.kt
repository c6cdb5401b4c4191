package com.valterel.kahunas.workout.logbook

import android.view.View
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.tabs.TabLayout
import com.valterel.kahunas.PlanScreens
import com.valterel.kahunas.R
import com.valterel.kahunas.uiUtils.Section
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowPopupMenu

/** The logbook's screens as the client reaches them: the plan's logbook button, then a tab and a row. */
abstract class LogbookScreens : PlanScreens() {

    fun text(view: View, id: Int): String = view.findViewById<TextView>(id).text.toString()

    /** The client's logbook, opened with the Strength Block plan's logbook button. */
    fun clientLogbook(): Pair<AppCompatActivity, WorkoutLogbookFragment> {
        val activity = client()
        openPlan(activity, Section.WorkoutPlans, planJson(STRENGTH, "Strength Block"))
        waitFor("the logbook button") { activity.findViewById<View>(R.id.workout_logbook_button)?.visibility == View.VISIBLE }
        activity.findViewById<View>(R.id.workout_logbook_button).performClick()
        waitFor("the logbook") { shown(activity) is WorkoutLogbookFragment }
        return activity to shown(activity) as WorkoutLogbookFragment
    }

    fun rows(fragment: WorkoutLogbookFragment): RecyclerView = fragment.requireView().findViewById(R.id.logs_recycler)

    fun rowTitles(fragment: WorkoutLogbookFragment): List<String> {
        val recycler = rows(fragment)
        return (0 until recycler.childCount).map { text(recycler.getChildAt(it), R.id.entry_title_text) }
    }

    fun selectTab(fragment: WorkoutLogbookFragment, index: Int) =
        fragment.requireView().findViewById<TabLayout>(R.id.tab_layout).getTabAt(index)!!.select()

    fun tapRow(fragment: WorkoutLogbookFragment, title: String) {
        val recycler = rows(fragment)
        (0 until recycler.childCount).map { recycler.getChildAt(it) }.first { text(it, R.id.entry_title_text) == title }.performClick()
    }

    /** Picks a dot-menu item of the last popup menu shown. */
    fun pickMenuItem(id: Int) {
        val menu = ShadowPopupMenu.getLatestPopupMenu()
        shadowOf(menu).onMenuItemClickListener.onMenuItemClick(menu.menu.findItem(id))
    }
}
