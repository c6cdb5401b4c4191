/*
 * Checks the coach's home: the paged client list, search, filter, menus and row buttons. Tests add
 * users to the server's users collection, land in CoachActivity as the coach, and read the list
 * with names(), which idles the main looper and collects each row's user name. Paging is driven by
 * scrolling the outer NestedScrollView to its end. The HomeFragment's view model is reached
 * through fragment() to tell when no more pages will load. Popup menus are worked through
 * Robolectric's latest-popup record, picking items by title.
 */
package com.valterel.kahunas.coach.home

import android.app.AlertDialog
import android.content.DialogInterface
import android.os.Looper
import android.view.View
import android.widget.EditText
import androidx.core.widget.NestedScrollView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.valterel.kahunas.AppTestCase
import com.valterel.kahunas.R
import com.valterel.kahunas.coach.CoachActivity
import com.valterel.kahunas.back
import com.valterel.kahunas.land
import com.valterel.kahunas.rowTitles
import com.valterel.kahunas.rowWithTitle
import com.valterel.kahunas.shown
import com.valterel.kahunas.uiUtils.Section
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowPopupMenu

class CoachHomeTest : AppTestCase() {

    /**
     * Adds clients numbered from 1, zero-padded in the uuid and the name. addClients(11) adds
     * Extra 01 to Extra 11, each tied to the coach through coach_uuid.
     */
    private fun addClients(count: Int) = (1..count).forEach { n ->
        server.collection("users").add(JsonObject().apply {
            addProperty("uuid", "e0000000-0000-4000-8000-0000000000%02d".format(n))
            addProperty("user_type", "user")
            addProperty("name", "Extra %02d".format(n))
            addProperty("email", "extra$n@kahunas.example")
            addProperty("coach_uuid", "c0ac0000-0000-4000-8000-000000000001")
        })
    }

    private fun home(): CoachActivity = land(CoachActivity::class.java, COACH_EMAIL, "coach-pass")

    private fun names(activity: CoachActivity): List<String> {
        shadowOf(Looper.getMainLooper()).idle()
        return rowTitles(activity.findViewById(R.id.clients_recycler), R.id.user_name_text_view)
    }

    /**
     * Searches the nav host's child fragments for the HomeFragment instead of taking the primary
     * one.
     */
    private fun fragment(activity: CoachActivity): HomeFragment =
        activity.supportFragmentManager.findFragmentById(R.id.nav_host_fragment)!!
            .childFragmentManager.fragments.first { it is HomeFragment } as HomeFragment

    /**
     * Scrolls to the bottom: for a content height of 3000 and a viewport of 2000, y is 1000.
     */
    private fun scrollToEnd(activity: CoachActivity) {
        val scroll = activity.findViewById<NestedScrollView>(R.id.scroll_view)
        scroll.scrollTo(0, scroll.getChildAt(0).measuredHeight - scroll.measuredHeight)
    }

    /**
     * first throws if no item has this title. The listener is called directly, as a tap would.
     */
    private fun pickMenuItem(title: String) {
        val popup = ShadowPopupMenu.getLatestPopupMenu()
        val item = (0 until popup.menu.size()).map { popup.menu.getItem(it) }.first { it.title == title }
        shadowOf(popup).onMenuItemClickListener.onMenuItemClick(item)
    }

    @Test
    fun coachPagesThroughTheClientList() {
        addClients(11)
        val home = home()
        // The two seeded clients plus eleven make thirteen: ten on page 1, three on page 2.
        waitFor("the first page") { names(home).size == 10 }
        scrollToEnd(home)
        waitFor("the second page") { names(home).size == 13 }
        assertEquals("Chris Client", names(home).first())
        assertEquals("Extra 11", names(home).last())
        scrollToEnd(home)
        // A third scroll loads nothing more. loadMoreEnabled turns false and the count stays at
        // thirteen.
        waitFor("the end of the list") { !fragment(home).viewModel.loadMoreEnabled }
        assertEquals(13, names(home).size)
        // No error dialog was shown while paging.
        assertNull(latestDialogMessage())
    }

    @Test
    fun aPageThatCouldNotBeReadIsAskedForAgain() {
        addClients(11)
        val home = home()
        waitFor("the first page") { names(home).size == 10 }
        // The second page's last client comes with a name the app cannot read, then a plain one.
        val extra = server.collection("users").last().asJsonObject
        // A JSON object where the name string should be.
        extra.add("name", JsonObject())
        scrollToEnd(home)
        waitFor("the reply") { !home.findViewById<SwipeRefreshLayout>(R.id.swipe_refresh_layout).isRefreshing }
        extra.addProperty("name", "Extra 11")
        // Scrolling to the top first makes the next scroll to the end a real change of position,
        // so page 2 is asked for again.
        home.findViewById<NestedScrollView>(R.id.scroll_view).scrollTo(0, 0)
        scrollToEnd(home)
        waitFor("the second page") { names(home).size == 13 }
    }

    @Test
    fun aRepeatedFirstPageReplacesTheList() {
        addClients(11)
        val home = home()
        waitFor("the first page") { names(home).size == 10 }
        // The store's order changes so that page 2 starts with the client the list starts with.
        val users = server.collection("users")
        val chris = users.remove(users.indexOfFirst { it.asJsonObject["name"].asString == "Chris Client" })
        // With Sam and the extras in store order, Chris is inserted at the index Extra 10 has
        // after the removal, so Chris becomes eleventh. Page 2 then reads Chris, Extra 10, Extra
        // 11.
        users.asList().add(users.indexOfFirst { it.asJsonObject["name"].asString == "Extra 10" }, chris)
        scrollToEnd(home)
        // Waits until the list no longer looks like page 1: either the first name or the size of
        // ten has changed.
        waitFor("page two") { names(home).first() != "Chris Client" || names(home).size != 10 }
        assertEquals(listOf("Chris Client", "Extra 10", "Extra 11"), names(home))
    }

