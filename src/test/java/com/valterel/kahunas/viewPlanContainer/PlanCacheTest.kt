/*
 * Checks that an open plan and its selected tab are stored in dataManager under
 * ViewPlanContainerViewModel.currentPlanKey. A new ClientActivity reopens from that entry, and
 * leaving the plan by system back or by back_button removes it.
 */
package com.valterel.kahunas.viewPlanContainer

import android.widget.TextView
import androidx.viewpager2.widget.ViewPager2
import com.google.android.material.tabs.TabLayout
import com.valterel.kahunas.R
import com.valterel.kahunas.PlanScreens
import com.valterel.kahunas.client.ClientActivity
import com.valterel.kahunas.uiUtils.Section
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.robolectric.Robolectric

/** Job 7: a plan left open is reopened with its tab; leaving it by back forgets it. */
class PlanCacheTest : PlanScreens() {

    @Test
    fun reopeningTheAppReturnsToTheOpenPlanOnItsTabAndBackForgetsIt() {
        val first = client()
        openPlan(first, Section.WorkoutPlans, planJson(STRENGTH, "Strength Block"))
        waitFor("the days") { first.findViewById<TabLayout>(R.id.tab_layout)?.tabCount == 2 }
        first.findViewById<TabLayout>(R.id.tab_layout).getTabAt(1)!!.select()
        // The stored value is JSON that includes the tab index, so this waits until the selection
        // of tab 1 has been saved.
        waitFor("the tab to be kept") { dataManager.getSavedString(ViewPlanContainerViewModel.currentPlanKey)?.contains("\"tab\":1") == true }

        val reopened = Robolectric.buildActivity(ClientActivity::class.java).also {
            it.get().supportFragmentManager.fragmentFactory = first.supportFragmentManager.fragmentFactory
        }.setup().get()
        // This is checked right after setup() without a wait, so the restored plan must already be
        // the current destination.
        assertEquals(R.id.viewPlanContainerFragment, nav(reopened).currentDestination?.id)
        waitFor("the plan") { reopened.findViewById<TextView>(R.id.title_text_view)?.text == "Strength Block" }
        waitFor("the kept tab") { reopened.findViewById<ViewPager2>(R.id.view_pager).currentItem == 1 }

        reopened.onBackPressed()
        // This is asserted without a wait, so the entry must be removed during the back press
        // itself.
        assertNull(dataManager.getSavedString(ViewPlanContainerViewModel.currentPlanKey))
    }

    @Test
    fun theScreensOwnBackArrowForgetsThePlanToo() {
        val activity = client()
        openPlan(activity, Section.WorkoutPlans, planJson(STRENGTH, "Strength Block"))
        waitFor("the plan to be kept") { dataManager.getSavedString(ViewPlanContainerViewModel.currentPlanKey) != null }
        activity.findViewById<android.view.View>(R.id.back_button).performClick()
        // The screen's own back_button must clear the stored plan just as the system back does.
        assertNull(dataManager.getSavedString(ViewPlanContainerViewModel.currentPlanKey))
    }
}