    @Test
    fun searchFiltersOnEachKeystrokeAndPullRefreshes() {
        val home = home()
        waitFor("the clients") { names(home) == listOf("Chris Client", "Sam Second") }
        home.findViewById<EditText>(R.id.search_edit_text).setText("SAM")
        // The upper-case query still matches "Sam Second", and the list is already filtered once
        // the looper is idle.
        assertEquals(listOf("Sam Second"), names(home))
        // The clear button shows while there is text, and clearing brings the full list back.
        assertEquals(View.VISIBLE, home.findViewById<View>(R.id.clear_button).visibility)
        home.findViewById<View>(R.id.clear_button).performClick()
        assertEquals(listOf("Chris Client", "Sam Second"), names(home))

        addClients(1)
        val swipe = home.findViewById<SwipeRefreshLayout>(R.id.swipe_refresh_layout)
        // Reads SwipeRefreshLayout's private mListener by reflection and calls it as a pull would.
        // The reload picks up the newly added client.
        val listener = SwipeRefreshLayout::class.java.getDeclaredField("mListener").apply { isAccessible = true }
        (listener.get(swipe) as SwipeRefreshLayout.OnRefreshListener).onRefresh()
        waitFor("the refreshed list") { names(home).size == 3 }
    }

    @Test
    fun activeFilterIsKeptAcrossRestarts() {
        val home = home()
        waitFor("the clients") { names(home).size == 2 }
        home.findViewById<View>(R.id.filter_user_button).performClick()
        pickMenuItem("Active Clients")
        assertEquals(listOf("Chris Client"), names(home))
        // The filter choice is stored under activeClientsSelected as the string "true".
        assertEquals("true", dataManager.getSavedString("activeClientsSelected"))

        // A new CoachActivity starts with the stored filter already applied.
        val again = Robolectric.buildActivity(CoachActivity::class.java).setup().get()
        waitFor("the list again") { names(again) == listOf("Chris Client") }
        again.findViewById<View>(R.id.filter_user_button).performClick()
        pickMenuItem("All Clients")
        assertEquals(listOf("Chris Client", "Sam Second"), names(again))
    }

    @Test
    fun aRowOpensTheClientsDashboard() {
        val home = home()
        waitFor("the clients") { names(home).size == 2 }
        rowWithTitle(home.findViewById(R.id.clients_recycler), R.id.user_name_text_view, "Sam Second").performClick()
        waitFor("the dashboard") { shown(home).first == R.id.viewClientFragment }
        assertEquals("Sam Second", JsonParser.parseString(shown(home).second?.getString("user")).asJsonObject["name"].asString)
    }

    @Test
    fun theMenuReachesTheCoachsOwnScreens() {
        val home = home()
        val expected = listOf(
            "Workout Plans" to Section.WorkoutPlans, "Diet Plans" to Section.DietPlans,
            "Supplement Plans" to Section.SupplementPlans, "Check In Forms" to Section.CheckIns, "Q&A Forms" to Section.QnA)
        // Five titles open the same plans list, told apart by the plansSection argument. Each pass
        // returns home, because menu_button is on the home screen.
        for ((title, section) in expected) {
            home.findViewById<View>(R.id.menu_button).performClick()
            pickMenuItem(title)
            waitFor(title) { shown(home).first == R.id.plansListFragment }
            assertEquals(section, shown(home).second?.getSerializable("plansSection"))
            back(home)
            waitFor("home") { shown(home).first == R.id.homeFragment }
        }
        home.findViewById<View>(R.id.menu_button).performClick()
        pickMenuItem("Vault")
        waitFor("the vault") { shown(home).first == R.id.vaultViewFragment }
        back(home)
        waitFor("home") { shown(home).first == R.id.homeFragment }
        home.findViewById<View>(R.id.menu_button).performClick()
        pickMenuItem("Calendar")
        waitFor("the calendar") { shown(home).first == R.id.calendarMainFragment }
        // The coach's own calendar carries no "user" argument. Missing arguments also count as
        // none.
        assertFalse(shown(home).second?.containsKey("user") ?: false)
    }

    @Test
    fun theCoachOpensTheProfileFromTheMenuAndLogsOut() {
        val home = home()
        home.findViewById<View>(R.id.menu_button).performClick()
        pickMenuItem("Profile")
        waitFor("the profile") { shown(home).first == R.id.profileFragment && home.findViewById<View>(R.id.logout_button) != null }
        home.findViewById<View>(R.id.logout_button).performClick()
        waitFor("the question") { latestDialogMessage() == "Are you sure you want to logout?" }
        (ShadowAlertDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_NEGATIVE).performClick()
        // In this dialog the negative button is the one that logs out, as the wait for a null
        // current user shows.
        waitFor("the logout") { dataManager.currentUser == null }
    }

    @Test
    fun aRowsNotificationsButtonShowsThatClientsNotifications() {
        val home = home()
        waitFor("the clients") { names(home).size == 2 }
        rowWithTitle(home.findViewById(R.id.clients_recycler), R.id.user_name_text_view, "Sam Second")
            .findViewById<View>(R.id.notifications_button).performClick()
        waitFor("Sam's notifications") {
            // The notifications screen for Sam lists two items.
            shown(home).first == R.id.notificationsFragment && home.findViewById<RecyclerView>(R.id.notifications_recycler_view)?.adapter?.itemCount == 2
        }
        // Sam is preselected in the sender spinner.
        assertEquals("Sam Second", home.findViewById<android.widget.Spinner>(R.id.sender_spinner).selectedItem)
    }
}
